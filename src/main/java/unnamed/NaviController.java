package unnamed;

public class NaviController implements ProfileTable {
	private int heading;
	private int accuracy;
	private long routeId;
	private long segmentStart;
	private long segmentEnd;
	private boolean guidanceActive;
	private boolean routeValid;
	private boolean visible;

	private short pendingLane;
	private boolean cachingEnabled;
	private int selectedIndex;

	private boolean wasInactive;

	private MessageParser blocks;
	private MessageParser block;

	private RouteListener callback;
	private RouteFinder consts;
	private StringBuffer buff;
	private RenderState state;
	private RouteBlock status;
	private SatelliteRecord lastStep;

	public NaviController(RouteListener callback) {
		super();
		this.callback = callback;
		cachingEnabled = true;
		consts = new RouteFinder();
		blocks = new MessageParser();
		block = new MessageParser();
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

		if (blocks != null) {
			blocks.reset();
			blocks = null;
		}
		if (block != null) {
			block.reset();
			block = null;
		}
		if (consts != null) {
			consts.release();
			consts = null;
		}
		if (state != null) {
			state.release();
			state = null;
		}
		status = null;
		lastStep = null;
		buff = null;
	}

	/**
	 * Makes the view visible or invisible and requests a redraw when the state changes.
	 */
	public void setVisible(boolean visible) {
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
		blocks.clearState();
		callback.addVisibleMask(0);

		block.clearState();
		consts.reset();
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
			if (blocks.isComplete()) {
				notifyCorridorChange(true, false);
				processStep(true);
			}
			if (block.isComplete()) {
				notifyCorridorChange(false, false);
				processStep(false);
			}
		} catch (DecodeException ex) {
			callback.setParseError(ex.getCode());
		}

		if (pendingLane >= 0) {
			updateLane(pendingLane);
			pendingLane = -1;
		}

		// --- Check gps data and update state, route, rendering ---

		guidanceActive = param.isValid();
		routeValid = param.isFixValid();

		if (routeValid && guidanceActive) {
			routeId = param.getTime();
			segmentStart = param.getLongitude();
			segmentEnd = param.getLatitude();
			heading = param.getSpeed();
			accuracy = param.getCourse();
		}

		if (visible && guidanceActive) {

			if (consts.hasMap() && !state.isRerouteNeeded()) {
				status = consts.findRoute(lastStep, segmentStart, segmentEnd, heading, accuracy);
				lastStep = status.current;
			}

			if (status != null && status.previous != null) {
				SatelliteRecord save = status.current;
				status.current = status.previous;
				status.previous = null;
				state.updateNavigation(status, segmentStart, segmentEnd, heading, accuracy, false);
				status.current = save;
				status.successorSteps = 0;
			}

			state.updateNavigation(status, segmentStart, segmentEnd, heading, accuracy, routeValid);
		}
		wasInactive = !guidanceActive;

		if (visible) {
			callback.setPositionValid(guidanceActive && routeValid);
			callback.setPaused(state.isRerouteNeeded());

			callback.applyInfo(state);
			callback.appendBuffer(state);
			callback.setIndex(state.getRouteIndex());

			callback.applyInfo(state.getPayload());
			if (cachingEnabled && status != null) {
				consts.update(status.matched && routeValid ? status : null);
			}
		}
	}

	/**
	 * Assembles the encoded request data.
	 * @return the encoded data as a byte array.
	 */
	public synchronized byte[] buildPacket() {
		byte[] data;
		PositionTracker manager = AppContext.getPositionTracker();
		switch (callback.getRequestType()) {
		default:
			long nextCorridor = callback.getTotalPages();
			if (callback.getRequestType() == 15) {
				nextCorridor = 0L;
				ProgressiveDataSink dec = blocks.getDecoder();
				if (dec != null && dec instanceof Corridor) {
					nextCorridor = ((Corridor) dec).getRouteId();
				} else {
					AppConfig.defaultConfig.log("Navi: NEXT_BLOCK without Corridor!");
				}
			}

			data = PacketBuilder.encode(routeId,
					callback.getRequestName(), (short) callback.getRequestType(), callback.getStart(), manager.getRoutes(),
					(short)callback.getRouteMode(), (short)callback.getRouteFlags(), callback.getShortValue(), callback.getDestination(), callback.getLabelText(), (short)callback.getRowCount(), (short)callback.getBlockIndex(),
					nextCorridor);
			callback.appendBuffer(state);
		}
		return data;
	}

	/**
	 * @return false if the data could not be processed, true otherwise
	 */
	public synchronized boolean handleInput(int interfaceID, int lineNr, byte[] data, int dataLen, int midData, int midSubfile) {
		int step = 0;
		boolean block = true;
		try {
			if (lineNr == 1) {
				if (state != null)
					state.accept(18);
			}

			callback.setState(1);

			MessageParser nt;
			short event;
			if (blocks.getRequestId() < 0 || lineNr == 15) {

				if (lineNr == 15) {
					if (midData < 0) {
						step = -midData;
					} else {
						step = state.getRouteIndex();
					}
					Corridor dec = (Corridor) blocks.getDecoder();
					if (dec == null) {
						return false;
					}
					midSubfile = dec.getPageCount();
				}

				nt = blocks;
				event = nt.decode(interfaceID, lineNr, data, dataLen, step, midSubfile);
				block = true;
			} else {
				nt = this.block;
				event = nt.decode(interfaceID, lineNr, data, dataLen, midData, midSubfile);
				block = false;
			}

			if (step == 0 && event != 36) {
				throw new DecodeException(-2147483646);
			}
			if (step == 0) {
				notifyCorridorChange(block,true);
			}
		} catch (DecodeException ex) {
			callback.setParseError(ex.getCode());
			return false;
		}
		return true;
	}

	public synchronized boolean handleCommand(int interfaceID, int lineNr, byte[] data, int dataLen) {
		try {
			block.clearState();
			
			short event = block.decode(interfaceID, lineNr, data, dataLen, 1, 1);

			switch (event) {
			case 3:
				applySpeed((StatusPacket) block.getDecoder());
				break;
			case 19:
				applyTurn((FlaggedRecord)block.getDecoder());
				break;
			}

			callback.clearPage(interfaceID);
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

	private void applySpeed(StatusPacket pkt) {
		callback.setServerError(pkt.getStatus());
	}



	/**
	 * @param justD if the Corridor should be notified though it is locked
	 */
	private void notifyCorridorChange(boolean primary, boolean justD) {
		ProgressiveDataSink dec = (primary ? blocks : block).getDecoder();
		if (dec != null && dec instanceof Corridor) {
			Corridor bData = (Corridor) dec;
			if (justD || !bData.consumeReadyFlag()) {
				callback.applyMeta(bData);
			}
		}
	}

	private void updateLane(short lane) {
		Corridor corridor;

		ProgressiveDataSink dec = blocks.getDecoder();
		int version = blocks.getRequestType();

		if (dec != null && dec instanceof Corridor) {
			corridor = (Corridor) dec;
			TileMap tmp = corridor.getPage(lane);

			consts.setMap(tmp, lane);

			if (tmp != null && lane == 0) {
				state.setTrip(corridor, version);
			}

			if (tmp != null) {
				callback.setCurrentPage(blocks.getLastRequestId());
			}
		}
	}

	public synchronized boolean hasCorridorAt(int index) {
		TileMap map;
		if (index == -1 || blocks.getRequestId() == index) {
			ProgressiveDataSink dec = blocks.getDecoder();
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

		} else if (block.getRequestId() == index) {
			ProgressiveDataSink dec = block.getDecoder();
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
	
	public synchronized CoverageArea getGeometry(int index) {
		if (blocks.getRequestId() == index) {
			ProgressiveDataSink dec = blocks.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				return((Corridor) dec).getDestination();
			}
		} else if (block.getRequestId() == index) {
			ProgressiveDataSink dec = block.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				return((Corridor) dec).getDestination();
			}
		}
		return null;
	}

	public synchronized String getCorridorName(int index) {
		if (blocks.getRequestId() == index) {
			ProgressiveDataSink dec = blocks.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				return((Corridor) dec).getLabel();
			}
		} else if (block.getRequestId() == index) {
			ProgressiveDataSink dec = block.getDecoder();
			if (dec != null && dec instanceof Corridor) {
				return((Corridor) dec).getLabel();
			}
		}
		return null;
	}

	public synchronized void switchTo(int index) {
		pendingLane = -1;
		if (blocks.getRequestId() == index) {
			blocks.clearState();

			MessageParser lb = block;
			block = blocks;
			blocks = lb;

			callback.addVisibleMask(0);

			notifyCorridorChange(true,true);

		} else if (block.getRequestId() == index) {
			block.clearState();
			notifyCorridorChange(true,true);
		}

	}

	public synchronized void setSelectedIndex(int selectedIndex) {
		if (selectedIndex == this.selectedIndex) {
			return;
		}
		this.selectedIndex = selectedIndex;
		if (block.getRequestId() == selectedIndex) {

			MessageParser lb = block;
			block = blocks;
			blocks = lb;

		} else if (blocks.getRequestId() != selectedIndex) {
			return;
		}

		visible = true;
		pendingLane = 0;
		Corridor bdat = (Corridor) blocks.getDecoder();
		if (bdat != null) {
			bdat.setLoaded();
		}
		if (bdat != null && bdat.getCurrentPage() != null) {
			pendingLane = (short) bdat.getCurrentPage().getVersion();
		}

		block.clearState();
		consts.reset();
		lastStep = null;
		state.setTrip(null, 0);
		callback.clearGuidance();

		RoadNameResolver.resetAll();

		callback.setIndex(-1);

		callback.addVisibleMask(0);
	}

	private void processStep(boolean primary) {
		MessageParser lb = primary ? blocks : block;

		ProgressiveDataSink dec = lb.getDecoder();
		if (dec == null || !(dec instanceof Corridor)) {
			return;
		}

		int version = lb.getRequestType();

		int data = lb.getRequestId();
		switch (version) {
		case 0:
		case 4:
			break;
		case 15:
			callback.setCurrentPage(lb.getLastRequestId());
			Corridor bdat = (Corridor) blocks.getDecoder();
			if (bdat != null && bdat.getCurrentPage() != null) {
               pendingLane = (short) bdat.getCurrentPage().getVersion();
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
		consts.setListener(bl);
	}

	public void clearCache() {
		consts.stop();
	}

	public void refreshDisplay() {
		state.suppressReroute();
	}

	public int getCurrentIndex() {
		if (visible && blocks != null) {
			return blocks.getRequestId();
		} else {
			return -1;
		}
	}

	public void resetDisplay() {
		state.suppressReroute();
	}
}
