package unnamed;

// base class of the visual components
public abstract class Component
{
	/**
	 * Shared by all components. Any markDirty sets it, and the next paint of any component clears
	 * it.
	 */
	private static volatile boolean repaintPending = false;

	private int widthHint = -1;

	private int heightHint = -1;

	private int leftGap = -1;

	private int topGap = -1;

	private volatile int cachedWidth = -1;

	private volatile int cachedHeight = -1;

	private volatile boolean dirty = false;

	/**
	 * Guards against re-entry. A nested getWidth or getHeight during a compute returns the cached
	 * value, -1 if never set.
	 */
	private volatile boolean measuring = false;

	public volatile boolean checked = false;

	private ResultCallback listener = null;

	// *** Context Methods ***

	public final int getWidth()
	{
		// The computed size is not cached, so every call recomputes until setMinSize stores a
		// value.
		if (this.cachedWidth < 0 && !this.measuring) {
			this.measuring = true;

			int width = this.computeWidth();
			this.measuring = false;

			return width;
		}

		return this.cachedWidth;
	}

	public final int getHeight()
	{
		if (this.cachedHeight < 0 && !this.measuring) {
			this.measuring = true;

			int height = this.computeHeight();
			this.measuring = false;

			return height;
		}

		return this.cachedHeight;
	}

	// returns the resulting state
	public boolean setChecked(boolean checked)
	{
		// Only an actual change marks the component dirty.
		if (this.checked != checked) {
			this.checked = checked;
			this.markDirty();
		}

		return this.checked;
	}

	// set the listener for selection events
	public void setListener(ResultCallback listener)
	{
		this.listener = listener;
	}

	// *** data model ***

	// couple with a data model
	public abstract void setModel(Painter macro);

	// *** layout ***

	// sets up hints for the layout manager for positioning
	// parameters are optional and can be set to -1 to just keep the
	// default or current value
	public void setLayoutParams(int xHint, int yHint, int widthHint, int heightHint)
	{
		// -1 means "keep", so a hint can never be set back to -1 through this method.
		if (xHint != -1)
			this.leftGap = xHint;

		if (yHint != -1)
			this.topGap = yHint;

		if (widthHint != -1)
			this.widthHint = widthHint;

		if (heightHint != -1)
			this.heightHint = heightHint;
	}

	// sets the size of this component
	public final void setMinSize(int height, int width)
	{
		// Negative sizes are clamped to 0, and onSizeChanged runs only if a value really changed.
		// Note the order: height first.
		int oldHeight = this.cachedHeight;
		int oldWidth = this.cachedWidth;

		this.cachedHeight = Math.max(height, 0);
		this.cachedWidth = Math.max(width, 0);

		if (oldHeight != this.cachedHeight || oldWidth != this.cachedWidth)
			this.onSizeChanged();
	}

	// call after changing any state that affects the display of the component
	// (e.g. setChecked)
	public final void invalidate()
	{
		this.onSizeChanged();
		this.markDirty();
	}

	// *** utility methods for implementing classes ***

	// passes an event on to the listener
	public final void notifyListener(int type, Object event)
	{
		// Any exception from the listener is logged here and never reaches the caller.
		if (this.listener != null) {
			try {
				this.listener.onBoxEvent(this, type, event);
			} catch (Exception e) {
				AppConfig.defaultConfig.log("uncaught exception on TBox event callback on: " + this.listener + ": " + e);
			}
		}
	}

	// get the ideal width of this Components contents
	public abstract int computeWidth();

	// get the ideal height of this Components contents
	public abstract int computeHeight();

	public int getWidthHint()
	{
		// With no hint set, the value is taken from ThemeColors.
		return (this.widthHint == -1) ? ThemeColors.getMainBgColor() : this.widthHint;
	}

	public int getHeightHint()
	{
		return (this.heightHint == -1) ? ThemeColors.getFgColor2() : this.heightHint;
	}

	public int getLeftGap()
	{
		return (this.leftGap == -1) ? ThemeColors.getMainFgColor() : this.leftGap;
	}

	public final boolean isDirty()
	{
		return this.dirty;
	}

	// called when the size has changed or the component is invalidated
	// this implementation does nothing unless overridden
	public void onSizeChanged()
	{
	}

	// paints the actual contents of this component onto the screen
	// all paintable classes need to override this or paint() will do nothing
	public void drawContent(PointerListener pl, int x, int y)
	{
	}

	public final synchronized void markDirty()
	{
		Component.repaintPending = true;
		this.dirty = true;
	}

	public final void paint(PointerListener pl, int x, int y)
	{
		this.drawContent(pl, x, y);

		// A repaint is requested only if some component was marked dirty since the last paint.
		// This instance's dirty flag is left set.
		synchronized (this) {
			if (Component.repaintPending)
				DisplayManager.getInstance().repaint();

			Component.repaintPending = false;
		}
	}
}
