/*
 * Holds the state of one route match: the current record and its predecessor, a score, and a foot
 * point plus a fix position whose offset is returned in fixed point. Observers hear of changes
 * only after setFixPosition marks one, and the pending flag is a one-shot signal read by
 * takePending.
 */
package unnamed;

/**
 * Observable holding route state and the matched and fixed points.
 */
public class RouteBlock extends Observable {
	
	
	public boolean matched = false;
	public SatelliteRecord current;
	/**
	 * Integer.MIN_VALUE / 2 is -1073741824, so adding or subtracting values up to that size cannot
	 * wrap past the int range.
	 */
	public int score = Integer.MIN_VALUE / 2;
	public int pieceIndex;
	private int footX;
	private int footY;
	public int headingFit;
	public SatelliteRecord previous;
	private boolean pending;
	public boolean enabled;

	public int successorSteps;
	private int fixX;
	private int fixY;
	
	public RouteBlock(boolean enabled) {
		super();
		this.enabled = enabled;
	}

	/**
	 * Drops all observers and the current record, but keeps score and matched, which only clear
	 * resets.
	 */
	public void reset() {
		clearObservers();
		current = null;
	}
	
	/**
	 * Leaves pieceIndex, headingFit, enabled and the points untouched.
	 */
	public synchronized void clear() {
		matched = false;
		score = Integer.MIN_VALUE / 2;
		current = null;
		successorSteps = 0;
		previous = null;
	}
	
	public synchronized void setFootPoint(int x, int y) {
		footY = y;
		footX = x;
	}
	
	public void setFixPosition(int x, int y) {
		fixX = x;
		fixY = y;
		setChanged();
	}
	
	public long getFootY() {
		return FixedTrig.toFixed(footY);
	}
	
	public long getFootX() {
		return FixedTrig.toFixed(footX);
	}

	/**
	 * The offset is taken in ints before conversion: fix (10, 5) with foot (4, 8) gives toFixed(6)
	 * and toFixed(-3).
	 */
	public long getFixOffsetX() {
		return FixedTrig.toFixed(fixX - footX);
	}
	
	public long getFixOffsetY() {
		return FixedTrig.toFixed(fixY - footY);
	}
	
	public synchronized void addObserver(Observer listener) {
		super.addObserver(listener);
	}
	
	public synchronized void removeObserver(Observer listener) {
		super.removeObserver(listener);
	}
	
	public synchronized void clearObservers() {
		super.clearObservers();
	}
	
	/**
	 * Skips notifying unless hasChanged, which this class sets only in setFixPosition.
	 */
	public void notifyObservers() {
		if (hasChanged()) super.notifyObservers();
	}
	
	/**
	 * Returns the flag and clears it, so each markPending is reported by one takePending.
	 */
	public boolean takePending() {
		boolean value = pending;
		pending = false;
		return value;
	}
	
	public void markPending() {
		pending = true;
	}

}
