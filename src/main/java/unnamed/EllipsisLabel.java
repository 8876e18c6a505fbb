package unnamed;

/**
 * Shows an optional title and a value row with a "..." button. Activating opens childView, and a
 * result of 0 replaces the value text.
 */
public class EllipsisLabel extends Component implements
		ResultCallback {

	private MultiLineLabel labelLeft = null;

	private MultiLineLabel labelRight = null;

	private boolean hasBorder = false;

	private volatile boolean drawn = false;

	private TextInputScreen childView = new TextInputScreen();

	public EllipsisLabel(String titleText, String textText, boolean hasBorder) {
		this.labelRight = new MultiLineLabel(textText == null ? "" : textText,	FontConstants.bodyFont, 1);
		if (titleText != null) {
			this.labelLeft = new MultiLineLabel(titleText, FontConstants.headerFont, 1);
		}
		this.hasBorder = hasBorder;
	}

	public void onChildEvent(Component source, int RESULT, Object data) {
		if (source == childView && RESULT == 0) {
			this.labelRight.setText((String) data);
			notifyListener(RESULT, data);
			markDirty();
		}
	}

	public String getText() {
		return labelRight.getText();
	}

	public int computeWidth() {
		int w = labelRight.getTextHeight();
		if (labelLeft != null) {
			w += labelLeft.getTextHeight();
		}
		return w + 1;
	}

	public int computeHeight() {
		return Math.max(labelLeft == null ? 0 : labelLeft.getTextWidth(),
				labelRight.getTextWidth());
	}

	public void setModel(Painter g) {
		int fg1 = ThemeColors.getMainFgColor();
		int bg1 = ThemeColors.getMainBgColor();
		int bg2 = ThemeColors.getBgColor2();
		int fg2 = ThemeColors.getFgColor2();

		if (checked) {
			bg2 = ThemeColors.getFgColor1();
			fg2 = ThemeColors.getBgColor1();
		}

		int yOffset = 0;
		if (this.labelLeft != null) {
			this.labelLeft.setLayoutParams(fg1, -1, bg1, -1);
			// Minimum sizes are set only on the first paint after a size change; onSizeChanged
			// clears drawn.
			if (!this.drawn) {
				this.labelLeft.setMinSize(getHeight(),
						this.labelLeft.getTextHeight());
			}
			this.labelLeft.paint(g);
			yOffset = this.labelLeft.getTextHeight();
		}

		final int xOffset = 10;
		final int buttonWidth = labelRight.getTextHeight();
		// Shifts the value row right by 10 and below the title; the translate is undone at the
		// end.
		g.translate(xOffset, yOffset);
		final int bXOff = getHeight() - xOffset - buttonWidth;
		labelRight.setLayoutParams(bg2, -1, fg2, -1);
		if (!this.drawn) {
			labelRight.setMinSize(bXOff, labelRight.getTextHeight());
		}
		g.drawRect(bXOff + 1, 0, buttonWidth - 2, buttonWidth - 1);
		g.setFont(FontConstants.bodyFont);
		g.drawString("...", bXOff + buttonWidth / 2, buttonWidth,
				33);
		labelRight.paint(g);
		g.translate(-xOffset, -yOffset);
		this.drawn = true;
	}

	public void drawContent(PointerListener page, int status, int aux) {
		// Order matters: 0x801 is tested before 0x201 or 0x401, and plain bit 1 opens the editor
		// only when bit 8 is clear.
		if ((status & 0x801) == 0x801) {
			layoutEllipsis();
		} else if ((status & 0x201) == 0x201
				|| (status & 0x401) == 0x401) {
			page.onPointer(this, status, aux);
		} else if ((status & 1) == 1
				&& (status & 8) == 0) {
			layoutEllipsis();
			this.childView.handleInput(page, status, aux);
		}
	}

	public void setText(String value) {
		labelRight.setText(value == null ? "" : value);
	}

	public void onSizeChanged() {
		this.drawn = false;
		super.onSizeChanged();
	}

	private void layoutEllipsis() {
		childView.attach(this);
		// Mode 3 with a border; otherwise 1 for empty text and 2 for non-empty.
		int top = hasBorder ? 3 : (labelRight.getText().length() == 0 ? 1 : 2);
		childView.showEditor(labelLeft == null ? null : labelLeft.getText(),
				labelRight.getText(), 0, top);
	}
}
