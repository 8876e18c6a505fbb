package unnamed;

/**
 * Observable holding route state and timing values.
 */
public class RouteBlock extends Observable {
	
	
	public boolean dirty = false;
	public SatelliteRecord current;
	/**
	 * Half of Integer.MIN_VALUE, so subtracting it from any non-negative int stays within int
	 * range.
	 */
	public int lastIndex = Integer.MIN_VALUE / 2;
	public int counter;
	private int endTime;
	private int startTime;
	public int bitRate;
	public SatelliteRecord previous;
	private boolean pending;
	public boolean enabled;

	public int mark;
	private int lastEnd;
	private int lastStart;
	
	public RouteBlock(boolean enabled) {
		super();
		this.enabled = enabled;
	}

	public void reset() {
		clearObservers();
		current = null;
	}
	
	/**
	 * Leaves counter, bitRate, enabled and the times untouched.
	 */
	public synchronized void clear() {
		dirty = false;
		lastIndex = Integer.MIN_VALUE / 2;
		current = null;
		mark = 0;
		previous = null;
	}
	
	public synchronized void setTimes(int end, int start) {
		startTime = start;
		endTime = end;
	}
	
	/**
	 * Marks the block changed without notifying; notifyObservers() below forwards only when
	 * changed.
	 */
	public void setLastTimes(int end, int start) {
		lastEnd = end;
		lastStart = start;
		setChanged();
	}
	
	public long getStartMillis() {
		return FixedTrig.toFixed(startTime);
	}
	
	public long getEndMillis() {
		return FixedTrig.toFixed(endTime);
	}

	public long getSpanMillis() {
		return FixedTrig.toFixed(lastEnd - endTime);
	}
	
	public long getRemainingMillis() {
		return FixedTrig.toFixed(lastStart - startTime);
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
	
	public void notifyObservers() {
		if (hasChanged()) super.notifyObservers();
	}
	
	/**
	 * Read-and-clear: returns true once per markPending() call.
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
