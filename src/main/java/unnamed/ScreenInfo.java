/*
 * Derives panel and view sizes from the screen resolution. configure writes every field under the
 * instance lock and sets the volatile ready flag last, and getInstance throws until that has
 * happened. The getters read the fields without locking.
 */
package unnamed;

/**
 * Singleton object with information about the current screen size. This is used to get various
 * dependent sizes derived from the configured screen resolution.
 */
public final class ScreenInfo {
	
	private static final ScreenInfo instance = new ScreenInfo();

	private int screenHeight = -1;
	private int viewWidth = -1;
	private int barHeight = -1;
	private int signalPanelHeight = -1;
	
	private volatile boolean ready = false;
	private int screenWidth = -1;
    
    /**
     * Example: screenWidth 320, screenHeight 480 gives bar and signal panel heights 60 and view
     * width 268.
     */
    public static final void configure(int screenWidth, int screenHeight) {
    	
    	if (screenWidth <= 0 || screenHeight <= 0) {
    		throw new IllegalArgumentException();
    	} else {
	    	synchronized (instance) {
	    		
	    		// Integer division truncates: a screen height of 100 gives a bar height of 12.
	    		instance.barHeight = screenHeight * 125 / 1000;
	    		instance.viewWidth = screenWidth * 840 / 1000;
	    		instance.signalPanelHeight = screenHeight * 125 / 1000;
	    		
	    		instance.screenWidth = screenWidth;
	    		instance.screenHeight = screenHeight;
	    		instance.ready = true;
	    	}
    	}
    	
    }
	
	public static ScreenInfo getInstance() {
		if (!instance.ready) throw new IllegalStateException();
		return instance;
	}
	
    private ScreenInfo() {}
	
	
	public int getDrawingHeight() {
		// Scaling by 1000/1000 keeps the drawing size equal to the view size, so both drawing
		// offsets come out 0.
		return getViewHeight() * 1000 / 1000;
	}
	
	public int getDrawingWidth() {
		return getViewWidth() * 1000 / 1000;
	}
	
	public int getDrawingOffsetX() {
		return (getViewWidth() - getDrawingWidth()) >>> 1;
	}
	
	public int getDrawingOffsetY() {
		return (getViewHeight() - getDrawingHeight()) >>> 1;
	}
	
	/**
	 * Three bar heights are removed: 480 - 3 * 60 = 300.
	 */
	public int getViewHeight() {
		return screenHeight - 3 * barHeight;
	}
	
	public int getViewWidth() {
		return viewWidth;
	}
	
	public int getBarHeight() {
		return barHeight;
	}
	
	public int getSignalPanelHeight() {
		return signalPanelHeight;
	}

	/**
	 * Screen width 320 with view width 268 gives an arrow panel width of 52.
	 */
	public int getArrowPanelWidth() {
		return screenWidth - viewWidth;
	}
	
	/**
	 * For a height of 480: 480 - 180 - 60 = 240.
	 */
	public int getArrowPanelHeight() {
		return screenHeight - 3 * barHeight - signalPanelHeight;
	}

	public int getSignalPanelWidth() {
		return getArrowPanelWidth();
	}
	
}
