/*
 * Draws a one-line title bar with a separator line, redrawing only while dirty. Text that fits
 * under a fixed limit is centered on the view width; wider text falls back to a second font and
 * then is cut with an ellipsis. Alignment 0 reserves 20 pixels on the left and draws the line at
 * the bottom; other values draw it at the top.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBar {
	private String text = "";
	/**
	 * Set by setText and by forced render, cleared by paint.
	 */
	private volatile boolean dirty = true;
	private int alignment;
	private Font font;
	private int textX;
	private int width;
	private int height;
	private Font activeFont;
	private boolean scrolling = false;

	public TextBar(int pAlignment) {
		alignment = pAlignment;
		font = TextBarFonts.titleFont;
	}

	public void render(Painter g, boolean force) {
		dirty = force ? true : dirty;
		paint(g);
	}

	public void paint(Painter g) {
		if (!dirty) {
			return;
		}
		dirty = false;
		String s = text == null ? "" : text;

		// draw it
		if (scrolling) {
			g.setColor(ThemeColors.getMainFgColor());
		} else {
			g.setColor(ThemeColors.getMainBgColor());
		}
		g.fillRect(0, 0, width, height);
		// A scrolling frame inverts the colors once and marks the bar dirty so the next paint
		// restores normal colors.
		if (scrolling) {
			g.setColor(ThemeColors.getMainBgColor());
			scrolling = false;
			dirty = true;
		} else {
			g.setColor(ThemeColors.getMainFgColor());
		}
		
		activeFont = font;
		s = fitText(s);
		
		g.setFont(activeFont);
		// Baseline at 80 percent of height, e.g. height 20 gives y 16.
		g.drawString(s, textX, 8 * height / 10, Graphics.HCENTER | Graphics.BASELINE);

		// draw line
		g.setColor(ThemeColors.getNaviSecondColor());
		if (alignment == 0) {
			g.fillRect(0, height - 1, width, 1);
		} else {
			g.fillRect(0, 0, width, 1);
		}
	}

	private String fitText(String s) {
		int l = 0;

		int leftSoft = 0;
		int rightSoft = 0;

		int clippedWidth = ScreenInfo.getInstance().getViewWidth();

		int w;
		int centredWidthLimit;
		if (alignment == 0) {
			leftSoft = 20;
			rightSoft = 0;
			w = width - leftSoft - rightSoft - 2;
			centredWidthLimit = 178;
		} else {
			w = width - 2;
			centredWidthLimit = 198;
		}

		int fullTextWidth = activeFont.stringWidth(s);
		textX = (width / 2) + ((leftSoft - rightSoft) / 2);
		// Example: alignment 0 and view width 240 give textX 130.
		if (fullTextWidth < centredWidthLimit) {
			textX = (clippedWidth / 2) + (leftSoft / 2);
		} else {
			if (fullTextWidth > w) {
				activeFont = TextBarFonts.textFont;
				if (activeFont.stringWidth(s) > w) {
					l = s.length() - 4;
					while ((activeFont.stringWidth(s.substring(0, l) + " ...") > w)
							&& (l > 0)) {
						l--;
					}
					s = " " + s.substring(0, l) + "...";
				}
			}
		}
		return s;
	}

	public void setText(String pText) {
		// Null becomes the empty string; stored text is capped at 63 characters.
		if (pText != null && !pText.equals(text) || text != pText) {			
			text = pText == null ? "" : pText;
			if (text.length() >= 63) {
				text = text.substring(0, 63);
			}
			dirty = true;
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Size changes alone do not set dirty.
	 */
	public void setSize(int pWidth, int pHeight) {
		width = pWidth;
		height = pHeight;
	}
}
