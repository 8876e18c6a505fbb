/*
 * Shared font constants taken from FontSet; the bold and default fonts both point at the same
 * plain font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface Fonts
{
  Font smallFont   = FontSet.small;
  Font mediumFont  = FontSet.medium;
  Font boldFont    = FontSet.plain;
  Font defaultFont = FontSet.plain;
}
