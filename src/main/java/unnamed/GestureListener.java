package unnamed;

public interface GestureListener {
	
	/**
	 * Takes the Sample to bind to; detach takes one to release.
	 */
	public void attach(Sample manager);
	public void detach(Sample manager);
	public HistoryEntry[] getSlots();
	public void setListener(ResultHandler2 listener);
	
}
