package unnamed;

import java.util.Vector;

/**
 * A pooled timeout event.
 * 
 */
public final class TimeoutEvent {
	
	/**
	 * An optional label for debugging purposes
	 */
	private String label = null;

	/**
	 * The target that should be notified if the event occurs.
	 */
	private TimeoutListener target = null;
	/**
	 * The (system) time when this event should be executed.
	 */
	private long time = 0L;
	/**
	 * The event's id.
	 */
	private int id = 0;

	/**
	 * The system time when this object was last used.
	 */
	private long lastUsed = 0L;
	/**
	 * A flag indicating whether this object is currently in use or available
	 * for re-use.
	 */
	private volatile boolean inUse = false;
	
	/**
	 * The maximum number of timeout events that should be pooled. Obtaining a
	 * new instance triggers a pool cleanup cycle if there are more elements
	 * pooled.
	 */
	private static final int MAX_POOLED = 50;	

	/**
	 * The object pool containing the {@link TimeoutEvent}'s
	 */
	private static final Vector pool = new Vector(10, 10);	
	
	/**
	 * the constructor - private to avoid direct instantiation
	 */
	private TimeoutEvent() {
	}

	/**
	 * Obtain an instance of this class. An unused pooled instance is returned
	 * if there is one; otherwise a new instance is created and added to the
	 * pool.
	 *
	 * @return an unused instance of TimeoutEvent
	 */
	public static final TimeoutEvent obtain() {
		// The scan and the take-over of a free instance happen under the pool lock, so two callers
		// can never both claim the same pooled element.
		synchronized (pool) {
			for (int i = 0; pool.size() > i; ++i) {
				TimeoutEvent e = (TimeoutEvent) pool.elementAt(i);
				if (! e.inUse) {
					// mark element as used
					e.inUse = true;
					// The timestamp drives trimPool, which drops the instance used longest ago
					// first.
					e.lastUsed = System.currentTimeMillis();
					return e;
				}
			}

			// if nothing has been found at this point, create a new instance.
			// The newly created instance will be marked in use.
			TimeoutEvent e = new TimeoutEvent();
			
			e.inUse = true;
			e.lastUsed = System.currentTimeMillis();
			// A new instance is added already marked in use; only release() makes it available to
			// later callers.
			pool.addElement(e);
			
			// further related bookkeeping. This will reduce the number
			// of instances if it is to high.
			trimPool();
			
			return e;
		}
	}	
	
	/**
	 * Remove the least recently used objects until the pool holds at most
	 * {@link #MAX_POOLED} elements.
	 */
	private static void trimPool() {
		// Unlocked early exit; callers reach this only while already holding the pool lock from
		// obtain(), so the size is stable here.
		if (pool.size() <= MAX_POOLED) {
			return;
		}
		
		synchronized (pool) {
			while (pool.size() > MAX_POOLED) {
				int candidate = -1; // candidate for removal
				// Starting at Long.MAX_VALUE means any real timestamp beats it, so a candidate is
				// always found while the pool is non-empty.
				long lowTime = Long.MAX_VALUE; // used longest ago
				
				for (int i = 0; i < pool.size(); ++i) {
					long used = 0;
					// Strict less-than keeps the first of several equal timestamps, so ties remove
					// the lowest index. In-use elements are candidates too; removing one only
					// drops it from the pool, and its holder keeps using it.
					if ((used = ((TimeoutEvent)pool.elementAt(i)).lastUsed) < lowTime) {
						lowTime = used;
						candidate = i;
					}
				}
				
				if (candidate != -1) {
					// Without a candidate the loop could not shrink the pool, but a non-empty pool
					// always yields one.
					pool.removeElementAt(candidate);
				}
			}
		}
	}
	
	/**
	 * Get the object that is notified whenever the event occurs.
	 *
	 * @return the target.
	 */
	public final TimeoutListener getTarget() {
		return target;
	}

	/**
	 * Get the (system) time when this event should be notified.
	 *
	 * @return the time.
	 */
	public final long getTime() {
		return time;
	}

	/**
	 * Get this objects id.
	 *
	 * @return the id.
	 */
	public final int getId() {
		return id;
	}

	/**
	 * Set the object that is notified whenever the event occurs.
	 *
	 * @param aTarget
	 *            the target to set.
	 */
	public final void setTarget(TimeoutListener aTarget) {
		target = aTarget;
	}

	/**
	 * Set the (system) time when this event should be notified.
	 *
	 * @param aTime
	 *            the time to set.
	 */
	public final void setTime(long aTime) {
		time = aTime;
	}

	/**
	 * Set the id.
	 *
	 * @param anId
	 *            the id to set.
	 */
	public final void setId(int anId) {
		id = anId;
	}

	/**
	 * Compare this object to another TimeoutEvent by event time.
	 * 
	 * @param n
	 *            The TimeoutEvent to compare this object to.
	 * @return 0 if both times are equal, -1 if this object's time is less
	 *         than the compared object's time, 1 otherwise. If n is null, -1
	 *         will be returned.
	 */
	public int compareTo(TimeoutEvent n) {
		// if n is null, we'll return -1
		if (n == null) {
			// A null argument sorts after this event, so null is treated as later than any event.
			return -1;
		}
		// if both times are equal then 0 should be returned in any case
		// regardless of the id
		if (time == n.time) {
			// The id is ignored: events with the same time compare as equal even if their
			// ids differ.
			return 0;
		}
		// otherwise we return whether this element's time is before or
		// after n's time.
		return time < n.time ? -1 : 1;
	}

	/**
	 * Return this instance to the unused instances and set it ready for reuse.
	 */
	public void release() {
		// Clearing fields and the in-use flag under the pool lock keeps obtain() from handing this
		// instance out half-reset. Time and id are left as they were and must be set again
		// after obtain().
		synchronized (pool) {
			// remove all references to prevent memory leaks by holding
			// references to no more used objects
			label = null;
			target = null;
			// mark as unused
			inUse = false;
		}
	}

	/**
	 * Used for debugging only.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("TimeoutEvent{");
		// Subtracting Integer.MIN_VALUE shifts the id, e.g. an id of Integer.MIN_VALUE
		// prints as 0 and 0 prints as 2147483648 overflowed to -2147483648.
		sb.append(id - Integer.MIN_VALUE).append('|');
		sb.append(FormatUtil.formatDateTime(lastUsed, false)).append("s|");
		sb.append(FormatUtil.formatDateTime(time, false)).append("e|");
		// With no label the target's class name is shown, or "null" when there is no target, as
		// after release().
		sb.append(label != null ? label : target != null ? target.getClass().getName() : null).append('}');
		return sb.toString();
	}

	/**
	 * Set the label
	 * 
	 * @param str
	 *            the label used for debugging.
	 */
	public final void setLabel(String str) {
		label = str;
	}
}
