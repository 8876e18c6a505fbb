package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The toolkit as the screens use it: keys through DisplayManager into a screen, the multi-tap
 * editor behind a text field, the day and night colour profiles.
 */
public class UiToolkitTest {

    /** Records the command events a screen or an item reports. */
    static class Recorder implements ResultCallback {
        final Vector events = new Vector();

        public void onCommandEvent(Component source, int event, Object param) {
            // Each event is stored as source, event number and parameter, in the order reported.
            events.addElement(new Object[] { source, Integer.valueOf(event), param });
        }

        Object[] last() {
            return (Object[]) events.lastElement();
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        UiHost.install();
    }

    @Test
    public void softKeysOptionsMenuAndListSelection() {
        NavigationScreen screen = new NavigationScreen();
        Recorder commands = new Recorder();
        Recorder items = new Recorder();
        Command back = new Command("Zurück", Command.BACK, 1);
        Command help = new Command("Hilfe", Command.HELP, 5);
        // Priorities 5 and 7 put Hilfe above Exit in the Optionen menu, even though Exit is added
        // first.
        Command exit = new Command("Exit", Command.EXIT, 7);
        FormLayout keys = screen.getSoftKeys();
        keys.setTitleText("Ziele");
        keys.setLayoutMode(-111);
        keys.addPrimaryCommand(back);
        keys.addSecondaryCommand(exit);
        keys.addSecondaryCommand(help);
        keys.setListener(commands);
        String[] names = { "Neues Ziel", "Letzte Ziele", "Sonderziele" };
        for (int i = 0; i < names.length; i++) {
            LabelItem item = new LabelItem(names[i], null, false);
            item.setListener(items);
            screen.addItem(item);
        }
        DisplayManager.getInstance().setModal(screen, true);
        UiHost.paint(0, 0);

        // the left softkey holds one command and sends it at once
        UiHost.press(-6);
        assertEquals(1, commands.events.size());
        assertSame(screen, commands.last()[0]);
        // The left soft key reports event 0; the command chosen from the right menu reports event
        // 1.
        assertEquals(Integer.valueOf(0), commands.last()[1]);
        assertSame(back, commands.last()[2]);

        // the right softkey opens "Optionen" (sorted: Hilfe, Exit last); down and fire run Exit
        assertEquals("Optionen", keys.getSecondaryLabel().getText());
        UiHost.press(-7);
        assertTrue(screen.rightMenuOpen);
        UiHost.paint(0, 0);
        // One step down from Hilfe reaches Exit.
        UiHost.press(-2);
        UiHost.press(-5);
        assertEquals(2, commands.events.size());
        assertEquals(Integer.valueOf(1), commands.last()[1]);
        assertSame(exit, commands.last()[2]);
        assertTrue(!screen.rightMenuOpen);

        // with the menu closed, keys go to the list: down twice, up once, fire
        UiHost.press(-2);
        UiHost.press(-2);
        UiHost.press(-1);
        assertEquals(1, screen.getSelectedIndex());
        // Fire on a list item goes to the item's listener; the screen's command count stays at 2.
        UiHost.press(-5);
        assertEquals(1, items.events.size());
        assertSame(screen.getItem(1), items.last()[0]);
        assertEquals(2, commands.events.size());
    }

    @Test
    public void multiTapEditorTypesWordAndDigits() throws Exception {
        NavigationScreen form = new NavigationScreen();
        TextField city = new TextField("Stadt", null, false);
        TextField zip = new TextField("PLZ", null, true);
        Recorder changes = new Recorder();
        city.setListener(changes);
        form.addItem(city);
        form.addItem(zip);
        DisplayManager.getInstance().setModal(form, true);
        // the unfocused zip field's value row spans the form's width in the light field colour
        assertEquals(0xC0C0C0, UiHost.paint(200, 54));

        // fire opens the editor in "Abc" mode: 8 8 is 'U', then 5 5 5 'l' and 6 'm'
        UiHost.press(-5);
        // Digit keys are sent as their character codes, as MIDP numbers them: '8' is 56 and '*' is
        // 42.
        int[] keys = { '8', '8', '5', '5', '5', '6' };
        for (int i = 0; i < keys.length; i++) {
            UiHost.press(keys[i]);
        }
        UiHost.paint(0, 0);
        // in split mode the fire key accepts the text
        UiHost.press(-5);
        assertEquals("Ulm", city.getText());
        assertEquals(Integer.valueOf(0), changes.last()[1]);
        assertEquals("Ulm", changes.last()[2]);

        // the numeric field edits in "123" mode, where each key gives its digit or symbol at once
        UiHost.press(-2);
        UiHost.press('8');
        UiHost.press('9');
        UiHost.press('*');
        UiHost.press('0');
        UiHost.press(-5);
        assertEquals("89*0", zip.getText());

        // "Abbruch" leaves the text as it was
        UiHost.press(-5);
        UiHost.press('1');
        // Fire reopens the editor, '1' is typed, and the left soft key cancels; the text must stay
        // as it was.
        UiHost.press(-6);
        assertEquals("89*0", zip.getText());
    }

    /** A painter that keeps the x of the last upright line drawn, the editor's caret. */
    static class CaretPainter extends ClipGraphics {
        /**
         * MIN_VALUE means no upright line was drawn, and it fails the range check below.
         */
        int caretX = Integer.MIN_VALUE;

        CaretPainter() {
            super(240, 320);
        }

        /**
         * Only vertical lines count, and the last one drawn wins; any later vertical line would be
         * taken for the caret.
         */
        public void drawLine(int x1, int y1, int x2, int y2) {
            if (x1 == x2) {
                caretX = x1;
            }
            super.drawLine(x1, y1, x2, y2);
        }
    }

    @Test
    public void editorCaretStaysInsideTheBoxAndTheText() {
        // the editor opens on a long street with the caret after it: the caret is drawn in the box
        String street = "Invalidenstra\u00dfe 44, Berlin-Mitte";
        EditBox box = new EditBox(FontConstants.bodyFont, 100, 1, 0);
        box.setSize(100, 40);
        box.setText(street);
        // The text is wider than the 100 px box, yet the caret at its end must still be drawn at x
        // 0 to 99.
        box.setCaretPos(street.length());
        box.repaint();
        CaretPainter painter = new CaretPainter();
        box.paint(painter);
        assertTrue("caret at " + painter.caretX, painter.caretX >= 0 && painter.caretX <= 99);

        // a shorter text moves the caret to its end, so a delete takes its last character
        box.setText("Ulm");
        // Setting the shorter text must pull the caret back to its end, or the delete would not
        // take the last character.
        box.deleteChar();
        assertEquals("Ul", box.getText());
    }

    @Test
    public void listFocusAndLayoutFollowTheItems() {
        // a selector still open when added takes no focus; once closed, the down key focuses it
        ItemListPanel list = new ItemListPanel();
        SelectorBox volume = new SelectorBox("Lautst\u00e4rke", new String[] { "20%", "40%" });
        volume.activate();
        list.addItem(volume);
        // -1 means no item is selected.
        assertEquals(-1, list.getSelectedIndex());
        volume.deactivate();
        // The down key is handed straight to the list, with no display in between.
        list.handleEvent(DisplayManager.getInstance(), 1 | 1024, -2);
        assertEquals(0, list.getSelectedIndex());

        // an index below the choices is not taken
        volume.setSelectedIndex(-1);
        // Index -1 is ignored, and the selection stays at 0.
        assertEquals(0, volume.getSelectedIndex());

        // an item taller than the list is cut to it, and the next item follows right below it
        list = new ItemListPanel();
        SizedArea map = new SizedArea(100, 500);
        LabelItem next = new LabelItem("Weiter", null, false);
        list.addItem(map);
        list.addItem(next);
        list.setSize(200, 100);
        list.paint(new ClipGraphics(240, 320));
        // 97 is 100 minus a 1 px gap above and a 2 px gap below, the same gaps the next line adds
        // up.
        assertEquals(97, map.getHeight());
        assertEquals(1 + 97 + 2 + next.getHeight() + 2, list.getPreferredHeight());
    }

    /** The pixels of one forced paint of a status line. */
    static int[] frame(TruncatingLabel label) {
        ClipGraphics painter = new ClipGraphics(240, 40);
        label.paint(painter, true);
        Image image = Image.createImage(240, 40);
        // The pixels are painted into a real image so the whole 240 by 40 area can be read and
        // compared.
        painter.paintTo(image.getGraphics());
        int[] rgb = new int[240 * 40];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 40);
        return rgb;
    }

    @Test
    public void textWidgetsPaintWithoutTextAndKeepLongText() {
        // a text view painted and laid out before it has a text
        ScrollableText view = new ScrollableText(FontConstants.buttonFont, 100, 1);
        view.repaint();
        view.paint(new ClipGraphics(240, 320));
        view.setSize(200, 100);
        view.setText("GPS Verbindung");
        view.paint(new ClipGraphics(240, 320));

        // a status line painted before it is sized, with its empty text
        TruncatingLabel status = new TruncatingLabel(new DefaultTheme());
        // A status line must paint even with zero size and an empty text.
        frame(status);

        // a street cut to a narrow status line shows whole once the line is wide again
        String street = "Ludwigstra\u00dfe 12";
        status.setText(street);
        status.setSize(60, 30);
        frame(status);
        status.setSize(240, 30);
        TruncatingLabel wide = new TruncatingLabel(new DefaultTheme());
        wide.setText(street);
        wide.setSize(240, 30);
        // The widened line must match one that was only ever wide; text cut at 60 px and kept
        // would differ.
        assertArrayEquals(frame(wide), frame(status));
    }

    @Test
    public void colourModeSwitchesDayToNightProfile() {
        MessageScreen message = new MessageScreen();
        message.setText("GPS Verbindung");
        DisplayManager.getInstance().setModal(message, true);
        SettingsStore settings = SettingsStore.getInstance();
        settings.setPrimaryColorMode((byte) 0);
        // Each mode is set in the primary set and copied to the secondary one, so both sets agree
        // before the pixel is read.
        settings.copyPrimaryToSecondary();
        // Pixel 2, 316 near the bottom left of the frame shows the main background.
        assertEquals(0xFFFFFF, UiHost.paint(2, 316));

        settings.setPrimaryColorMode((byte) 1);
        settings.copyPrimaryToSecondary();
        assertEquals(0x000000, ThemeColors.getMainBgColor());
        assertEquals(0x000000, UiHost.paint(2, 316));

        settings.setPrimaryColorMode((byte) 0);
        settings.copyPrimaryToSecondary();
        // Switching back checks the change in both directions and leaves day mode for the other
        // tests, which run in no fixed order.
        assertEquals(0xFFFFFF, UiHost.paint(2, 316));
    }
}
