package unnamed;

// base class of the visual components
public abstract class Component
{
	/**
	 * Shared by all components. Any repaint sets it, and the next paint of any component clears
	 * it.
	 */
	private static volatile boolean repaintPending = false;

	private int backgroundColor = -1;

	private int secondaryColor = -1;

	private int foregroundColor = -1;

	private int unusedColor = -1;

	private volatile int cachedWidth = -1;

	private volatile int cachedHeight = -1;

	private volatile boolean dirty = false;

	/**
	 * Guards against re-entry. A nested getWidth or getHeight during a compute returns the cached
	 * value, -1 if never set.
	 */
	private volatile boolean measuring = false;

	public volatile boolean focused = false;

	private ResultCallback listener = null;

	// *** Context Methods ***

	public final int getWidth()
	{
		// The computed size is not cached, so every call recomputes until setSize stores a
		// value.
		if (this.cachedWidth < 0 && !this.measuring) {
			this.measuring = true;

			int width = this.getPreferredWidth();
			this.measuring = false;

			return width;
		}

		return this.cachedWidth;
	}

	public final int getHeight()
	{
		if (this.cachedHeight < 0 && !this.measuring) {
			this.measuring = true;

			int height = this.getPreferredHeight();
			this.measuring = false;

			return height;
		}

		return this.cachedHeight;
	}

	// returns the resulting state
	public boolean setFocused(boolean focused)
	{
		// Only an actual change marks the component dirty.
		if (this.focused != focused) {
			this.focused = focused;
			this.repaint();
		}

		return this.focused;
	}

	// set the listener for selection events
	public void setListener(ResultCallback listener)
	{
		this.listener = listener;
	}

	// *** data model ***

	// paints this component
	public abstract void paint(Painter g);

	// *** layout ***

	// sets the foreground, (unused), background and secondary colours
	// parameters are optional and can be set to -1 to just keep the
	// default (theme) or current value
	public void setColors(int foreground, int unused, int background, int secondary)
	{
		// -1 means "keep", so a hint can never be set back to -1 through this method.
		if (foreground != -1)
			this.foregroundColor = foreground;

		if (unused != -1)
			this.unusedColor = unused;

		if (background != -1)
			this.backgroundColor = background;

		if (secondary != -1)
			this.secondaryColor = secondary;
	}

	// sets the size of this component
	public final void setSize(int width, int height)
	{
		// Negative sizes are clamped to 0, and invalidateLayout runs only if a value really changed.
		int oldHeight = this.cachedHeight;
		int oldWidth = this.cachedWidth;

		this.cachedHeight = Math.max(height, 0);
		this.cachedWidth = Math.max(width, 0);

		if (oldHeight != this.cachedHeight || oldWidth != this.cachedWidth)
			this.invalidateLayout();
	}

	// call after changing any state that affects the display of the component
	// (e.g. setFocused)
	public final void invalidate()
	{
		this.invalidateLayout();
		this.repaint();
	}

	// *** utility methods for implementing classes ***

	// passes an event on to the listener
	public final void fireEvent(int type, Object event)
	{
		// Any exception from the listener is logged here and never reaches the caller.
		if (this.listener != null) {
			try {
				this.listener.onCommandEvent(this, type, event);
			} catch (Exception e) {
				AppConfig.defaultConfig.log("uncaught exception on TBox event callback on: " + this.listener + ": " + e);
			}
		}
	}

	// get the ideal width of this Components contents
	public abstract int getPreferredWidth();

	// get the ideal height of this Components contents
	public abstract int getPreferredHeight();

	public int getBackgroundColor()
	{
		// With no hint set, the value is taken from ThemeColors.
		return (this.backgroundColor == -1) ? ThemeColors.getMainBgColor() : this.backgroundColor;
	}

	public int getSecondaryColor()
	{
		return (this.secondaryColor == -1) ? ThemeColors.getFgColor2() : this.secondaryColor;
	}

	public int getForegroundColor()
	{
		return (this.foregroundColor == -1) ? ThemeColors.getMainFgColor() : this.foregroundColor;
	}

	public final boolean isDirty()
	{
		return this.dirty;
	}

	// called when the size has changed or the component is invalidated
	// this implementation does nothing unless overridden
	public void invalidateLayout()
	{
	}

	// handles a key or pointer event; components that take input override this
	public void handleEvent(PointerListener pl, int x, int y)
	{
	}

	public final synchronized void repaint()
	{
		Component.repaintPending = true;
		this.dirty = true;
	}

	public final void processInput(PointerListener pl, int x, int y)
	{
		this.handleEvent(pl, x, y);

		// A repaint is requested only if some component was marked dirty since the last paint.
		// This instance's dirty flag is left set. The flag is cleared before the request, so a
		// component marked dirty meanwhile on another thread is still covered.
		synchronized (this) {
			if (Component.repaintPending) {
				Component.repaintPending = false;
				DisplayManager.getInstance().repaint();
			}
		}
	}
}
