/*
 * Lays out the optional title above a value row that is indented 10 pixels, with a square button
 * at the right whose side equals the value label's height. The first paint after construction or
 * invalidateLayout sizes the labels, tracked by drawn. handleEvent chooses by status bits whether
 * to open the editor or hand the event back to the page. The editor reports back through
 * onCommandEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows an optional title and a value row with a "..." button. Activating opens editor, and a
 * result of 0 replaces the value text.
 */
public class TextField extends Component implements
		ResultCallback {

	private MultiLineLabel titleLabel = null;

	private MultiLineLabel valueLabel = null;

	private boolean numeric = false;

	private volatile boolean drawn = false;

	private TextInputScreen editor = new TextInputScreen();

	public TextField(String titleText, String textText, boolean numeric) {
		this.valueLabel = new MultiLineLabel(textText == null ? "" : textText,	FontConstants.bodyFont, 1);
		if (titleText != null) {
			this.titleLabel = new MultiLineLabel(titleText, FontConstants.headerFont, 1);
		}
		this.numeric = numeric;
	}

	public void onCommandEvent(Component source, int result, Object data) {
		// Events from other sources or with other results are ignored. Accepted text is also
		// forwarded through fireEvent with the same result and data.
		if (source == editor && result == 0) {
			this.valueLabel.setText((String) data);
			fireEvent(result, data);
			repaint();
		}
	}

	public String getText() {
		return valueLabel.getText();
	}

	public int getPreferredHeight() {
		int height = valueLabel.getPreferredHeight();
		if (titleLabel != null) {
			height += titleLabel.getPreferredHeight();
		}
		// Adds one pixel below the labels; for example, heights 20 and 15 give 36.
		return height + 1;
	}

	public int getPreferredWidth() {
		return Math.max(titleLabel == null ? 0 : titleLabel.getPreferredWidth(),
				valueLabel.getPreferredWidth());
	}

	public void paint(Painter g) {
		int fg1 = ThemeColors.getMainFgColor();
		int bg1 = ThemeColors.getMainBgColor();
		int bg2 = ThemeColors.getBgColor2();
		int fg2 = ThemeColors.getFgColor2();

		// When focused, the value row takes its colors from the first pair in swapped roles.
		if (focused) {
			bg2 = ThemeColors.getFgColor1();
			fg2 = ThemeColors.getBgColor1();
		}

		int yOffset = 0;
		if (this.titleLabel != null) {
			this.titleLabel.setColors(fg1, -1, bg1, -1);
			// Minimum sizes are set only on the first paint after a size change; invalidateLayout
			// clears drawn.
			if (!this.drawn) {
				this.titleLabel.setSize(getWidth(),
						this.titleLabel.getPreferredHeight());
			}
			this.titleLabel.paint(g);
			yOffset = this.titleLabel.getPreferredHeight();
		}

		final int xOffset = 10;
		final int buttonWidth = valueLabel.getPreferredHeight();
		g.translate(xOffset, yOffset);
		// For example, width 120 and value height 18 give 120 - 10 - 18 = 92 in translated
		// coordinates. The same value is the value label's width.
		final int buttonX = getWidth() - xOffset - buttonWidth;
		valueLabel.setColors(bg2, -1, fg2, -1);
		if (!this.drawn) {
			valueLabel.setSize(buttonX, valueLabel.getPreferredHeight());
		}
		g.drawRect(buttonX + 1, 0, buttonWidth - 2, buttonWidth - 1);
		g.setFont(FontConstants.bodyFont);
		g.drawString("...", buttonX + buttonWidth / 2, buttonWidth,
				Graphics.HCENTER | Graphics.BOTTOM);
		valueLabel.paint(g);
		// Undoes the translation so later painting on g is not offset.
		g.translate(-xOffset, -yOffset);
		this.drawn = true;
	}

	public void handleEvent(PointerListener page, int status, int aux) {
		// Status bits are tested from the most specific: 0x801 opens the editor, 0x201 or 0x401 go
		// back to the page, and bit 1 without bit 8 opens the editor and passes the event to it.
		if ((status & 0x801) == 0x801) {
			openEditor();
		} else if ((status & 0x201) == 0x201
				|| (status & 0x401) == 0x401) {
			page.onUnhandledEvent(this, status, aux);
		} else if ((status & 1) == 1
				&& (status & 8) == 0) {
			openEditor();
			this.editor.handleEvent(page, status, aux);
		}
	}

	public void setText(String value) {
		valueLabel.setText(value == null ? "" : value);
	}

	public void invalidateLayout() {
		this.drawn = false;
		super.invalidateLayout();
	}

	private void openEditor() {
		// The field registers itself on each open, so the editor's result comes back to
		// onCommandEvent.
		editor.setListener(this);
		// Mode 3 when numeric; otherwise 1 for empty text and 2 for non-empty.
		int mode = numeric ? 3 : (valueLabel.getText().length() == 0 ? 1 : 2);
		editor.showEditor(titleLabel == null ? null : titleLabel.getText(),
				valueLabel.getText(), 0, mode);
	}
}
