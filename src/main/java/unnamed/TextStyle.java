package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Plain holder for text layout settings: fonts, margins, line and spacing values.
 */
public class TextStyle {
    public boolean bold;
    public boolean underlined;
    public int alignment;
    public Font normalFont;
    public Font boldFont;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int lineHeight;
    public int maxLines;
    public int spacing;
    public int padding;
}
