package unnamed;

/**
 * Lazily creates and holds the shared display asset.
 */
public class SharedFactory extends DisplayFactory {
	/**
	 * Created on the first getInstance() call and shared by all later callers.
	 */
	private static ResponseHandler instance = null;
	
	public static final synchronized ResponseHandler getInstance() {
		if (instance == null) {
			instance = createBluetoothScanner();
		}
		
		return instance;
	}
}
