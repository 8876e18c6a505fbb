package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;

/**
 * The main menu and the screens it leads to, driven through their soft keys and the fire key as
 * DisplayManager hands them on (UiHost, RmsHost).
 */
public class ScreensTest {

    /**
     * Keeps only the last event; each new event overwrites the earlier one.
     */
    static class Results implements InteractionCallback {
        int result;
        Object data;

        public void onEvent(InteractionManager s, int result, Object data) {
            this.result = result;
            this.data = data;
        }
    }

    private NaviMainScreen menu;
    private Results results;

    @Before
    public void setUp() throws Exception {
        RmsHost.fresh();
        UiHost.install();
        // Clears the static activeManager, so each test starts its menu with no manager left over
        // from an earlier test.
        Field root = InteractionManager.class.getDeclaredField("activeManager");
        root.setAccessible(true);
        root.set(null, null);
        menu = new NaviMainScreen();
        results = new Results();
        menu.setCallback(results);
        // Status 2 is what most tests expect. routeOptionsOfARunningRouteChangeOnlyTheInterval
        // restarts the menu with 1.
        menu.setRouteStatus(2);
        menu.start();
    }

    static Component active() throws Exception {
        Field f = DisplayManager.class.getDeclaredField("activeBox");
        f.setAccessible(true);
        return (Component) f.get(DisplayManager.getInstance());
    }

    /** Picks a main menu entry and presses fire. */
    void choose(String entry) throws Exception {
        // The entries array must list the menu in its exact order. A misspelt entry gives index
        // -1.
        ImageList list = (ImageList) active();
        String[] entries = { "Neues Ziel", "Letzte Ziele", "Take me home", "Sonderziele", "Zielassistent",
            "Route fortsetzen", "Ger\u00e4teliste", "GPS-Info", "Einstellungen", "Routenoptionen", "Hilfe",
            "Info \u00fcber", "Exit" };
        list.setSelectedIndex(java.util.Arrays.asList(entries).indexOf(entry));
        // -5 is the fire key in these tests; -6 and -7 are the left and right soft keys, and -1
        // and -2 are up and down.
        UiHost.press(-5);
    }

    /** Chooses a command by its label from a soft key menu, as the menu panel reports it. */
    static void command(BaseScreen screen, String label) {
        FormLayout layout = screen.getSoftKeys();
        for (int side = 0; side < 2; side++) {
            // Commands are indexed until the layout throws; the exception marks the end of each
            // side. The primary side is searched first, so a label on both sides is sent from the
            // primary side.
            for (int i = 0; ; i++) {
                Command c;
                try {
                    c = side == 0 ? layout.getPrimaryCommand(i) : layout.getSecondaryCommand(i);
                } catch (ArrayIndexOutOfBoundsException e) {
                    break;
                }
                if (c.getLabel().equals(label)) {
                    // Sends the event as the menu panel would, with the side's menu and the index
                    // within it, without any key presses.
                    screen.onCommandEvent(side == 0 ? layout.getPrimaryMenu() : layout.getSecondaryMenu(), i, null);
                    return;
                }
            }
        }
        fail("no command " + label);
    }

    @Test
    public void typedAddressBecomesTheNewDestination() throws Exception {
        choose("Neues Ziel");
        NavigationScreen form = (NavigationScreen) active();
        assertTrue(form instanceof StreetAddressForm);
        // Weiter without postcode or city stays on the form
        UiHost.press(-7);
        assertSame(form, active());
        assertEquals(0, results.result);

        ((TextField) form.getItem(1)).setText("10115 ");
        ((TextField) form.getItem(2)).setText("Berlin");
        ((TextField) form.getItem(3)).setText("Invalidenstra\u00dfe");
        ((TextField) form.getItem(4)).setText("44");
        UiHost.press(-7);
        assertEquals(1, results.result);
        CoverageArea dest = (CoverageArea) results.data;
        // The trailing space typed after the postcode is gone in the stored destination.
        assertEquals("10115", dest.getPostalCode());
        assertEquals("Berlin", dest.getCity());
        assertEquals("Invalidenstra\u00dfe", dest.getStreet());
        assertEquals("44", dest.getHouseNumber());
        // The country was not touched on the form, so it comes out as entry 2 of CountryTable.
        assertEquals(CountryTable.countryCodes[2], dest.getCountryCode());
        assertEquals(0, dest.getLevel());

        // a new route clears the form for the next time
        menu.onRouteStarted();
        // Only the city field is checked for the cleared form.
        assertEquals("", ((TextField) form.getItem(2)).getText());
    }

    @Test
    public void settingsAreKeptInRmsAcrossRestart() throws Exception {
        choose("Einstellungen");
        NavigationScreen form = (NavigationScreen) active();
        ((SelectorBox) form.getItem(0)).setSelectedIndex(2);   // Lautstaerke 40%
        ((SelectorBox) form.getItem(3)).setSelectedIndex(1);   // Farbmodus Nacht
        // OK stores the settings and returns to the menu. Index 5, chosen below, is then dropped
        // by Zurück, so the stored volume stays 40.
        command(form, "OK");
        assertTrue(active() instanceof ImageList);

        // Zurueck drops a change
        choose("Einstellungen");
        ((SelectorBox) form.getItem(0)).setSelectedIndex(5);
        command(form, "Zur\u00fcck");

        RmsHost.restart();
        // Volume selector index 2 is stored as the value 40. The restart rereads it from RMS, not
        // from memory.
        assertEquals(40, SettingsStore.getInstance().getPrimaryVolume());
        assertEquals(1, SettingsStore.getInstance().getPrimaryColorMode());
        SettingsScreen again = new SettingsScreen();
        again.setPersistent(true);
        again.setCallback(results);
        again.start();
        form = (NavigationScreen) active();
        assertEquals(2, ((SelectorBox) form.getItem(0)).getSelectedIndex());
        assertEquals(1, ((SelectorBox) form.getItem(3)).getSelectedIndex());
    }

    @Test
    public void routeOptionsOfARunningRouteChangeOnlyTheInterval() throws Exception {
        // The route status is changed between stop and start, in the same order setUp uses.
        menu.stop();
        menu.setRouteStatus(1);
        menu.start();
        choose("Routenoptionen");
        NavigationScreen form = (NavigationScreen) active();
        ((SelectorBox) form.getItem(0)).setSelectedIndex(3);   // 45 min
        command(form, "OK");
        assertEquals(45, SettingsStore.getInstance().getSecondaryInterval());
        // Only the secondary interval changes; the primary keeps its default, because
        // RmsHost.fresh starts from the defaults.
        assertEquals(ByteTable.defaults[1], SettingsStore.getInstance().getPrimaryInterval());
    }

    private static CoverageArea place(String city) {
        CoverageArea a = new CoverageArea();
        a.setStreet("Ring");
        a.setHouseNumber("1");
        a.setCity(city);
        a.setPostalCode("10115");
        a.setCountryCode("D");
        return a;
    }

    @Test
    public void routeInfoShowsTheAssistantText() throws Exception {
        DestinationDialog info = new DestinationDialog();
        info.show(place("Berlin"), "12 min", "Zielassistent: Hotel am Ring", "5.0 km", "Ring 1");
        // The shown text is read through private fields. Renaming destinationForm or text breaks
        // this test at run time, not at compile time.
        Field form = DestinationDialog.class.getDeclaredField("destinationForm");
        form.setAccessible(true);
        Component body = ((MessageScreen) form.get(info)).getBody();
        Field text = ScrollableText.class.getDeclaredField("text");
        text.setAccessible(true);
        String shown = (String) text.get(body);
        assertTrue(shown, shown.indexOf("Zielassistent: Hotel am Ring") >= 0);
        assertTrue(shown, shown.indexOf("Reisezeit: 12 min") >= 0);
    }

    @Test
    public void recentDestinationSetAsHomeAndDeleted() throws Exception {
        CoverageArea a = place("Berlin");
        CoverageArea b = place("Bonn");
        RecentPlaceStore.getInstance().setPlaces(new CoverageArea[] { a, b });

        choose("Letzte Ziele");
        NavigationScreen list = (NavigationScreen) active();
        // Home is set from the selected entry, the first one, which is a.
        command(list, "Als \"Home\" setzen");
        assertEquals(a, RecentPlaceStore.getInstance().getHome());
        assertSame(list, active());

        for (int i = 0; i < 2; i++) {
            // Each delete needs a second Löschen on the confirmation screen; two rounds empty the
            // list.
            command(list, "L\u00f6schen");
            command((BaseScreen) active(), "L\u00f6schen");   // the confirmation
            assertSame(list, active());
        }
        RmsHost.restart();
        assertEquals(0, RecentPlaceStore.getInstance().getPlaces().length);
        // Home survives both the restart and the deletion of the place it was taken from.
        assertEquals(a, RecentPlaceStore.getInstance().getHome());

        // Zurueck on the empty list returns to the menu; Take me home then uses the home address
        command(list, "Zur\u00fcck");
        assertTrue(active() instanceof ImageList);
        choose("Take me home");
        // Take me home reports result 1 with the home place as its data, just as a typed
        // destination does.
        assertEquals(1, results.result);
        assertEquals(a, results.data);
    }

    @Test
    public void helpPagesAndTopicList() throws Exception {
        choose("Hilfe");
        MessageScreen page = (MessageScreen) active();
        assertEquals("Hilfe", page.getSoftKeys().getTitleText());
        command(page, "Weiter");
        assertEquals(HelpTexts.helpTexts[1][0], page.getSoftKeys().getTitleText());

        command(page, "Themenliste");
        ImageList topics = (ImageList) active();
        // Topic index 15 is Routenoptionen; this ties the test to the order of the help topics.
        topics.setSelectedIndex(15);
        UiHost.press(-5);
        assertSame(page, active());
        assertEquals("Routenoptionen", page.getSoftKeys().getTitleText());
        command(page, "Weiter");   // the last page wraps to the first
        assertEquals("Hilfe", page.getSoftKeys().getTitleText());

        command(page, "Abbruch");
        assertTrue(active() instanceof ImageList);
        // Abbruch leads back to the main menu, not to the topic list.
        assertNotSame(topics, active());
    }
}
