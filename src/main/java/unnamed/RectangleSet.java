package unnamed;

/**
 * Set of rectangles clipped to the screen bounds. Updates are thread-safe, so items can be added from different threads.
 */
public final class RectangleSet {
	
	private Rectangle root;
	private int capacity;
	private Rectangle[] items;
	
	private int count;
	
	public RectangleSet(int screenWidth, int screenHeight) {
		super();
		root = new Rectangle(0, 0, screenWidth, screenHeight);
		reset();
	}
	
	/**
	 * Clips to the screen, drops items already covered by an entry, and replaces the first entry
	 * the new item fully covers.
	 */
	public synchronized void add(Rectangle item) {
		
		if (root.intersects(item) == false) return; // not on screen, don't store
		
		item = root.intersection(item); // intersect with root to ensure no coordinates outside of screen bounds are stored

		Rectangle current;
		
		for (int i = 0; i < count; i++) {
			
			current = items[i];
			
			// item already stored in list when it is fully contained in an existing entry?
			if (current.contains(item)) return;
			
			// does this item contain an already used one?
			if (item.contains(current)) {
				items[i] = item;
				return;
			}
			
		}
		
		if (count == capacity) grow();
		
		items[count++] = item;
		
	}
	
	/**
	 * Drops all entries and starts again with room for 16.
	 */
	public synchronized void reset() {
        // creates an array with room for 16 rectangles
        this.capacity = 16;
        count = 0;
        items = new Rectangle[capacity];
	}

	/**
	 * True on any overlap with a stored rectangle, not only on full containment.
	 */
	public synchronized boolean intersects(Rectangle screenRect) {
		for (int i = 0; i < count; i++) {
			if (items[i].intersects(screenRect)) return true;
		}
		return false;
	}
	
    /**
	 * Called by add() when the array is full; the capacity grows by 16 entries.
	 */
    private void grow() {
        
		Rectangle[] temp;

    	// on resize increase capacity by 16, so we don't have to realloc each time a new entry is inserted
    	
		capacity += 16;
		temp = new Rectangle[this.capacity];
		// Only the count used entries are copied: 16 full slots grow to 32 with 16 copied.
		System.arraycopy(items, 0, temp, 0, count);
		items = temp;
        
    }

}
