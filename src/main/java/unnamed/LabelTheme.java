/*
 * Shared font constants for labels and values, both taken from FontSet.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface LabelTheme {

    public static final Font labelFont = FontSet.bodyFont;

    public static final Font valueFont = FontSet.valueFont;

}
