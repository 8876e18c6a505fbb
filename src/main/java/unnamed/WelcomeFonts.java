/*
 * Exposes the regular, bold and large fonts from FontSet as shared constants.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface WelcomeFonts {

  public static final Font fontRegular = FontSet.regularFont;
  public static final Font fontBold = FontSet.boldFont;
  public static final Font fontLarge = FontSet.largeFont;
}
