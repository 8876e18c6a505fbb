package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text style of the status line: bold text on the left with a rule along the top, a smaller font
 * when the text is too wide.
 */
public class DefaultTheme extends TextStyle {

	public DefaultTheme() {
		normalFont = FontSet.boldFont;
		fallbackFont = FontSet.small;
		textX = 2;
		textY = 10;
		// Anchored top left: textX and textY give the text's top left corner.
		anchor = Graphics.LEFT | Graphics.TOP;
		overlined = true;
		ruleWidth = 1;
	}
}
