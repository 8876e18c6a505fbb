package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts of the GPS views, taken from FontSet.
 */
public interface GpsViewFonts extends FontSet {
  /**
   * The plain medium font, not plainSmallFont.
   */
  public static final Font smallFont = small;
}
