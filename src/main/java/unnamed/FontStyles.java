/*
 * Names large, small, medium and header fonts, but every plain one is FontSet.plain and every bold
 * one is FontSet.bold.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface FontStyles {
  
  public static final Font largeFont = FontSet.plain, 
      largeFontBold = FontSet.bold, smallFont = FontSet.plain, 
      smallFontBold = FontSet.bold, mediumFont = FontSet.plain, 
      mediumFontBold = FontSet.bold, headerFont = FontSet.plain,
      headerFontBold = FontSet.bold;
}
