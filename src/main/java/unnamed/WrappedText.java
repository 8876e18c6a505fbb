/*
 * Shows text split into lines by LineSplitter, one line per font row, each indented 22 pixels and
 * cut to the remaining width. It cannot take focus.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText extends Component {

    private final static Font       font        = FontConstants.captionFont;

    public final static Font getFont () { return font; }
    
    // text message to display
    private String[]                lines       = null;
    private String                  text        = null;

    /**
     * The array is sized by countLines(); the loop stops at whichever runs out first, the splitter
     * or the array.
     */
    public WrappedText(String aString) {

        if (aString == null)
            throw new NullPointerException ("aString must not be null");
        text = aString;

        LineSplitter splitter = new LineSplitter(text);

        lines = new String[splitter.countLines()];
        int index = 0;
        while (splitter.hasNext() && index < lines.length)
            lines[index++] = splitter.nextLine();
    }

    public int getPreferredHeight() {
        // One row per line plus the 1-pixel top margin used when painting.
        return font.getHeight() * lines.length + 1;
    }

    public int getPreferredWidth() {
        int stringWidth = 0;

        for (int i = 0; i < lines.length; ++i)
            stringWidth = Math.max(stringWidth, font.stringWidth(lines[i]));

        // The widest line plus 2 pixels.
        return stringWidth + 2;
    }

    public final String getText() {
        return text;
    }

    public void paint(Painter g) {

        // Repaints only if marked dirty or if the component lies in the current repaint area.
        if (isDirty() || g.overlapsRepaintArea(getWidth(),
            getHeight())) {

            // first clear to background color
            g.setColor(getBackgroundColor());
            g.fillRect(0, 0, getWidth(), getHeight());

            // draw string
            g.setFont(font);
            g.setColor(getForegroundColor());

            // Line i is drawn at y = 1 + i × font height.
            int yPos = 1;

            for (int i = 0; i < lines.length; ++i, yPos += font.getHeight()) {

                // each line is truncated to the space right of its 22 pixel indent
                g.drawString(FormatUtil.truncateToWidth(lines[i],
                    getWidth() - 2 - 20, font), 22, yPos,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Always refuses focus.
     */
    public boolean setFocused(boolean focused) {
        return false;
    }

    public final void setText(String aText) {

        if (aText == null) { throw new NullPointerException(
            "aText must not be null"); }

        // Splitting into a temporary array before assigning keeps text and lines unchanged if the
        // null check throws.
        LineSplitter splitter = new LineSplitter(aText);
        String[] tmpLines = new String[splitter.countLines()];

        int index = 0;
        while (splitter.hasNext() && index < tmpLines.length)
            tmpLines[index++] = splitter.nextLine();

        // Text and lines are replaced together, so getText() matches what is painted.
        text = aText;
        lines = tmpLines;
    }

}
