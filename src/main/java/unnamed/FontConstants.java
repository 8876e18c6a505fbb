package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Font roles of the widgets, taken from FontSet.
 */
public interface FontConstants extends FontSet {
  /**
   * All four are medium fonts: buttons, headers and labels bold, footers plain.
   */
  public static final Font buttonFont = bold, footerFont = small, headerFont = bold, labelFont = bold;
}
