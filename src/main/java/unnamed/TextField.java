package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows an optional title and a value row with a "..." button. Activating opens childView, and a
 * result of 0 replaces the value text.
 */
public class TextField extends Component implements
		ResultCallback {

	private MultiLineLabel labelLeft = null;

	private MultiLineLabel labelRight = null;

	private boolean hasBorder = false;

	private volatile boolean drawn = false;

	private TextInputScreen childView = new TextInputScreen();

	public TextField(String titleText, String textText, boolean hasBorder) {
		this.labelRight = new MultiLineLabel(textText == null ? "" : textText,	FontConstants.bodyFont, 1);
		if (titleText != null) {
			this.labelLeft = new MultiLineLabel(titleText, FontConstants.headerFont, 1);
		}
		this.hasBorder = hasBorder;
	}

	public void onCommandEvent(Component source, int RESULT, Object data) {
		if (source == childView && RESULT == 0) {
			this.labelRight.setText((String) data);
			fireEvent(RESULT, data);
			repaint();
		}
	}

	public String getText() {
		return labelRight.getText();
	}

	public int getPreferredHeight() {
		int w = labelRight.getPreferredHeight();
		if (labelLeft != null) {
			w += labelLeft.getPreferredHeight();
		}
		return w + 1;
	}

	public int getPreferredWidth() {
		return Math.max(labelLeft == null ? 0 : labelLeft.getPreferredWidth(),
				labelRight.getPreferredWidth());
	}

	public void paint(Painter g) {
		int fg1 = ThemeColors.getMainFgColor();
		int bg1 = ThemeColors.getMainBgColor();
		int bg2 = ThemeColors.getBgColor2();
		int fg2 = ThemeColors.getFgColor2();

		if (focused) {
			bg2 = ThemeColors.getFgColor1();
			fg2 = ThemeColors.getBgColor1();
		}

		int yOffset = 0;
		if (this.labelLeft != null) {
			this.labelLeft.setColors(fg1, -1, bg1, -1);
			// Minimum sizes are set only on the first paint after a size change; invalidateLayout
			// clears drawn.
			if (!this.drawn) {
				this.labelLeft.setSize(getWidth(),
						this.labelLeft.getPreferredHeight());
			}
			this.labelLeft.paint(g);
			yOffset = this.labelLeft.getPreferredHeight();
		}

		final int xOffset = 10;
		final int buttonWidth = labelRight.getPreferredHeight();
		// Shifts the value row right by 10 and below the title; the translate is undone at the
		// end.
		g.translate(xOffset, yOffset);
		final int bXOff = getWidth() - xOffset - buttonWidth;
		labelRight.setColors(bg2, -1, fg2, -1);
		if (!this.drawn) {
			labelRight.setSize(bXOff, labelRight.getPreferredHeight());
		}
		g.drawRect(bXOff + 1, 0, buttonWidth - 2, buttonWidth - 1);
		g.setFont(FontConstants.bodyFont);
		g.drawString("...", bXOff + buttonWidth / 2, buttonWidth,
				Graphics.HCENTER | Graphics.BOTTOM);
		labelRight.paint(g);
		g.translate(-xOffset, -yOffset);
		this.drawn = true;
	}

	public void handleEvent(PointerListener page, int status, int aux) {
		// Order matters: 0x801 is tested before 0x201 or 0x401, and plain bit 1 opens the editor
		// only when bit 8 is clear.
		if ((status & 0x801) == 0x801) {
			layoutEllipsis();
		} else if ((status & 0x201) == 0x201
				|| (status & 0x401) == 0x401) {
			page.onUnhandledEvent(this, status, aux);
		} else if ((status & 1) == 1
				&& (status & 8) == 0) {
			layoutEllipsis();
			this.childView.handleEvent(page, status, aux);
		}
	}

	public void setText(String value) {
		labelRight.setText(value == null ? "" : value);
	}

	public void invalidateLayout() {
		this.drawn = false;
		super.invalidateLayout();
	}

	private void layoutEllipsis() {
		childView.setListener(this);
		// Mode 3 with a border; otherwise 1 for empty text and 2 for non-empty.
		int top = hasBorder ? 3 : (labelRight.getText().length() == 0 ? 1 : 2);
		childView.showEditor(labelLeft == null ? null : labelLeft.getText(),
				labelRight.getText(), 0, top);
	}
}
