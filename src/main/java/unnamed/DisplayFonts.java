package unnamed;

import javax.microedition.lcdui.Font;

public interface DisplayFonts {

    /**
     * Fonts are shared from FontSet, so every screen using these constants draws with the same
     * instances.
     */
    public static final Font titleFont = FontSet.titleFont;

    public static final Font bodyFont = FontSet.bodyFont;

    /**
     * Two title lines plus a margin of 4
     */
    public static final int lineSpacing = (titleFont.getHeight() * 2) + 4;

}
