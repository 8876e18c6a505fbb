package unnamed;

/**
 * Holds navigation request and guidance state for observers. Setters OR bits into flags, and
 * finishUpdate notifies observers only when flags is non-zero.
 */
public class RouteListener extends Observable implements NavEngine {
	private int startFlag,
			width, mode, changeBits;

	private String name, label;

	private CoverageArea primaryData, secondaryData;

	private short shortValue;

	private int rowCount, lastIndex,

	currentIndex,
	totalPages, pageIndex, nextPageIndex,
	selectedPage, lastSelectedPage, removedPage,
	percent, flags, pendingFlags, state, sizeValue,
	heightValue,
	widthValue;
	private CoverageArea[] pageArray, altPageArray;
	private boolean enabled;
	private int phase, countA, countB, countC, countD, scoreValue,
			ratingValue, durationValue, flagValue, lengthValue, sequenceValue,
			yearValue, volumeValue, issueValue, extraValue, codeValue;
	private String titleText, subtitleText, description;

	private SatelliteRecord coverImage;

	private CoverageArea thumbnail, banner;
	private byte[] buffer;
	private int bufferLength, visibleMask;
	private NaviController worker;
	private Sample listenerList;

	public RouteListener() {

		startFlag = 0;

		enabled = true;

		// All bits visible; finishUpdate restores this after each notification.
		visibleMask = ~0;

		buffer = new byte[8];
		// -1 means no page is tracked in these page fields.
		pageIndex = -1;
		nextPageIndex = -1;
		selectedPage = -1;
		lastSelectedPage = -1;
		removedPage = -1;

		lastIndex = -1;
		currentIndex = -1;

		state = 0;

		worker = new NaviController(this);
		listenerList = new Sample();
	}

	
	/**
	 * Releases and nulls the worker. Only getIndex checks it for null, so the other worker calls
	 * must not run after this.
	 */
	public void reset() {
		primaryData = null;
		secondaryData = null;
		pageArray = null;
		altPageArray = null;
		if (worker != null) {
			worker.release();
			worker = null;
		}
		name = null;
		label = null;
		buffer = null;
		coverImage = null;
		listenerList = null;
		thumbnail = null;
		banner = null;
	}

	
	public void setBlockListener(ResultHandler2 blockReader) {
		worker.setBlockListener(blockReader);
	}

	
	public int getFlags() {
		return flags ;
	}

	/**
	 * Returns the state from before the call. Reading state 2 moves it to 3, so a second call
	 * returns 3.
	 */
	public synchronized int getBitCount() {
		int s = state;
		if (state == 2)
			state = 3;
		return s;
	}

	public int getPosition() {
		return changeBits;
	}

	public synchronized void setRange(int start, int newWidth) {
		startFlag = start;
		width = newWidth;
	}

	public byte[] buildMessage( int newMode, String newName, CoverageArea secondary,
			CoverageArea primary, short value, String newLabel,
			int rows, int index, int pages ) {
		synchronized (this) {
			this.mode = newMode;
			this.name = newName;
			// A null primary keeps the previous primaryData, but secondary is overwritten even
			// when null.
			if (primary != null)
				this.primaryData = primary;

			this.secondaryData = secondary;

            this.label = newLabel;

            this.rowCount = rows;

            this.shortValue = value;

			// lastIndex is kept only for mode 15; any other mode stores -1.
			this.lastIndex = mode == 15 ? index : -1;
			this.totalPages = pages;

			changeBits = 0;

			pageArray = null;
			altPageArray = null;
		}

		// The packet is built outside the lock, and only then are observers notified.
		byte[] packet = worker.buildPacket();

		finishUpdate();
		return packet;
	}

	public boolean handleChunk(int page, int part, byte[] data, int length, int signal, int kind,
			int received, int total) {
		boolean result = false;

		synchronized (this) {
			changeBits = 0;

			percent = 100;
			// Integer percent, e.g. received 3 of total 8 gives 37. A finished transfer or a total
			// of 0 or less leaves 100.
			if ((received != total) && (total > 0))
				percent = (received * 100) / total;
		}
		if (signal == 37) {
			switch (kind) {
			case 1:
				synchronized (this) {
					// The first page goes to pageIndex; later pages overwrite nextPageIndex until
					// clearPage frees pageIndex.
					if (pageIndex == -1)
						pageIndex = page;
					else
						nextPageIndex = page;
				}
				result = worker.handleInput(page, part,
						data, length, received, percent);
				break;
			case 2:
				// Falls through to default, which only breaks.
				result = worker.handleCommand(page, part, data, length);
			default:
				break;
			}
		} else {
			if ((signal != -1) || (part != -1)) {
				// Any other signal, unless both signal and part are -1, stores this value through
				// setHeight. That sets changeBits 4 and flags 0x100.
				setHeight(-2147482624);
			}
			result = false;
		}
		return result;
	}

	public synchronized void flush() {
		// Phase 2 wins over state. Bits 1 and 8 also go into pendingFlags, so they survive the
		// next finishUpdate.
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

	public int getCapacity() {
		return selectedPage;
	}

	public int getWidth() {
		return removedPage;
	}

	/**
	 * Reading in state 6 advances it to 7, so each index change is reported as new once.
	 */
	public synchronized int getSequence() {
		if (state == 6)
			state = 7;
		return currentIndex;
	}

	public int getVersion() {
		return sizeValue;
	}

	public int getOffset() {
		return heightValue;
	}

	public int getLength() {
		return widthValue;
	}

	public CoverageArea[] getDataArray() {
		return pageArray ;
	}

	public boolean isComplete() {
		return enabled;
	}

	public int getChecksum() {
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

	public int getUsed() {
		return yearValue;
	}

	public int getHeight() {
		return volumeValue;
	}

	public synchronized int getSlot() {
		// Phase 5 reports 0 instead of the stored value.
		return phase == 5 ? 0
				: scoreValue;
	}

	public synchronized int getFrame() {
		return phase == 5 ? 0
				: ratingValue;
	}

	public String getName() {
		return titleText;
	}

	public String getDescription() {
		return subtitleText;
	}

	public int getCount() {
		return countD;
	}

	public int getZone() {
		return countC;
	}

	public int getLevel() {
		return countB;
	}

	public int getGroup() {
		return countA;
	}

	public synchronized int getOrder() {
		return phase == 5 ? 0
				: durationValue;
	}

	public synchronized boolean isEnabled() {
		return coverImage != null ? coverImage.hasFlag4() : false;
	}

	public String getStringAt(int index) {
		// Index -1 selects the description set by applyMeta; any other index asks the worker.
		return index != -1 ? worker.getCorridorName(index) : description;
	}

	public int getTotal() {
		return sequenceValue;
	}

	public int getKind() {
		return lengthValue;
	}

	public boolean hasBits(int index) {
		return worker.hasCorridorAt(index);
	}

	/**
	 * Only pages held in pageIndex or nextPageIndex are forwarded. The worker call runs outside
	 * the lock.
	 */
	public void setMode(int v) {
		NaviController e = null;
		synchronized (this) {
			e = (v == pageIndex || v == nextPageIndex) ? worker
					: null;
		}
		if (e != null)
			e.switchTo(v);
	}

	public void setPriority(int v) {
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

	public void rewind() {
		worker.setVisible(false);
	}

	public void commit() {
		worker.setVisible(true);
	}

	public void abort() {
		worker.reset();
	}

	public CoverageArea getDataAt(int index) {
		return index == -1 ? thumbnail : worker.getGeometry(index);
	}

	/**
	 * Returns the number of bytes copied. A target shorter than the pending data gets 0 and loses
	 * that data, since the buffer is emptied either way.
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
	 * The snapshot is taken under the lock. worker.update is skipped while any flag awaits
	 * notification.
	 */
	public void dispatchTo(MotionTracker task) {
		synchronized (this) {
			task.snapshot(listenerList);
			if (flags != 0) {
				return;
			}
		}
		this.worker.update(listenerList);
	}

	public synchronized void clearPage(int page) {
		if (page == pageIndex) {
			removedPage = page;
			pageIndex = -1;
			selectedPage = -1;
			flags |= 1;
		}
	}

	
	public synchronized void setPageArray( CoverageArea pages[]) {
		pageArray = pages;
		flags |= 0x100;
	}

	
	public synchronized void setAltPageArray( CoverageArea pages[]) {
		altPageArray = pages;
		flags |= 0x100;
	}

	
	public synchronized void setSize( int v) {
		sizeValue = v;
		changeBits |= 1;
		flags |= 0x100;
	}

	
	public synchronized void setWidth( int v) {
		widthValue = v;
		changeBits |= 2;
		flags |= 0x100;
	}

	
	public synchronized void setHeight( int v) {
		heightValue = v;
		changeBits |= 4;
		flags |= 0x100;
	}

	public synchronized void setState(int s) {
		state = s;
		flags |= 1;
		if (this.state == 6)
			AppConfig.defaultConfig.play(1);
	}

	
	public synchronized void setEnabled(boolean value) {
		if (enabled != value) {
			enabled = value;
			flags |= 2;
		}
	}

	/**
	 * notifyObservers runs outside the lock so observers can call the synchronized getters.
	 * Afterwards, flags set during notification are replaced by pendingFlags, and the one-shot
	 * page fields are cleared.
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
	 * Pausing moves states 0, 1 and 4 to 7 into 2; resuming moves 2 and 3 to 4. Each move plays a
	 * tone and sets flag 1.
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
	 * Strings and records are compared by reference, so an equal but new object still sets flag 8.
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
			if (v != coverImage) {
				coverImage = v;
				flags |= 8;
			}
			int value = s.getIndexOffset();
			if (value != codeValue) {
				codeValue = value;
				flags |= 8;
			}
		}
		if (stateVal != 0 && stateVal != 6
				&& stateVal != 9 && stateVal != 1) {
			int value = s.getGuidanceCode();
			if (value != countA) {
				countA = value;
				flags |= 8;
			}
			value = s.getTurnDistance();
			if (value != countB) {
				countB = value;
				flags |= 8;
			}
			value = s.getTurnAngle();
			if (value != countC) {
				countC = value;
				flags |= 8;
			}
			value = s.getTurnIcon();
			if (value != countD) {
				countD = value;
				flags |= 8;
			}
		}
		if ((stateVal == 1 || stateVal == 10
				|| stateVal == 2 || stateVal == 9
				|| stateVal == 6)) {
			int v = s.getInputValue();
			if (v != yearValue) {
				yearValue = v;
				flags |= 8;
			}
			v = s.getLineDistance();
			if (v != volumeValue) {
				volumeValue = v;
				flags |= 8;
			}
			v = s.getTargetX();
			if (v != issueValue) {
				issueValue = v;
				flags |= 8;
			}
			v = s.getTargetY();
			if (v != extraValue) {
				extraValue = v;
				flags |= 8;
			}
			SatelliteRecord i = s.getLastStop();
			// In states 1, 2, 6, 9 and 10 this overwrites the coverImage taken from getTarget
			// above.
			if (i != coverImage) {
				coverImage = i;
				flags |= 8;
			}
		}
		if (stateVal != 0) {
			int t = s.getOffsetValue();
			if (t != scoreValue) {
				scoreValue = t;
				flags |= 8;
			}
			t = s.getRemainingDistance();
			if (t != ratingValue) {
				ratingValue = t;
				flags |= 8;
			}
			// Rounds up to whole units of 60: 0 gives 0, 60 gives 1, 61 gives 2.
			t = (s.getHeading() + 59) / 60;
			if (t != durationValue) {
				durationValue = t;
				flags |= 8;
			}
			t = s.getSegmentIndex();
			if (t != flagValue) {
				flagValue = t;
				flags |= 8;
			}
		}
	}

	/**
	 * Appends event bytes. If they would not fit, earlier bytes are dropped and writing restarts
	 * at 0, capped at the buffer length. Example: 5 pending plus 4 new leaves 4.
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
	 * A negative index clears without notifying. A new non-negative index sets state 6, flag 1 and
	 * plays tone 1.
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
	 * Repeating the last selected page does nothing.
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

	
	public int getLastIndex() {
		return lastIndex;
	}

	
	public int getTotalPages() {
		return totalPages;
	}

	
	public String getLabelText() {
		return label;
	}

	
	public int getStartFlag() {
		return startFlag;
	}

	
	public CoverageArea getSecondaryData() {
		return secondaryData;
	}

	
	public CoverageArea getPrimaryData() {
		return primaryData;
	}

	
	public int getRequestMode() {
		return mode;
	}

	
	public int getTargetWidth() {
		return width;
	}

	
	public String getRequestName() {
		return name;
	}

	
	public short getShortValue() {
		return shortValue;
	}

	

	public synchronized void applyMeta(final Corridor r) {
		if (r != null) {
			String v = r.getLabel();
			if (description != v) {
				description = v;
				flags |= 0x10;
			}
			CoverageArea v3 = r.getDestination();
			if (thumbnail != v3) {
				thumbnail = v3;
				flags |= 0x10;
			}
			v3 = r.getStart();
			if (banner != v3) {
				banner = v3;
				flags |= 0x10;
			}
			int v2 = r.getDistance();
			if (sequenceValue != v2) {
				sequenceValue = v2;
				flags |= 0x10;
			}
			// Same round-up to units of 60 as in applyInfo.
			v2 = (r.getDuration() + 59) / 60;
			if (lengthValue != v2) {
				lengthValue = v2;
				flags |= 0x10;
			}
		}
	}

	/**
	 * Unlike reset, this keeps the worker; it marks guidance (8) and buffer (0x40) changes.
	 */
	public synchronized void reset2() {
		pageArray = null;
		altPageArray = null;
		phase = 0;
		titleText = null;
		subtitleText = null;
		countA = 0;
		countB = 0;
		extraValue = 0;
		issueValue = 0;
		flagValue = 0;
		coverImage = null;
		codeValue = 0;
		flags |= 8;
		bufferLength = 0;
		flags |= 0x40;
	}

	
	public void notifyObservers(Object arg) {
		super.notifyObservers(arg);
	}
}
