/*
 * Coordinates route data decoding with GPS-driven guidance. Two MessageParsers hold incoming route
 * data; the primary one holds the active Corridor, and switchTo and setSelectedIndex swap them.
 * handleInput feeds received chunks to a parser, and update polls both parsers, applies a pending
 * page, matches the GPS sample against the current map through RouteFinder, and pushes the
 * resulting RenderState to the RouteListener. Public data methods are synchronized because they
 * share the parsers, the page state and the route match. release nulls the collaborators, so no
 * other method may be called afterwards.
 */
package unnamed;

public class NaviController implements ProfileTable {
	private int speed;
	private int course;
	private long fixTime;
	private long positionX;
	private long positionY;
	private boolean guidanceActive;
	private boolean routeValid;
	private boolean visible;

	/**
	 * Page to load on the next update, -1 for none; it starts at 0, so the first update selects
	 * page 0.
	 */
	private short pendingPage;
	private boolean cachingEnabled;
	private int selectedIndex;

	private boolean wasInactive;

	private MessageParser primaryParser;
	private MessageParser secondaryParser;

	private RouteListener callback;
	private RouteFinder routeFinder;
	private StringBuffer buff;
	private RenderState state;
	private RouteBlock routeMatch;
	private SatelliteRecord lastStep;

	public NaviController(RouteListener callback) {
		super();
		this.callback = callback;
		cachingEnabled = true;
		routeFinder = new RouteFinder();
		primaryParser = new MessageParser();
		secondaryParser = new MessageParser();
		state = new RenderState();
		selectedIndex = -1;

		wasInactive = true;
	}

	/**
	 * Clean up resources.
	 */
	public void release() {
		clearCache();
		callback = null;

		if (primaryParser != null) {
			primaryParser.reset();
			primaryParser = null;
		}
		if (secondaryParser != null) {
			secondaryParser.reset();
			secondaryParser = null;
		}
		if (routeFinder != null) {
			routeFinder.release();
			routeFinder = null;
		}
		if (state != null) {
			state.release();
			state = null;
		}
		routeMatch = null;
		lastStep = null;
		buff = null;
	}

	/**
	 * Makes the view visible or invisible and requests a redraw when the state changes.
	 */
	public void setVisible(boolean visible) {
		// Returns early so an unchanged visibility causes no redraw request.
		if (visible == this.visible) {
			return;
		}
		this.visible = visible;
		callback.addVisibleMask(0);
	}

	/**
	 * Resets all data.
	 */
	public void reset() {
		primaryParser.clearState();
		callback.addVisibleMask(0);

		secondaryParser.clearState();
		routeFinder.reset();
		lastStep = null;
		state.setTrip(null, 0);
		callback.clearGuidance();

		RoadNameResolver.resetAll();
		callback.setIndex(-1);
	}

	/**
	 * Update the gps data in the ui (new location, heading...).
	 */
	public synchronized void update(Sample param) {
		// --- Check if new data has been parsed and update the renderer ---

		try {
			// Primary is polled before secondary; a DecodeException from the primary skips the
			// secondary check for this update.
			if (primaryParser.isComplete()) {
				notifyCorridorChange(true, false);
				processStep(true);
			}
			if (secondaryParser.isComplete()) {
				notifyCorridorChange(false, false);
				processStep(false);
			}
		} catch (DecodeException ex) {
			callback.setParseError(ex.getCode());
		}

		// Applied after polling, so a page finished in this same update can be selected.
		if (pendingPage >= 0) {
			selectPage(pendingPage);
			pendingPage = -1;
		}

		// --- Check gps data and update state, route, rendering ---

		guidanceActive = param.isValid();
		routeValid = param.isFixValid();

		// Position is updated only when both flags hold; otherwise the last good fix is kept.
		if (routeValid && guidanceActive) {
			fixTime = param.getTime();
			positionX = param.getLongitude();
			positionY = param.getLatitude();
			speed = param.getSpeed();
			course = param.getCourse();
		}

		if (visible && guidanceActive) {

			// Matching runs only with a loaded map and no pending reroute; otherwise the previous
			// routeMatch is reused.
			if (routeFinder.hasMap() && !state.isRerouteNeeded()) {
				routeMatch = routeFinder.findRoute(lastStep, positionX, positionY, speed, course);
				lastStep = routeMatch.current;
			}

			// When the match carries a previous step, the state is first advanced with that step
			// as current and fix validity false, then current is restored and successorSteps
			// zeroed before the real update.
			if (routeMatch != null && routeMatch.previous != null) {
				SatelliteRecord save = routeMatch.current;
				routeMatch.current = routeMatch.previous;
				routeMatch.previous = null;
				state.updateNavigation(routeMatch, positionX, positionY, speed, course, false);
				routeMatch.current = save;
				routeMatch.successorSteps = 0;
			}

			state.updateNavigation(routeMatch, positionX, positionY, speed, course, routeValid);
		}
		wasInactive = !guidanceActive;

		if (visible) {
			callback.setPositionValid(guidanceActive && routeValid);
			callback.setPaused(state.isRerouteNeeded());

			callback.applyInfo(state);
			callback.appendBuffer(state);
			callback.setIndex(state.getNeededPage());

			callback.applyInfo(state.getPayload());
			// Only a matched result with a valid fix is passed on; otherwise null is passed to the
			// route finder.
			if (cachingEnabled && routeMatch != null) {
				routeFinder.update(routeMatch.matched && routeValid ? routeMatch : null);
			}
		}
	}

	/**
	 * Assembles the encoded request data.
	 * @return the encoded data as a byte array.
	 */
	public synchronized byte[] buildPacket() {
		byte[] data;
		PositionTracker tracker = AppContext.getPositionTracker();
		switch (callback.getRequestType()) {
		default:
			long nextCorridor = callback.getTotalPages();
			// Type 15 sends the primary Corridor's route id instead of the page total; without a
			// Corridor it sends 0 and logs it.
			if (callback.getRequestType() == 15) {
				nextCorridor = 0L;
				ProgressiveDataSink dec = primaryParser.getDecoder();
				if (dec != null && dec instanceof Corridor) {
					nextCorridor = ((Corridor) dec).getRouteId();
				} else {
					AppConfig.defaultConfig.log("Navi: NEXT_BLOCK without Corridor!");
				}
			}

			data = PacketBuilder.encode(fixTime,
					callback.getRequestName(), (short) callback.getRequestType(), callback.getStart(), tracker.getRoutes(),
					(short)callback.getRouteMode(), (short)callback.getRouteFlags(), callback.getShortValue(), callback.getDestination(), callback.getLabelText(), (short)callback.getRowCount(), (short)callback.getBlockIndex(),
					nextCorridor);
			callback.appendBuffer(state);
		}
		return data;
	}

	/**
	 * @return false if the data could not be processed, true otherwise
	 */
	public synchronized boolean handleInput(int requestId, int requestType, byte[] data, int dataLen, int received, int total) {
		int step = 0;
		boolean primary = true;
		try {
			if (requestType == 1) {
				if (state != null)
					state.accept(18);
			}

			callback.setState(1);

			short event;
			// The primary parser takes data while it has no request yet or for type-15
			// continuations; all else goes to the secondary parser.
			if (primaryParser.getRequestId() < 0 || requestType == 15) {

				if (requestType == 15) {
					// A negative received value carries the page number, e.g. -3 gives step 3;
					// otherwise the needed page is used, and total becomes the Corridor's page
					// count.
					if (received < 0) {
						step = -received;
					} else {
						step = state.getNeededPage();
					}
					Corridor dec = (Corridor) primaryParser.getDecoder();
					if (dec == null) {
						return false;
					}
					total = dec.getPageCount();
				}

				event = primaryParser.decode(requestId, requestType, data, dataLen, step, total);
				primary = true;
			} else {
				event = this.secondaryParser.decode(requestId, requestType, data, dataLen, received, total);
				primary = false;
			}

			// Step stays 0 for every request except type 15 with a nonzero page, so those must
			// decode to event 36 or are reported as errors.
			if (step == 0 && event != 36) {
				throw new DecodeException(-2147483646);
			}
			if (step == 0) {
				notifyCorridorChange(primary,true);
			}
		} catch (DecodeException ex) {
			callback.setParseError(ex.getCode());
			return false;
		}
		return true;
	}

	public synchronized boolean handleCommand(int requestId, int requestType, byte[] data, int dataLen) {
		try {
			// Cleared first so each command decodes as a standalone single-part message, part 1 of
			// 1.
			secondaryParser.clearState();
			
			short event = secondaryParser.decode(requestId, requestType, data, dataLen, 1, 1);

			// Only events 3 and 19 are applied; any other event is still acknowledged below.
			switch (event) {
			case 3:
				applyStatus((StatusPacket) secondaryParser.getDecoder());
				break;
			case 19:
				applyTurn((FlaggedRecord)secondaryParser.getDecoder());
				break;
			}

			callback.clearPage(requestId);
			callback.setState(0);
			return true;
		} catch (DecodeException ex) {
			callback.setParseError(ex.getCode());
		}
		return false;
	}

	private void applyTurn(FlaggedRecord node) {
		callback.setRecordFlags(node.getFlags());
		callback.setAltPageArray(node.getArrayB());
		callback.setDestinations(node.getDestinations());
		
	}

	private void applyStatus(StatusPacket pkt) {
		callback.setServerError(pkt.getStatus());
	}



	/**
	 * @param force if the Corridor should be notified though it is locked
	 */
	private void notifyCorridorChange(boolean primary, boolean force) {
		ProgressiveDataSink dec = (primary ? primaryParser : secondaryParser).getDecoder();
		if (dec != null && dec instanceof Corridor) {
			Corridor bData = (Corridor) dec;
			// Force bypasses the check; otherwise the listener is notified only when
			// consumeReadyFlag returns false.
			if (force || !bData.consumeReadyFlag()) {
				callback.applyMeta(bData);
			}
		}
	}

	private void selectPage(short index) {
		Corridor corridor;

		ProgressiveDataSink dec = primaryParser.getDecoder();
		int version = primaryParser.getRequestType();

		if (dec != null && dec instanceof Corridor) {
			corridor = (Corridor) dec;
			TileMap page = corridor.getPage(index);

			// The route finder receives the page even when it is null.
			routeFinder.setMap(page, index);

			if (page != null && index == 0) {
				state.setTrip(corridor, version);
			}

			if (page != null) {
				callback.setCurrentPage(primaryParser.getLastRequestId());
			}
		}
	}

	public synchronized boolean hasCorridorAt(int index) {
		TileMap map;
		// Index -1 asks about the primary parser whatever its request id; true if page 0 or a
		// current page exists.
		if (index == -1 || primaryParser.getRequestId() == index) {
			ProgressiveDataSink dec = primaryParser.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				map = ((Corridor) dec).getPage(0);
				if (map != null) {
					return true;
				} else {
					if (((Corridor) dec).getCurrentPage() != null) {
						return true;
					}
				}
			}

		} else if (secondaryParser.getRequestId() == index) {
			ProgressiveDataSink dec = secondaryParser.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				map = ((Corridor) dec).getPage(0);
				if (map != null) {
					return true;
				} else {
					if (((Corridor) dec).getCurrentPage() != null) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public synchronized CoverageArea getDestination(int index) {
		if (primaryParser.getRequestId() == index) {
			ProgressiveDataSink dec = primaryParser.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				return((Corridor) dec).getDestination();
			}
		} else if (secondaryParser.getRequestId() == index) {
			ProgressiveDataSink dec = secondaryParser.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				return((Corridor) dec).getDestination();
			}
		}
		return null;
	}

	public synchronized String getCorridorName(int index) {
		if (primaryParser.getRequestId() == index) {
			ProgressiveDataSink dec = primaryParser.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				return((Corridor) dec).getLabel();
			}
		} else if (secondaryParser.getRequestId() == index) {
			ProgressiveDataSink dec = secondaryParser.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				return((Corridor) dec).getLabel();
			}
		}
		return null;
	}

	/**
	 * A primary match is cleared and swapped into the secondary slot; a secondary match is just
	 * cleared. Both then force a notification for the new primary.
	 */
	public synchronized void switchTo(int index) {
		pendingPage = -1;
		if (primaryParser.getRequestId() == index) {
			primaryParser.clearState();

			MessageParser lb = secondaryParser;
			secondaryParser = primaryParser;
			primaryParser = lb;

			callback.addVisibleMask(0);

			notifyCorridorChange(true,true);

		} else if (secondaryParser.getRequestId() == index) {
			secondaryParser.clearState();
			notifyCorridorChange(true,true);
		}

	}

	public synchronized void setSelectedIndex(int selectedIndex) {
		// The new index is stored before the checks, so an index held by neither parser is
		// remembered but changes nothing else.
		if (selectedIndex == this.selectedIndex) {
			return;
		}
		this.selectedIndex = selectedIndex;
		if (secondaryParser.getRequestId() == selectedIndex) {

			MessageParser lb = secondaryParser;
			secondaryParser = primaryParser;
			primaryParser = lb;

		} else if (primaryParser.getRequestId() != selectedIndex) {
			return;
		}

		// Selection resets guidance and schedules the Corridor's current page, or page 0, for the
		// next update.
		visible = true;
		pendingPage = 0;
		Corridor bdat = (Corridor) primaryParser.getDecoder();
		if (bdat != null) {
			bdat.setLoaded();
		}
		if (bdat != null && bdat.getCurrentPage() != null) {
			pendingPage = (short) bdat.getCurrentPage().getVersion();
		}

		secondaryParser.clearState();
		routeFinder.reset();
		lastStep = null;
		state.setTrip(null, 0);
		callback.clearGuidance();

		RoadNameResolver.resetAll();

		callback.setIndex(-1);

		callback.addVisibleMask(0);
	}

	private void processStep(boolean primary) {
		MessageParser lb = primary ? primaryParser : secondaryParser;

		ProgressiveDataSink dec = lb.getDecoder();
		if (dec == null || !(dec instanceof Corridor)) {
			return;
		}

		int version = lb.getRequestType();

		int data = lb.getRequestId();
		// Types 0 and 4 need no page action; type 15 takes the pending page from the primary
		// Corridor even when polled from the secondary; others select the request id.
		switch (version) {
		case 0:
		case 4:
			break;
		case 15:
			callback.setCurrentPage(lb.getLastRequestId());
			Corridor bdat = (Corridor) primaryParser.getDecoder();
			if (bdat != null && bdat.getCurrentPage() != null) {
               pendingPage = (short) bdat.getCurrentPage().getVersion();
			}
			break;
		default:
			callback.setCurrentPage(data);
			setSelectedIndex(data);
			break;
		}
	}

	/**
	 * Assigns the listener to the route finder.
	 * @param bl the new listener.
	 */
	public void setBlockListener(Observer bl) {
		routeFinder.setListener(bl);
	}

	public void clearCache() {
		routeFinder.stop();
	}

	public void refreshDisplay() {
		state.suppressReroute();
	}

	/**
	 * Returns -1 while hidden.
	 */
	public int getCurrentIndex() {
		if (visible && primaryParser != null) {
			return primaryParser.getRequestId();
		} else {
			return -1;
		}
	}

	public void resetDisplay() {
		state.suppressReroute();
	}
}
