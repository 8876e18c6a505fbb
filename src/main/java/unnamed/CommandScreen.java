package unnamed;

public abstract class CommandScreen extends InteractionManager implements ResultHandler2 {
	
	/**
	 * Static, so one lock guards ranges and samples across every instance; subclasses receive it
	 * through onResult.
	 */
	private static final Object lock = new Object();
	
	private Sample stats;
	private long rangeStart;
	private long rangeEnd;
	private int channel;
	
	public CommandScreen() {
		super();

		stats = new Sample();
		// Long.MAX_VALUE marks an unset range bound, and channel -1 an unset channel.
		rangeStart = Long.MAX_VALUE;
		rangeEnd = Long.MAX_VALUE;
		channel = -1;
		
		MotionTracker.getInstance().addObserver(this);
		((Observable) AppContext.getIoHandler()).addObserver(this);
		
	}
	
	// Necessary for children classes:
	public abstract void onResult(Object item);

	/**
	 * Only MotionTracker and NavEngine notifications reach onResult; any other source returns
	 * early.
	 */
	public final void handle(Observable source, Object arg) {
		
		// dispatch various notifications to respective handlers
		
		if (source instanceof MotionTracker) {
			synchronized (lock) {
				((MotionTracker) source).snapshot(stats);
			}
		} else if (source instanceof NavEngine) {

			NavEngine obj = (NavEngine) source;
			int flags = obj.getFlags();
			
			// see if a new route is available:
			if ((flags & 4) != 0 && (obj.getVisibleMask() | 0) != 0) channel = obj.getIndex();
			
			// check stream state
			int state = obj.getStatus();
			
			if (isActiveState(state)) {

				// extract ranges if set:
				if ((flags & 0x10) != 0) {
					
					CoverageArea item = obj.getDataAt(channel);
					synchronized (lock) {
						if (item != null) {
							rangeStart = item.getLongitude();
							rangeEnd = item.getLatitude();
						} else {
							rangeStart = Long.MAX_VALUE;
							rangeEnd = Long.MAX_VALUE;
						}
					}
					
				}
				
			} else {
				synchronized (lock) {
					rangeStart = Long.MAX_VALUE;
					rangeEnd = Long.MAX_VALUE;
				}
			}
				
		} else return;
				
		// let client to his stuff:
		onResult(lock);
		
	}
	
	/**
	 * Computes a value from the current range and the latest sample.
	 * @return the computed value, or -1 if any value is missing or no channel is set.
	 */
	public final int getDelayMillis() {
		
		long startLongitude;
		long endLongitude;
		long startValue;
		long startFine;
		
		// Copied under the lock so the calculation uses one consistent set of values.
		synchronized (lock) {
			startLongitude = rangeStart;
			endLongitude = rangeEnd;
			startValue = stats.getLongitude();
			startFine = stats.getLatitude();
		}
		
		// any value not set?
		if (isInvalid(startLongitude, endLongitude, startValue, startFine)) return -1;
		
		return FixedPointMath.toIntegerPart(FixedTrig.greatCircleDistance(startLongitude, endLongitude, startValue, startFine));
		
	}
	
	private boolean isInvalid(long startLongitude, long startLatitude, long endLongitude, long endLatitude) {
		return startLongitude == Long.MAX_VALUE || startLatitude == Long.MAX_VALUE || endLongitude == Long.MAX_VALUE || endLatitude == Long.MAX_VALUE || channel == -1;
	}
	
	public final int getDelayNanos() {
		
		long startLongitude;
		long endLongitude;
		long startValue;
		long endValue;
		
		synchronized (lock) {
			startLongitude = rangeStart;
			endLongitude = rangeEnd;
			startValue = stats.getLongitude();
			endValue = stats.getLatitude();
		}
		
		
		if (isInvalid(startLongitude, endLongitude, startValue, endValue)) return -1;
		
		// Bounds and sample values are converted from fixed point to int before computing the
		// bearing.
		startLongitude = FixedTrig.toInt(startLongitude);
		endLongitude = FixedTrig.toInt(endLongitude);
		return FixedTrig.bearing((int) FixedTrig.toInt(startValue), (int) FixedTrig.toInt(endValue), (int) startLongitude, (int) endLongitude);
		
	}
	

   	public final long getTotalTime() {
   		return stats.getTime();
   	}
	
		public final int getSampleCount() {
		return stats.getHeading();
	}

	public final long getLatestValue() {
		return stats.getLatitude();
	}

	public final long getEarliestValue() {
		return stats.getLongitude();
	}

	public final int getPercent() {
		// Rounds to the nearest whole number: speed 10 gives (360 + 50) / 100 = 4.
		return (stats.getSpeed() * 36 + 50) / 100;
	}
	
	public final boolean isReady() {
		return stats.isFixValid() && stats.isValid();
	}
	
	public final void refresh() {
		
		// grab the next range set.
		
		NavEngine section = AppContext.getIoHandler();
		if (section != null) {

			// Ranges are kept only with a channel set and an active stream state; otherwise both
			// bounds are reset to unset.
			CoverageArea item = section.getDataAt(channel);
			synchronized (lock) {
				if (item != null && channel != -1 && isActiveState(section.getStatus())) {
					rangeStart = item.getLongitude();
					rangeEnd = item.getLatitude();
				} else {
					rangeStart = Long.MAX_VALUE;
					rangeEnd = Long.MAX_VALUE;
				}
			}
			
		}
		
	}

	/**
	 * 0 and 5 are inactive, 1..4, 6 and 8..10 are active; any other value, including 7, throws an
	 * Error.
	 */
	private boolean isActiveState(int navi_state) {
		
		boolean active = false;
		
		switch (navi_state) {
			
			case 0:
			case 5:									active = false;
													break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
			case 8:
			case 9:
			case 10:								active = true;
													break;
																	
			default: throw new Error("navistate??");
		}

		return active;

	}

}
