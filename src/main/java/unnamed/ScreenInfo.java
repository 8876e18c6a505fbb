package unnamed;

/**
 * Singleton object with information about the current screen size. This is used to get various
 * dependent sizes derived from the configured screen resolution.
 */
public final class ScreenInfo {
	
	private static final ScreenInfo instance = new ScreenInfo();

	private int totalSize = -1;
	private int scaledSize = -1;
	private int midSize = -1;
	private int highSize = -1;
	
	private volatile boolean ready = false;
	private int maxSize = -1;
    
    /**
     * Example: highRes 320, lowRes 480 gives mid and high sizes 60 and scaled size 268.
     */
    public static final void configure(int highRes, int lowRes) {
    	
    	if (highRes <= 0 || lowRes <= 0) {
    		throw new IllegalArgumentException();
    	} else {
	    	synchronized (instance) {
	    		
	    		instance.midSize = lowRes * 125 / 1000;
	    		instance.scaledSize = highRes * 840 / 1000;
	    		instance.highSize = lowRes * 125 / 1000;
	    		
	    		instance.maxSize = highRes;
	    		instance.totalSize = lowRes;
	    		// Set last, so a thread that sees ready also sees every size set above it.
	    		instance.ready = true;
	    	}
    	}
    	
    }
	
	public static ScreenInfo getInstance() {
		// Unusable until configure() has run.
		if (!instance.ready) throw new IllegalStateException();
		return instance;
	}
	
    private ScreenInfo() {}
	
	
	public int getMinBound() {
		return getUsableSize() * 1000 / 1000;
	}
	
	public int getMidBound() {
		return getMidLimit() * 1000 / 1000;
	}
	
	public int getMarginLow() {
		return (getMidLimit() - getMidBound()) >>> 1;
	}
	
	public int getMarginHigh() {
		return (getUsableSize() - getMinBound()) >>> 1;
	}
	
	public int getUsableSize() {
		// 480 - 3 * 60 = 300 in the example above.
		return totalSize - 3 * midSize;
	}
	
	public int getMidLimit() {
		return scaledSize;
	}
	
	public int getLowLimit() {
		return midSize;
	}
	
	public int getHighLimit() {
		return highSize;
	}

	public int getSpare() {
		// 320 - 268 = 52 in the example above.
		return maxSize - scaledSize;
	}
	
	public int getRemainder() {
		return totalSize - 3 * midSize - highSize;
	}

	public int getFree() {
		return getSpare();
	}
	
}
