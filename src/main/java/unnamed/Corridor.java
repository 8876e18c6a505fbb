package unnamed;

/**
 * Incremental parser for a paged record stream: the inherited parseState field holds the next
 * parse state (1 header, 2 label, 3 data blocks, 4 page count, 5 page, 0 done) and process() runs
 * one state per call.
 */
public class Corridor extends PacketBase {
	
	
	private BitReader reader; // reader providing the bit stream

	private RecordHeader extension; // optional header passed to each parsed page
	private int duration;
	private int distance;
	private String label;
	private CoverageArea start;
	private int mode;
	private CoverageArea destination;
		
	private int pageCount; // number of pages
	private int currentIndex; // index of the current page
	private TileMap[] pages;
	
	private int selectedIndex;
	private int previousIndex;
	

	private Observable notifier;
	private boolean consumed; // set once consumeReadyFlag() has been called
	private int savedPosition; // save bit stream position for resume runs

	private boolean loaded;
	private long routeId;
	
	public Corridor(BitReader reader, int offset) {
		super ((short) 5, (short) 36, true);
		this.reader = reader;
		// Start at state 1 (header); a savedPosition of -1 means process() does not seek before
		// parsing.
		parseState = 1;
		byteSource = reader.getByteSource();
		notifier = new Observable();
		selectedIndex = 0;
		previousIndex = -1;
		savedPosition = -1;
	}

	public void release() {
		
		notifier.clearObservers();
		notifier = null;
		
		if (reader != null) {
			reader.close();
			reader = null;
		}
		
		extension = null;
		label = null;
		
		if (start != null) {
			start.clearStrings();
			start = null;
		}
		
		if (destination != null) {
			destination.clearStrings();
			destination = null;
		}
				
		if (pages != null) {
			for (int i = 0; i < pages.length; i++) {
				if (pages[i] != null) {
					pages[i].release();
					pages[i] = null;
				}
			}
			pages = null;
		}
		
		// Set to -1 so the selected and previous page getters return null after release.
		selectedIndex = -1;
		previousIndex = -1;
	}
	
	public void setLoaded() {
		loaded = true;
	}
	
	/**
	 * Page 0 appends the bytes directly and selects it as both current and previous; other indices
	 * are a no-op, a swap, or a full load.
	 */
	public boolean writeChunk(byte[] buffer, int length, int pageIndex, int extra) {
		
		if (pageIndex == 0) {
			reader.writeBytesAt(buffer, length, pageIndex);
			selectedIndex = 0;
			previousIndex = selectedIndex;
			return true;

		}

		// asking for the currently selected page? then do nothing.
		if (pageIndex == selectedIndex) return true;
		
		// asking for the most recently selected page? swap them (fast, no need to reload)
		if (pageIndex == previousIndex) {
			// Swapping keeps both pages loaded, so switching back and forth between two pages
			// never reparses.
			int temp = previousIndex;
			previousIndex = selectedIndex; // save last selection
			selectedIndex = temp;
			return true;
		}
		
		return loadPage(buffer, length, pageIndex);
		
	}
	
	/**
	 * Acts only for an in-range page that is not loaded yet, and always returns true. Before
	 * loading, it frees the previous page and skips its bytes in the reader.
	 */
	public boolean loadPage(byte[] buffer, int length, int pageIndex) {
		
		if (pageIndex >= 0 && pageIndex < pageCount && pages[pageIndex] == null) {
			
			if (previousIndex != -1) {
				TileMap page = pages[previousIndex];
				if (page != null) {
					
					reader.releaseChunkAt(page.getPosition());
					page.release();
					pages[previousIndex] = null;
				}
			}
				
			previousIndex = selectedIndex; // save last selection
			selectedIndex = pageIndex; // save current selection
			
			// skip ahead in 128 bit steps until the end of the stream is reached
			
			boolean eof = false;
			
			// Ends only when skipBits throws, so the new bytes are always appended after the end
			// of the stream.
			for (; eof == false; ) {
				try {
					reader.skipBits(128);
				} catch (ParseException pe) {
					eof = true;
				}
			}
				
			reader.writeBytes(buffer, length);
			// set up page parsing
			currentIndex = pageIndex - 1; // will be incremented upon page parse
			savedPosition = reader.bitPosition();
			// State 5 makes the next process() parse a single page from savedPosition.
			parseState = 5; // PARSE_PAGE
			
		}
		return true;
		
	}
	
	/**
	 * Only marks the notifier as changed; observers hear of it on the next notifyObservers call.
	 */
	public void setIndex(int index) {
		if (index >= 0 && index < pageCount) {
			if (index != currentIndex) {
				currentIndex = index;
				notifier.setChanged();
			}
		}
	}
	
	public int continueDecoding() throws DecodeException {
		// Pins the seek in process() to the current position rather than an older saved one.
		savedPosition = reader.bitPosition();
		return process();
	}
	
	public int process() throws DecodeException {
		
		int result = parseState;  
		
		// reset stream position if set
		try {
			if (savedPosition >= 0) reader.seekToBit(savedPosition);
		} catch (ParseException pe) {
			// A failed seek is rethrown as a DecodeException, so the state and saved position stay
			// unchanged.
			throw new DecodeException(-2147483644);
		}
		
		
		
		switch(result) {
			
			case 1: 		result = parseHeader();
							break;
			case 2: 		result = parseLabel();
							break;
			case 3: 		result = parseDataBlocks();
							break;
			case 4: 		result = parsePageCount();
							break;
			case 5: 		result = parsePage(); 
							break;
		}
		
		
		// store next parser routine
		parseState = result;
		
		// store stream position (if not reading a page at the moment, return like new, so
		// reset pointer)
		if (parseState == 0) savedPosition = -1;
		else savedPosition = reader.bitPosition();
		return result;
		
	}
	
	public TileMap getCurrentPage() {
		// currentIndex is -1 from the page count until the first page is parsed.
		if (loaded && pages != null && currentIndex != -1) {
			return pages[currentIndex];
		} else {
			return null;
		}
	}
	
	public TileMap getPage(int pageIndex) {
		if (loaded && pages != null && pageIndex >= 0 && pageIndex < pageCount) {
			return pages[pageIndex];
		} else {
			return null;
		}
	}
	
	public TileMap getSelectedPage() {
		if (loaded && pages != null && selectedIndex >= 0 && selectedIndex < pageCount) {
			return pages[selectedIndex];
		} else {
			return null;
		}
	}
	
	public TileMap getPreviousPage() {
		if (loaded && pages != null && previousIndex >= 0 && previousIndex < pageCount) {
			return pages[previousIndex];
		} else {
			return null;
		}
	}

	/**
	 * Searches the current page first, then every loaded page in index order, returning the first
	 * match or null.
	 */
	public SatelliteRecord findPageEntry(int id) {
		
		SatelliteRecord point = null;
		if (pages == null || currentIndex == -1) return point;
		
		// is current page set?
		TileMap currentMap = pages[currentIndex];
		if (currentMap != null) {
			point = currentMap.getItem(id);
		}
		
		if (point == null) {
			for (int i = 0; i < pages.length; i++) {
				TileMap page = pages[i];
				if (page != null) {
					point = page.getItem(id);
					if (point != null) return point;
				}
			}
		}
		return point;
		
	}
		
	public String getLabel() {return label;}
	public CoverageArea getDestination() {return destination;}
	public CoverageArea getStart() {return start;}
	public boolean hasAlternateMode() {return mode != 1;}
	public int getDistance() {return distance;}
	public int getDuration() {return duration;}
	public int getPageCount() {return pageCount;}
	public long getRouteId() {return routeId;}
	
	public String readTextAt(int position) {
		String text = null;
		try {
			reader.seekToBit(position);
			text = Codec.readText(reader);
		} catch (ParseException pe) {}
		return text;
	}
	
	/**
	 * Only positive bit offsets are read; any parse failure also yields null.
	 */
	public String readDisplayNameAt(int position) {
		String text = null;
		if (position > 0) {
			try {
				reader.seekToBit(position);
				text = Codec.readDisplayName(reader);
			} catch (ParseException pe) {}
		}
		return text;
	}
	
	/**
	 * Returns false on the first call and true on every later call.
	 */
	public boolean consumeReadyFlag() {
		boolean wasConsumed = consumed;
		consumed = true;
		return wasConsumed;
	}
	
	
	// parsing routines

	private int parseHeader() throws DecodeException {
		
		int result = 1; // remain in state
		
		// header: flag bit, optional 276 bit extension, 32 bit route id and two 10 bit values
		
		try {
			
			reader.markPosition();
			
			boolean hasEx = reader.readBoolean();
			// 329 bits with the extension, 53 without; nothing is consumed until all of them are
			// available.
			int required = 1 + (hasEx ? 276 : 0) + 32 + 10 + 10;
			
			if (reader.hasBitsAvailable(required)) {
				
				if (hasEx) {
					extension = new RecordHeader(reader);
				} else {
					extension = null;
				}
				
				routeId = reader.readBits(32);
				duration = Codec.decodeDuration((int) reader.readBits(10));
				distance = Codec.decodeDistance((int) reader.readBits(10));
				
				ready = true;
				
				// Each parser falls through to the next one on success, so one process() can get
				// through several states.
				result = parseLabel(); // switch state
			} else {
				reader.restorePosition(); // the flag bit is read again on the next step
			}
			
		} catch (ParseException pe) {
			extension = null;
			handleError(pe);
		}
		
		return result;
		
	}

	
	private int parseLabel() throws DecodeException {
		
		int result = 2;
		
		try {
			
			reader.markPosition();
			
			if (reader.readBits(1) == 0) {
				label = Codec.readText(reader);
			} else {
				
				// concatenate strings divided by ':'
				
				StringBuffer parts = new StringBuffer(256);
				// 8-bit part count, each part preceded by a 1 bit. Parts "a","b","c" give "a:b:c";
				// a null part adds neither text nor separator.
				for (int count = (int) reader.readBits(8); count > 0; count--) {
					if (reader.readBits(1) == 0) throw new DecodeException(-2147483640);
					String part = Codec.readText(reader);
					if (part != null) {
						if (part.charAt(0) == '|') {
						}
						parts.append(part);
						if (count > 1) parts.append(':');
					}
				}
				label = parts.toString();
			}
			
			ready = true;
			
			result = parseDataBlocks(); // switch state
			
		} catch (ParseException pe) {
			label = null;
			handleError(pe);
		}
		
		return result;
	}
	
	
	private int parseDataBlocks() throws DecodeException {
		
		int result = 3;
		
		try {
			
			reader.markPosition();
			
			reader.readBits(3); // skip 3 bits
			
      		start = null;
      		if (reader.readBoolean()) start = CoverageArea.fromStream(reader);
     	
      		// 3-bit value (0..7); hasAlternateMode() is true for anything but 1.
      		mode = (int) reader.readBits(3);
      		
      		destination = null;
      		if (reader.readBoolean()) destination = CoverageArea.fromStream(reader);
      	      			
      		// Both trailing flag bits must be 0.
      		if (reader.readBoolean()) throw new DecodeException(-2147483632);
      		if (reader.readBoolean()) throw new DecodeException(-2147483616);
      			      		
      		ready = true;
			
			result = parsePageCount(); // switch state
			
		} catch (ParseException pe) {

			if (start != null) {
				start.clearStrings();
				start = null;
			}

			if (destination != null) {
				destination.clearStrings();
				destination = null;
			}
			
			handleError(pe);
		}
		
		return result;
	}
	
	
	/**
	 * Unlike the other states there is no mark to rewind to, so any parse error here throws
	 * instead of retrying.
	 */
	private int parsePageCount() throws DecodeException {
		
		int result = 4; // remain in state
		
		try {
			
			if (reader.readBoolean()) throw new DecodeException(-2147483136);
			
			// 8 bits, so 0..255 pages; with zero pages parsing ends right here.
			pageCount = (int) reader.readBits(8);
			ready = true;
			
			currentIndex = -1;
			pages = new TileMap[pageCount];
			
			result = pageCount > 0 ? 5 : 0;
			
		} catch (ParseException pe) {
			pages = null;
			throw new DecodeException(-2147483136);
		}

		return result;
	}
	
	// the actual TileMap packet parsing

	private int parsePage() throws DecodeException {
		
		int result = 5; // remain in state
		
		try {
			
			reader.markPosition();
			
			// 32-bit size of the page; the page is parsed only once that many bits are available.
			int skipSize = (int) reader.readBits(32);
			
			if (skipSize == 0) {
				throw new DecodeException(-2147483584);
			} else if (reader.hasBitsAvailable(skipSize) == false) {
				
				AppConfig.defaultConfig.log("PARSER: not enough bits available: " + skipSize);
				
				throw new DecodeException(128);
				
			} else {
				
				// parse one page
				TileMap page = new TileMap(extension, reader);
				pages[currentIndex + 1] = page;
				ready = true;
				currentIndex++;
				
				// and notify attached listeners!
				notifier.setChanged();
				notifier.notifyObservers(this);
				// One page per load; state 0 also clears savedPosition in process().
				result = 0;
				
			}
			
		} catch (ParseException pe) {
			handleError(pe);
		}
		
		return result;
	}
	
	
	/**
	 * Non-flagged errors rewind to the mark, so the state is retried on the next process() once more
	 * data arrives.
	 */
	private void handleError(ParseException pe) throws DecodeException {

		// rethrow flagged decode errors, otherwise rewind to the marked position
		if (pe instanceof DecodeException) {
			DecodeException de = (DecodeException) pe;
			if (de.isFlagged()) throw new DecodeException(de.getCode());
		}

		reader.restorePosition();
		
	}
	
	
	// event handling
	
	public void addListener(Observer listener) {
		notifier.addObserver(listener);
	}
	
	public void removeListener(Observer listener) {
		if (notifier != null) notifier.removeObserver(listener);
	}

	
}
