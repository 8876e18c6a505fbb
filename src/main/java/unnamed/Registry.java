/*
 * Gives one shared BinaryRecordStore, opened lazily with double-checked locking on a volatile
 * field and a private lock.
 */
package unnamed;

public final class Registry extends NavigateStore {
	
	private static final Object lock;
	
	static {
		lock = new Object();
	}
	
	private static volatile BinaryRecordStore instance;
	
	private Registry() {
	}
	
	public static final BinaryRecordStore getInstance() {
		if(instance == null) {
			synchronized(lock) {
				if(instance == null) {
					instance = openStore();
				}
			}
		}
		return instance;
	}

}
