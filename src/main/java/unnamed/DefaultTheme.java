package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text style of the status line: bold text on the left with a rule along the top, a smaller font
 * when the text is too wide.
 */
public class DefaultTheme extends TextStyle {

	public DefaultTheme() {
		normalFont = FontSet.boldFont;
		boldFont = FontSet.small;
		bottom = 2;
		spacing = 10;
		right = Graphics.LEFT | Graphics.TOP;
		bold = true;
		maxLines = 1;
	}
}
