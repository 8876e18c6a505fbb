package unnamed;

public interface GestureListener {
	
	/**
	 * Takes the Sample to bind to; update takes the next one.
	 */
	public void reset(Sample sample);
	public void update(Sample sample);
	public HistoryEntry[] getEvents();
	public void setListener(Observer listener);
	
}
