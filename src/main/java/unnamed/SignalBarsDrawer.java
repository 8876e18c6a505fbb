package unnamed;

/**
 * Draws the connection state as signal bars; repaints only when dirty, like BorderPainter.
 */
public class SignalBarsDrawer {

	private boolean connected = false;
	private int strength = 0;
	private boolean dirty = true;
	private int width;
	private int height;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		this.dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setSignalState(boolean connected, int strength) {
		// Repeating the same state leaves the dirty flag alone, so unchanged updates cost no
		// repaint.
		if (connected != this.connected || strength != this.strength) {
			this.connected = connected;
			this.strength = strength;
			this.dirty = true;
		}
	}

	/**
	 * Four bars of rising height; as many are filled as the strength says, none while not
	 * connected. Passing false never clears a pending dirty flag.
	 */
	public void repaint(Painter g, boolean force) {
		if (!force && !dirty) {
			return;
		}
		dirty = false;
		g.setColor(ThemeColors.getMainBgColor());
		g.fillRect(0, 0, width, height);
		// The four bars take four fifths of the width, with half a bar of margin on each side. For
		// example, width 20 gives bars at x 3, 7, 11 and 15.
		int barWidth = width / 5;
		for (int i = 0; i < 4; i++) {
			// For height 20, the bars are 4, 8, 12 and 16 pixels high.
			int barHeight = (height - 4) * (i + 1) / 4;
			int x = barWidth / 2 + i * barWidth + 1;
			g.setColor(connected ? ThemeColors.getMainFgColor() : ThemeColors.getNaviSecondColor());
			// A strength of 4 or more fills every bar. 0 draws only outlines.
			if (connected && i < strength) {
				g.fillRect(x, height - 2 - barHeight, barWidth - 2, barHeight);
			} else {
				g.drawRect(x, height - 2 - barHeight, barWidth - 3, barHeight - 1);
			}
		}
	}
}
