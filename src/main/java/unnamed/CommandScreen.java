package unnamed;

public abstract class CommandScreen extends InteractionManager implements Observer {
	
	/**
	 * Static, so one lock guards ranges and samples across every instance; subclasses receive it
	 * through onResult.
	 */
	private static final Object lock = new Object();
	
	private Sample fix;
	private long targetLongitude;
	private long targetLatitude;
	private int routeIndex;
	
	public CommandScreen() {
		super();

		fix = new Sample();
		// Long.MAX_VALUE marks an unset target coordinate, and routeIndex -1 an unset route.
		targetLongitude = Long.MAX_VALUE;
		targetLatitude = Long.MAX_VALUE;
		routeIndex = -1;
		
		MotionTracker.getInstance().addObserver(this);
		((Observable) AppContext.getNavEngine()).addObserver(this);
		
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
				((MotionTracker) source).snapshot(fix);
			}
		} else if (source instanceof NavEngine) {

			NavEngine obj = (NavEngine) source;
			int flags = obj.getFlags();
			
			// see if a new route is available:
			if ((flags & 4) != 0 && obj.getVisibleMask() != 0) routeIndex = obj.getIndex();
			
			// check stream state
			int state = obj.getStatus();
			
			if (isActiveState(state)) {

				// extract ranges if set:
				if ((flags & 0x10) != 0) {
					
					CoverageArea item = obj.getDataAt(routeIndex);
					synchronized (lock) {
						if (item != null) {
							targetLongitude = item.getLongitude();
							targetLatitude = item.getLatitude();
						} else {
							targetLongitude = Long.MAX_VALUE;
							targetLatitude = Long.MAX_VALUE;
						}
					}
					
				}
				
			} else {
				synchronized (lock) {
					targetLongitude = Long.MAX_VALUE;
					targetLatitude = Long.MAX_VALUE;
				}
			}
				
		} else return;
				
		// let client to his stuff:
		onResult(lock);
		
	}
	
	/**
	 * Computes a value from the current range and the latest sample.
	 * @return the computed value, or -1 if any value is missing or no routeIndex is set.
	 */
	public final int getTargetDistance() {
		
		long targetLon;
		long targetLat;
		long lon;
		long lat;
		
		// Copied under the lock so the calculation uses one consistent set of values.
		synchronized (lock) {
			targetLon = targetLongitude;
			targetLat = targetLatitude;
			lon = fix.getLongitude();
			lat = fix.getLatitude();
		}
		
		// any value not set?
		if (isInvalid(targetLon, targetLat, lon, lat)) return -1;
		
		return FixedPointMath.toIntegerPart(FixedTrig.greatCircleDistance(targetLon, targetLat, lon, lat));
		
	}
	
	private boolean isInvalid(long targetLon, long targetLat, long lon, long lat) {
		return targetLon == Long.MAX_VALUE || targetLat == Long.MAX_VALUE || lon == Long.MAX_VALUE || lat == Long.MAX_VALUE || routeIndex == -1;
	}
	
	public final int getTargetBearing() {
		
		long targetLon;
		long targetLat;
		long lon;
		long lat;
		
		synchronized (lock) {
			targetLon = targetLongitude;
			targetLat = targetLatitude;
			lon = fix.getLongitude();
			lat = fix.getLatitude();
		}
		
		
		if (isInvalid(targetLon, targetLat, lon, lat)) return -1;
		
		// Bounds and sample values are converted from fixed point to int before computing the
		// bearing.
		targetLon = FixedTrig.toInt(targetLon);
		targetLat = FixedTrig.toInt(targetLat);
		return FixedTrig.bearing(FixedTrig.toInt(lon), FixedTrig.toInt(lat), (int) targetLon, (int) targetLat);
		
	}
	

   	public final long getGpsTime() {
   		return fix.getTime();
   	}
	
		public final int getCourse() {
		return fix.getCourse();
	}

	public final long getLatitude() {
		return fix.getLatitude();
	}

	public final long getLongitude() {
		return fix.getLongitude();
	}

	public final int getSpeedKmh() {
		// Rounds to the nearest whole number: speed 10 gives (360 + 50) / 100 = 4.
		return (fix.getSpeed() * 36 + 50) / 100;
	}
	
	public final boolean hasGpsData() {
		return fix.isFixValid() && fix.isValid();
	}
	
	public final void refreshTarget() {
		
		// grab the next range set.
		
		NavEngine section = AppContext.getNavEngine();
		if (section != null) {

			// Ranges are kept only with a routeIndex set and an active stream state; otherwise both
			// bounds are reset to unset.
			CoverageArea item = section.getDataAt(routeIndex);
			synchronized (lock) {
				if (item != null && routeIndex != -1 && isActiveState(section.getStatus())) {
					targetLongitude = item.getLongitude();
					targetLatitude = item.getLatitude();
				} else {
					targetLongitude = Long.MAX_VALUE;
					targetLatitude = Long.MAX_VALUE;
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
