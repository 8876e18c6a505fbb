/*
 * Holds route-request and guidance state for observers. A NaviController worker and callers of its
 * setters keep this state current. Setters and apply methods record changes as bits in flags: 1
 * for state and page changes, 2 for position validity, 4 for visibility, 8 for guidance, 0x10 for
 * route metadata, 0x40 for event bytes and 0x100 for results. finishUpdate marks the Observable
 * changed when any bit is set and notifies observers. It then loads flags from pendingFlags and
 * resets the per-update fields. Most writes happen under this object's monitor, while worker calls
 * in buildMessage, discardRoute, selectRoute and dispatchTo are made after leaving it.
 */
package unnamed;

public class RouteListener extends Observable implements NavEngine {
	private int routeMode,
			routeFlags, requestType, resultKind;

	private String name, label;

	private CoverageArea destination, start;

	private short shortValue;

	/**
	 * The page and index fields use -1 for none, and the constructor starts all of them there.
	 */
	private int rowCount, blockIndex,

	currentIndex,
	totalPages, pageIndex, nextPageIndex,
	selectedPage, lastSelectedPage, removedPage,
	percent, flags, pendingFlags, state, serverError,
	parseError,
	recordFlags;
	private CoverageArea[] destinations, altPageArray;
	private boolean positionValid;
	private int phase, guidanceCode, turnMode, turnAngle, turnIcon, stepDistance,
			remainingDistance, remainingMinutes, segmentIndex, routeMinutes, routeDistance,
			heading, targetBearing, targetX, targetY, codeValue;
	private String titleText, subtitleText, routeLabel;

	private SatelliteRecord currentSegment;

	private CoverageArea routeDestination, routeStart;
	private byte[] buffer;
	private int bufferLength, visibleMask;
	private NaviController worker;
	private Sample fix;

	public RouteListener() {

		routeMode = 0;

		positionValid = true;

		// Starts with all bits set, and finishUpdate sets it back to all bits after each
		// notification.
		visibleMask = ~0;

		// Eight-byte event store, filled by appendBuffer and drained by readInto.
		buffer = new byte[8];
		pageIndex = -1;
		nextPageIndex = -1;
		selectedPage = -1;
		lastSelectedPage = -1;
		removedPage = -1;

		blockIndex = -1;
		currentIndex = -1;

		state = 0;

		// The worker receives this instance when it is built.
		worker = new NaviController(this);
		fix = new Sample();
	}

	
	/**
	 * Drops object references and releases the worker. Int fields keep their values, and getIndex
	 * returns -1 from then on.
	 */
	public void reset() {
		destination = null;
		start = null;
		destinations = null;
		altPageArray = null;
		if (worker != null) {
			worker.release();
			worker = null;
		}
		name = null;
		label = null;
		buffer = null;
		currentSegment = null;
		fix = null;
		routeDestination = null;
		routeStart = null;
	}

	
	public void setBlockListener(Observer blockReader) {
		worker.setBlockListener(blockReader);
	}

	
	public int getFlags() {
		return flags ;
	}

	/**
	 * Reading state 2 moves it to 3, so only the first reader sees 2. flush and setPaused treat 3
	 * the same as 2.
	 */
	public synchronized int getState() {
		int s = state;
		if (state == 2)
			state = 3;
		return s;
	}

	public int getResultKind() {
		return resultKind;
	}

	public synchronized void setRouteOptions(int newMode, int newFlags) {
		routeMode = newMode;
		routeFlags = newFlags;
	}

	/**
	 * Stores the request fields and clears old results under the lock. It then asks the worker for
	 * the packet outside the lock and runs finishUpdate, so observers hear of any pending flags
	 * before the packet is returned.
	 */
	public byte[] buildMessage( int newType, String newName, CoverageArea newStart,
			CoverageArea newDestination, short value, String newLabel,
			int rows, int index, int pages ) {
		synchronized (this) {
			this.requestType = newType;
			this.name = newName;
			// A null destination keeps the previous one, but the start is overwritten even when
			// null.
			if (newDestination != null)
				this.destination = newDestination;

			this.start = newStart;

            this.label = newLabel;

            this.rowCount = rows;

            this.shortValue = value;

			// blockIndex is kept only for request type 15; any other type stores -1.
			this.blockIndex = requestType == 15 ? index : -1;
			this.totalPages = pages;

			// Clearing resultKind and both arrays keeps results from the previous request from
			// being read alongside the new one.
			resultKind = 0;

			destinations = null;
			altPageArray = null;
		}

		byte[] packet = worker.buildPacket();

		finishUpdate();
		return packet;
	}

	public boolean handleChunk(int requestId, int type, byte[] data, int length, int adpVersion,
			int messageType, int received, int total) {
		boolean result = false;

		synchronized (this) {
			resultKind = 0;

			// percent stays 100 when the transfer is complete or total is not positive. For
			// example, 30 received of 120 gives 25.
			percent = 100;
			if ((received != total) && (total > 0))
				percent = (received * 100) / total;
		}
		// Only ADP version 37 is processed. Message type 1 goes to handleInput and type 2 to
		// handleCommand; other types return false.
		if (adpVersion == 37) {
			switch (messageType) {
			case 1:
				synchronized (this) {
					// The first request id becomes pageIndex and any later one becomes
					// nextPageIndex, until clearPage frees pageIndex again.
					if (pageIndex == -1)
						pageIndex = requestId;
					else
						nextPageIndex = requestId;
				}
				result = worker.handleInput(requestId, type,
						data, length, received, percent);
				break;
			case 2:
				result = worker.handleCommand(requestId, type, data, length);
			default:
				break;
			}
		} else {
			if ((adpVersion != -1) || (type != -1)) {
				// Any other ADP version, unless both adpVersion and type are -1, stores this value
				// through setParseError. That sets resultKind 4 and flags 0x100.
				setParseError(-2147482624);
			}
			result = false;
		}
		return result;
	}

	/**
	 * Phase 2 takes priority: the display is refreshed, phase drops to 1, and bits 1 and 8 go into
	 * both flags and pendingFlags, so they survive the next finishUpdate as well. Otherwise states
	 * 2, 3 and 4 reset the display and return state to 0.
	 */
	public synchronized void flush() {
		if (phase == 2) {
			worker.refreshDisplay();
			phase = 1;
			state = 0;
			flags |= 9;
			pendingFlags |= 9;
		} else if (state == 3 || state == 4
				|| state == 2) {
			worker.resetDisplay();
			state = 0;
			flags |= 1;
			pendingFlags |= 1;
		}
	}

	public int getSelectedPage() {
		return selectedPage;
	}

	public int getRemovedPage() {
		return removedPage;
	}

	/**
	 * State 6 turns into 7 on the first read, the same way getState turns 2 into 3.
	 */
	public synchronized int getRouteIndex() {
		if (state == 6)
			state = 7;
		return currentIndex;
	}

	public int getServerError() {
		return serverError;
	}

	public int getParseError() {
		return parseError;
	}

	public int getRecordFlags() {
		return recordFlags;
	}

	public CoverageArea[] getDestinations() {
		return destinations ;
	}

	public boolean isPositionValid() {
		return positionValid;
	}

	public int getVisibleMask() {
		return visibleMask
;
	}

	public int getIndex() {
		return worker != null ? worker
				.getCurrentIndex() : -1;
	}

	public synchronized void addVisibleMask(int mask) {
		visibleMask |= mask;
		flags |= 4;
	}

	public int getStatus() {
		return phase;
	}

	public int getHeading() {
		return heading;
	}

	public int getTargetBearing() {
		return targetBearing;
	}

	/**
	 * In phase 5 this getter, getRemainingDistance and getRemainingMinutes report 0 instead of the
	 * stored value.
	 */
	public synchronized int getStepDistance() {
		return phase == 5 ? 0
				: stepDistance;
	}

	public synchronized int getRemainingDistance() {
		return phase == 5 ? 0
				: remainingDistance;
	}

	public String getName() {
		return titleText;
	}

	public String getDescription() {
		return subtitleText;
	}

	public int getTurnIcon() {
		return turnIcon;
	}

	public int getTurnAngle() {
		return turnAngle;
	}

	public int getTurnMode() {
		return turnMode;
	}

	public int getGuidanceCode() {
		return guidanceCode;
	}

	public synchronized int getRemainingMinutes() {
		return phase == 5 ? 0
				: remainingMinutes;
	}

	/**
	 * False while no segment has been set.
	 */
	public synchronized boolean isEnabled() {
		return currentSegment != null ? currentSegment.hasFlag4() : false;
	}

	public String getStringAt(int index) {
		// Index -1 selects the route label set by applyMeta; any other index asks the worker.
		return index != -1 ? worker.getCorridorName(index) : routeLabel;
	}

	public int getRouteDistance() {
		return routeDistance;
	}

	public int getRouteMinutes() {
		return routeMinutes;
	}

	public boolean hasBits(int index) {
		return worker.hasCorridorAt(index);
	}

	/**
	 * Only the two tracked page ids reach the worker. The worker reference is read under the lock,
	 * but the call happens outside it.
	 */
	public void discardRoute(int v) {
		NaviController e = null;
		synchronized (this) {
			e = (v == pageIndex || v == nextPageIndex) ? worker
					: null;
		}
		if (e != null)
			e.switchTo(v);
	}

	/**
	 * Bit 8 is set before the worker is told, so the next finishUpdate reports the selection.
	 */
	public void selectRoute(int v) {
		NaviController e = null;
		synchronized (this) {
			e = (v == pageIndex || v == nextPageIndex) ? worker
					: null;
		}
		if (e != null) {
			synchronized (this) {
				flags |= 8;
			}
			e.setSelectedIndex(v);
		}
	}

	public void hideGuidance() {
		worker.setVisible(false);
	}

	public void showGuidance() {
		worker.setVisible(true);
	}

	public void abort() {
		worker.reset();
	}

	public CoverageArea getDataAt(int index) {
		return index == -1 ? routeDestination : worker.getDestination(index);
	}

	/**
	 * Copies and returns the buffered byte count, or returns 0 when target is shorter. Either way
	 * the store is emptied, so bytes that were not copied are dropped.
	 */
	public synchronized int readInto(byte[] target) {
		int count = bufferLength;
		if (bufferLength > 0) {
			if (target.length >= bufferLength) {
				count = bufferLength;
				System.arraycopy(buffer, 0, target, 0, count);
			} else
				count = 0;
		}
		bufferLength = 0;
		return count;
	}

	/**
	 * The task fills fix under the lock. The worker is updated only when no change bits are
	 * pending, and that call happens outside the lock.
	 */
	public void dispatchTo(MotionTracker task) {
		synchronized (this) {
			task.snapshot(fix);
			if (flags != 0) {
				return;
			}
		}
		this.worker.update(fix);
	}

	/**
	 * Only the current page can be cleared. It is reported once through removedPage, which
	 * finishUpdate resets to -1.
	 */
	public synchronized void clearPage(int page) {
		if (page == pageIndex) {
			removedPage = page;
			pageIndex = -1;
			selectedPage = -1;
			flags |= 1;
		}
	}

	
	/**
	 * Every result setter sets bit 0x100. The error and record setters also OR bits 1, 2 or 4 into
	 * resultKind, which buildMessage and handleChunk reset to 0.
	 */
	public synchronized void setDestinations( CoverageArea pages[]) {
		destinations = pages;
		flags |= 0x100;
	}

	
	public synchronized void setAltPageArray( CoverageArea pages[]) {
		altPageArray = pages;
		flags |= 0x100;
	}

	
	public synchronized void setServerError( int v) {
		serverError = v;
		resultKind |= 1;
		flags |= 0x100;
	}

	
	public synchronized void setRecordFlags( int v) {
		recordFlags = v;
		resultKind |= 2;
		flags |= 0x100;
	}

	
	public synchronized void setParseError( int v) {
		parseError = v;
		resultKind |= 4;
		flags |= 0x100;
	}

	/**
	 * Entering state 6 also plays tone 1.
	 */
	public synchronized void setState(int s) {
		state = s;
		flags |= 1;
		if (this.state == 6)
			AppConfig.defaultConfig.play(1);
	}

	
	/**
	 * Only a real change sets bit 2.
	 */
	public synchronized void setPositionValid(boolean value) {
		if (positionValid != value) {
			positionValid = value;
			flags |= 2;
		}
	}

	/**
	 * Observers are notified outside the lock. Afterwards, flags is replaced by pendingFlags,
	 * which is 0 unless flush queued bits. visibleMask, selectedPage and removedPage also return
	 * to their defaults.
	 */
	public void finishUpdate() {
		synchronized (this) {
			if (flags != 0) {
				setChanged();
			}
		}
		notifyObservers();
		synchronized (this) {
			flags = pendingFlags;
			pendingFlags = 0;
			visibleMask = -1;
			selectedPage = -1;
			removedPage = -1;
		}
	}

	/**
	 * Pausing moves states 0, 1 and 4 to 7 into state 2 with tone 2. Resuming from 2 or 3 moves to
	 * state 4 with tone 0. Any other combination changes nothing.
	 */
	public synchronized void setPaused(boolean active) {
		switch (state) {
		case 0:
		case 1:
		case 4:
		case 5:
		case 6:
		case 7:
			if (active) {
				state = 2;
				flags |= 1;
				AppConfig.defaultConfig.play(2);
			}
			break;
		case 2:
		case 3:
			if (!active) {
				state = 4;
				flags |= 1;
				AppConfig.defaultConfig.play(0);
			}
			break;
		}
	}

	/**
	 * Copies render-state fields in groups chosen by the state value, and every changed field sets
	 * bit 8. Strings and records are compared by reference, so an equal but distinct String still
	 * counts as a change.
	 */
	public synchronized void applyInfo(RenderState s) {
		final int stateVal = s.getState();
		if (stateVal != phase) {
			phase = stateVal;
			flags |= 8;
		}
		if (stateVal != 0) {
			String title = s.getAnnouncement();
			if (title != titleText) {
				titleText = title;
				flags |= 8;
			}
			title = s.getSecondaryText();
			if (title != subtitleText) {
				subtitleText = title;
				flags |= 8;
			}
			SatelliteRecord v = s.getTarget();
			if (v != currentSegment) {
				currentSegment = v;
				flags |= 8;
			}
			int value = s.getIndexOffset();
			if (value != codeValue) {
				codeValue = value;
				flags |= 8;
			}
		}
		// Turn fields are read for every non-zero state except 1, 6 and 9.
		if (stateVal != 0 && stateVal != 6
				&& stateVal != 9 && stateVal != 1) {
			int value = s.getGuidanceCode();
			if (value != guidanceCode) {
				guidanceCode = value;
				flags |= 8;
			}
			value = s.getTurnMode();
			if (value != turnMode) {
				turnMode = value;
				flags |= 8;
			}
			value = s.getTurnAngle();
			if (value != turnAngle) {
				turnAngle = value;
				flags |= 8;
			}
			value = s.getTurnIcon();
			if (value != turnIcon) {
				turnIcon = value;
				flags |= 8;
			}
		}
		// Heading, bearing and target position are read only in states 1, 2, 6, 9 and 10.
		if ((stateVal == 1 || stateVal == 10
				|| stateVal == 2 || stateVal == 9
				|| stateVal == 6)) {
			int v = s.getCourse();
			if (v != heading) {
				heading = v;
				flags |= 8;
			}
			v = s.getTargetBearing();
			if (v != targetBearing) {
				targetBearing = v;
				flags |= 8;
			}
			v = s.getTargetX();
			if (v != targetX) {
				targetX = v;
				flags |= 8;
			}
			v = s.getTargetY();
			if (v != targetY) {
				targetY = v;
				flags |= 8;
			}
			SatelliteRecord i = s.getLastStop();
			// In states 1, 2, 6, 9 and 10 this overwrites the currentSegment taken from getTarget
			// above.
			if (i != currentSegment) {
				currentSegment = i;
				flags |= 8;
			}
		}
		if (stateVal != 0) {
			int t = s.getNearestDistance();
			if (t != stepDistance) {
				stepDistance = t;
				flags |= 8;
			}
			t = s.getRemainingDistance();
			if (t != remainingDistance) {
				remainingDistance = t;
				flags |= 8;
			}
			// Adding 59 before dividing rounds up: 61 gives 2, 60 gives 1 and 0 gives 0.
			t = (s.getRemainingTime() + 59) / 60;
			if (t != remainingMinutes) {
				remainingMinutes = t;
				flags |= 8;
			}
			t = s.getSegmentIndex();
			if (t != segmentIndex) {
				segmentIndex = t;
				flags |= 8;
			}
		}
	}

	/**
	 * If the new bytes would not fit, the stored bytes are discarded and writing restarts at 0. A
	 * count above the buffer length is cut to that length. Example: with 5 bytes stored and 4 new,
	 * the total exceeds 8, so the buffer keeps only the 4 new bytes.
	 */
	public synchronized void appendBuffer(RenderState s) {
		int l = s.getEventCount();
		if (l > 0) {
			if ((bufferLength + l) > buffer.length) {
				bufferLength = 0;
			}
			if (l > 0) {
				if (l > buffer.length) {
					l = buffer.length;
				}
				System.arraycopy(s.getEventBuffer(),
				0, buffer, bufferLength, l);
			}
			bufferLength += l;
			flags |= 0x40;
			s.clearEventCount();
		}
	}

	/**
	 * A negative n clears the index without notice. A first or different non-negative index sets
	 * state 6 and plays tone 1, and repeating the same index does nothing.
	 */
	public synchronized void setIndex(int n) {
		if (n < 0) {
			currentIndex = -1;
			return;
		}
		if (currentIndex < 0) {
			if (n >= 0) {
				currentIndex = n;
				state = 6;
				flags |= 1;
				AppConfig.defaultConfig.play(1);
			}
		} else if (currentIndex != n) {
			currentIndex = n;
			state = 6;
			flags |= 1;
			AppConfig.defaultConfig.play(1);
		}
	}

	
	/**
	 * lastSelectedPage survives finishUpdate, so a page is announced only once even though
	 * selectedPage returns to -1 after notification.
	 */
	public synchronized void setCurrentPage( int newPage) {
		if (newPage != lastSelectedPage) {
			selectedPage = newPage;
			lastSelectedPage = newPage;
			state = 0;
			flags |= 1;
			AppConfig.defaultConfig.play(5);
		}
	}

	
	public int getRowCount() {
		return rowCount;
	}

	
	public int getBlockIndex() {
		return blockIndex;
	}

	
	public int getTotalPages() {
		return totalPages;
	}

	
	public String getLabelText() {
		return label;
	}

	
	public int getRouteMode() {
		return routeMode;
	}

	
	public CoverageArea getStart() {
		return start;
	}

	
	public CoverageArea getDestination() {
		return destination;
	}

	
	public int getRequestType() {
		return requestType;
	}

	
	public int getRouteFlags() {
		return routeFlags;
	}

	
	public String getRequestName() {
		return name;
	}

	
	public short getShortValue() {
		return shortValue;
	}

	

	/**
	 * A null corridor changes nothing. Duration is rounded up in 60s as in applyInfo, and each
	 * change sets bit 0x10.
	 */
	public synchronized void applyMeta(final Corridor r) {
		if (r != null) {
			String text = r.getLabel();
			if (routeLabel != text) {
				routeLabel = text;
				flags |= 0x10;
			}
			CoverageArea area = r.getDestination();
			if (routeDestination != area) {
				routeDestination = area;
				flags |= 0x10;
			}
			area = r.getStart();
			if (routeStart != area) {
				routeStart = area;
				flags |= 0x10;
			}
			int value = r.getDistance();
			if (routeDistance != value) {
				routeDistance = value;
				flags |= 0x10;
			}
			value = (r.getDuration() + 59) / 60;
			if (routeMinutes != value) {
				routeMinutes = value;
				flags |= 0x10;
			}
		}
	}

	/**
	 * Unlike reset, this keeps the worker; it marks guidance (8) and buffer (0x40) changes.
	 */
	public synchronized void clearGuidance() {
		// Heading, bearing, turn angle, turn icon, distances and minutes keep their values here.
		destinations = null;
		altPageArray = null;
		phase = 0;
		titleText = null;
		subtitleText = null;
		guidanceCode = 0;
		turnMode = 0;
		targetY = 0;
		targetX = 0;
		segmentIndex = 0;
		currentSegment = null;
		codeValue = 0;
		flags |= 8;
		bufferLength = 0;
		flags |= 0x40;
	}

	
	public void notifyObservers(Object arg) {
		super.notifyObservers(arg);
	}
}
