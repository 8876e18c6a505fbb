package unnamed;

// this class keeps a list of events and reuses slots freed by removals
public final class SparseQueue {

    // List pointer
    private TimeoutEvent[] events = new TimeoutEvent[10];
    // Size of list
    private int listSize = 0;
    // next size to grow to
    private int growTo = 10;

    public SparseQueue() {
    }

    // adds an event to the queue....does not delete existing ones or overwrites em
    // - if possible will reuse old slots (and compact sometimes)
    public synchronized void add(TimeoutEvent tc) {

        // Nulls left by removals are refilled first, so slot order says nothing about insertion
        // order.
        int slotfree = findFreeSlot();

        if (slotfree == -1) {
            // no free slot found...add to end
            append(tc);
        } else {
            // use free slot
            events[slotfree] = tc;
        }
    }

    // find the slot that we can use
    private synchronized int findFreeSlot() {
        // find free slot to put event....
        int slotfree = -1;
        // Only slots below listSize are searched; slots beyond it are never reused here.
        for (int i = 0; i < listSize; i++) {
            if (events[i] == null) {
                slotfree = i;
                break;
            }
        }
        return slotfree;

    }

    // find index of the smallest event
    private synchronized int findSmallest() {
        int indexSmallest = -1;
        TimeoutEvent smallest = null;
        for (int i = 0; i < listSize; i++) {
            if (events[i] == null) {
                continue;
            }

            // The first of several equal events wins because the test is strictly greater.
            if (smallest == null || smallest.compareTo(events[i]) > 0) {
                indexSmallest = i;
                smallest = events[i];
            }
        }
        return indexSmallest;
    }

    // append to end of list - check for possible reallocs or compactings....
    private synchronized void append(TimeoutEvent tc) {

        // At capacity, compacting is tried first and the array grows by 10 only when that frees
        // nothing.
        if (listSize == growTo) {
            // grow only if compacting freed nothing
            if (!compact()) {

                // extend list
                growTo += 10;
                TimeoutEvent[] npoi = new TimeoutEvent[growTo];
                System.arraycopy(events, 0, npoi, 0, listSize);
                events = npoi;
            }
        }
        // adds the timeevent to the end.....
        events[listSize++] = tc;

    }

    // removes and returns the smallest event; its slot is set to null and becomes free
    public synchronized TimeoutEvent removeSmallest() {
        TimeoutEvent smallest = null;
        if (listSize == 0) {
            return null;
        }
        // now go for its long way
        int index = findSmallest();
        if (index > -1) {
            // mark free
            smallest = events[index];
            // The slot becomes null but listSize stays the same, so removals leave holes until
            // compact runs.
            events[index] = null;
        }
        return smallest;
    }

    // this will get the smallest event - note: Not removing it.
    // returns null of no event in queue...
    public synchronized TimeoutEvent peekSmallest() {
        TimeoutEvent smallest = null;
        if (listSize == 0) {
            return null;
        }
        // now go for its long way
        int index = findSmallest();
        if (index > -1) {
            smallest = events[index];
        }
        return smallest;
    }

    // by generated id
    public synchronized TimeoutEvent removeById(int id) {
        TimeoutEvent removed = null;
        for (int i = 0; i < listSize; i++) {
            if (events[i] != null) {
                // Events are matched on getId().
                if (events[i].getId() == id) {
                    // found
                    removed = events[i];
                    events[i] = null;
                    break;
                }
            }
        }
        return removed;
    }

    // repairs the list
    // returns if it did shrink the list or not :)
    private synchronized boolean compact() {
        int originalSize = listSize;
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                if (events[i] == null) {

                    // Scans backwards for the last live event to move into the hole, shrinking
                    // listSize past each trailing null.
                    for (int z = listSize - 1; z >= i; z--) {
                        if (events[z] != null) {
                            // free found go for this one
                            events[i] = events[z];
                            events[z] = null;
                            listSize--;
                            break;
                        }
                        listSize--;
                    }
                }
            }
            // now clean up the rest....like nulled end

            if (listSize > 0) {
                // Drops trailing nulls but leaves at least one slot, even when that slot is null.
                while (events[listSize - 1] == null && listSize > 1) {
                    listSize--;
                }
            }
        }

        // will only be larger if something happend.
        return listSize < originalSize;

    }
}
