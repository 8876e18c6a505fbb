package unnamed;

/**
 * Pooled request items kept in the shared registry and reused by transaction id.
 */
public final class PooledRequest extends ExpiringItem {

    private CoverageArea start;
    private CoverageArea destination;
	private RouteRequest routeRequest;

	private PooledRequest() {
		super();
		reset();
	}

	public final byte[] getPayload() {
		touch();
		
		SettingsStore settings = SettingsStore.getInstance();
		NavEngine engine = AppContext.getNavEngine();
		int flags = 0;
		int mode;

		int requestType = routeRequest.getRequestType();
		
		// Request types 0 and 4 use the true-variant mode and flags; all others use false.
		if(requestType == 0 || requestType == 4)
		{
			mode = settings.getRouteMode(true);
			flags = settings.getRouteFlags(true);
		}
		else
		{
			mode = settings.getRouteMode(false);
			flags = settings.getRouteFlags(false);
		}
		engine.setRouteOptions(mode, flags);

		return engine.buildMessage(getRequestType(), routeRequest.getLabel(), start, destination, (short) 1,
				"N6230",
				routeRequest.getDetail(), routeRequest.getBlockIndex(), 0);
	}

	public final byte getRequestReason() {
		touch();
		int type = getRequestType();
        // Unknown types map to -128.
        return (type >= 0 && type < PacketTemplate.requestReasons.length) ? PacketTemplate.requestReasons[type] : -128;
	}

	public int getRequestType() {
	    touch();

		return mapCode(routeRequest.getRequestType());
	}

	private int mapCode(int aCode) {
		return aCode;
	}
	
	// implementation ExpiringItem ------------------------------------------------------------------
	
	private final void init(CoverageArea aStart, CoverageArea aDestination, RouteRequest aRequest) {
		
		start  = aStart;
		destination = aDestination;
		routeRequest = aRequest;
		activate();
	}
	
	/** 
	 * wrapper for obtain on corresponding pool 
	 */
	public final static void obtain(CoverageArea aStart, CoverageArea aDestination, RouteRequest aRequest) {

		//check if there is an available and active request with the same ID
		PooledRequest request = (PooledRequest)findById(aRequest.getTid());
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
						request.id = aRequest.getTid();
						request.activate(); // claimed before the lock is left
						break;
					}
				}
			}

			//if none was free, create a new request object
			if (request == null) {
				request = new PooledRequest();
                request.id = aRequest.getTid();
				request.activate();

				synchronized (registry) {
					registry.addElement(request);
				}
			}
		}

		// init activates the request, so it counts as valid in later searches.
		request.init(aStart, aDestination, aRequest);
	}

	public final static void obtainSimple(CoverageArea aDestination, RouteRequest aRequest) {
		// The start of the route is null for this variant, so the GPS track is sent; the given
		// point is the destination.
		PooledRequest.obtain(null, aDestination, aRequest);
	}

	/** called upon release of the pooled item */
	public void onReset() {
		routeRequest = null;
		destination = null;
		start  = null;
	}
}
