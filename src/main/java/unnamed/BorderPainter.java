/*
 * Paints a strip: a background fill, a bottom separator line and, when one is selected, one of two
 * arrows drawn from LayoutTables data through a ProjectionMapper. A dirty flag gates painting.
 * setArrow, setSize and paintIfDirty(true) set it, and each paint that draws clears it, so
 * repeated paints with no change draw nothing.
 */
package unnamed;

public class BorderPainter implements LayoutTables {

	private int arrow;
	
	private boolean dirty = true;

	private ProjectionMapper mapper = null;

	private int width;
	
	private int height;

	public BorderPainter() {
		this.arrow = 0;
	}

	public void setArrow(int arrow) {
		// Setting the arrow it already has leaves dirty untouched, so no redraw is queued.
		if (arrow == this.arrow) {
			return;
		}
		this.dirty = true;
		this.arrow = arrow;
	}

	public void paintIfDirty(Painter g, boolean dirty) {
		// A false argument never clears a pending redraw; it can only add one.
		this.dirty = dirty ? true : this.dirty;
		paint(g);
	}

	public void paint(Painter g) {
		if (!this.dirty) {
			return;
		}
		this.dirty = false;
		g.setColor(ThemeColors.getMainBgColor());
		g.fillRect(0, 0, this.width, height);
		g.setColor(ThemeColors.getNaviSecondColor());
		g.drawLine(0, height - 1, this.width - 1, this.height - 1);
		g.setColor(ThemeColors.getMainFgColor());
		// Any arrow value other than 1 or 2, including the initial 0, leaves only the background
		// and the separator line.
		switch (this.arrow) {
		case 1: {
			// Arrows 1 and 2 need setSize first, because mapper stays null until then.
			int[] dp = this.mapper.mapArray(LayoutTables.arrowBars[0]);
			g.fillRect(dp[0], dp[1], dp[2], dp[3]);
			dp = this.mapper.mapArray(LayoutTables.arrowBars[1]);
			g.fillRect(dp[0], dp[1], dp[2], dp[3]);
			dp = this.mapper.mapArray(LayoutTables.arrowHeads[0]);
			g.fillTriangle(dp[0], dp[1], dp[2], dp[3], dp[4], dp[5]);
			break;
		}
		case 2: {
			int[] dp = this.mapper.mapArray(LayoutTables.arrowBars[2]);
			g.fillRect(dp[0], dp[1], dp[2], dp[3]);
			dp = this.mapper.mapArray(LayoutTables.arrowBars[3]);
			g.fillRect(dp[0], dp[1], dp[2], dp[3]);
			dp = this.mapper.mapArray(LayoutTables.arrowHeads[1]);
			g.fillTriangle(dp[0], dp[1], dp[2], dp[3], dp[4], dp[5]);
			break;
		}
		default: {
			break;
		}
		}
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		this.dirty = true;
		
		// A new mapper is built on every size change, so arrow coordinates always follow the
		// latest width and height.
		this.mapper = new ProjectionMapper(100, width, height);
	}
}
