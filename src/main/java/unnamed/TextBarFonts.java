package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Font constants used for custom components.
 */
public interface TextBarFonts {
    /**
     * These only alias the FontSet fonts, so changing FontSet changes them too.
     */
    public final static Font titleFont      = FontSet.titleFont;
    public final static Font textFont       = FontSet.textFont;
}
