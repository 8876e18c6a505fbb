package unnamed;

/**
 * Pooled request items kept in the shared registry and reused by transaction id.
 */
public final class PooledRequest extends ExpiringItem {

    private CoverageArea targetPoint;
    private CoverageArea sourcePoint;
	private RouteRequest location;

	private PooledRequest() {
		super();
		reset();
	}

	public final byte[] getPayload() {
		touch();
		
		SettingsStore settings = SettingsStore.getInstance();
		NavEngine engine = AppContext.getIoHandler();
		int flags = 0;
		int mode;

		int sort = location.getSessionId();
		
		// Session ids 0 and 4 use the true-variant mode and flags; all others use false.
		if(sort == 0 || sort == 4)
		{
			mode = settings.getMode(true);
			flags = settings.getFlags(true);
		}
		else
		{
			mode = settings.getMode(false);
			flags = settings.getFlags(false);
		}
		engine.setRange(mode, flags);

		return engine.buildMessage(getLength(), location.getLabel(), targetPoint, sourcePoint, (short) 1,
				"N6230",
				location.getDetail(), location.getMode(), 0);
	}

	public final byte getType() {
		touch();
		int length = getLength();
        // Unknown lengths map to -128.
        return (length >= 0 && length < PacketTemplate.data.length) ? PacketTemplate.data[length] : -128;
	}

	public int getLength() {
	    touch();

		return mapCode(location.getSessionId());
	}

	private int mapCode(int aCode) {
		return aCode;
	}
	
	// implementation ExpiringItem ------------------------------------------------------------------
	
	private final void init(CoverageArea aTargetPoint, CoverageArea aSourcePoint, RouteRequest aLocation) {
		
		targetPoint  = aTargetPoint;
		sourcePoint = aSourcePoint;
		location = aLocation;
		activate();
	}
	
	/** 
	 * wrapper for obtain on corresponding pool 
	 */
	public final static void obtain(CoverageArea aTargetPoint, CoverageArea aSourcePoint, RouteRequest aLocation) {

		//check if there is an available and active request with the same ID
		PooledRequest request = (PooledRequest)findById(aLocation.getTid());
		// A live request with the same transaction id is reused rather than duplicated.
		if(request != null && request.isValid())
		{
			//if found, reuse this
			request.reset();
		}
		else //not found or found in invalid state
		{
			//search for a free Request object, leave request == null if none found
			synchronized(registry) {
				// Only invalid entries are free; request ends as null unless one is claimed.
				for (int i = 0; i < registry.size(); i++) {
					request = (PooledRequest)registry.elementAt(i);
					if(request.isValid()) {
						request = null;
					} else {
						request.id = aLocation.getTid();
						request.activate(); // claimed before the lock is left
						break;
					}
				}
			}

			//if none was free, create a new request object
			if (request == null) {
				request = new PooledRequest();
                request.id = aLocation.getTid();
				request.activate();

				synchronized (registry) {
					registry.addElement(request);
				}
			}
		}

		// init activates the request, so it counts as valid in later searches.
		request.init(aTargetPoint, aSourcePoint, aLocation);
	}

	public final static void obtainSimple(CoverageArea aTargetPoint, RouteRequest aLocation) {
		// The target point (the start of the route) is null for this variant, so the GPS track is
		// sent; the given point goes in as the source, which getPayload passes on as the
		// destination.
		PooledRequest.obtain(null, aTargetPoint, aLocation);
	}

	/** called upon release of the pooled item */
	public void onReset() {
		location = null;
		sourcePoint = null;
		targetPoint  = null;
	}
}
