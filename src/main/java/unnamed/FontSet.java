package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The one set of fonts of the program; the other font interfaces only alias these.
 */
public interface FontSet extends BaseFonts {
  /**
   * medium and plain are the same font; titleFont and valueFont equal boldFont.
   */
  public static final Font small = plainSmallFont, medium = plainMediumFont, plain = plainMediumFont,
      bold = boldMediumFont;
  public static final Font regularFont = plainMediumFont, boldFont = boldMediumFont,
      largeFont = boldLargeFont, titleFont = boldMediumFont, textFont = plainMediumFont,
      valueFont = boldMediumFont;
}
