/*
 * Holds text drawing settings as public fields: over- and underline flags, alignment, a normal and
 * a fallback font, and position and size values, with no behaviour.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class TextStyle {
    public boolean overlined;
    public boolean underlined;
    public int alignment;
    public Font normalFont;
    public Font fallbackFont;
    public int left;
    public int top;
    public int anchor;
    public int textX;
    public int lineHeight;
    public int ruleWidth;
    public int textY;
    public int padding;
}
