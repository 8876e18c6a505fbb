package unnamed;

/**
 * An abstract base class for interaction managers that work on the user
 * settings.
 */
public abstract class SettingsBase extends InteractionManager {
	/**
	 * the persistent flag
	 */
	private volatile boolean persistent;
	
	/**
	 * the settings object
	 */
	private volatile SettingsData cachedSettings;
	
	public SettingsBase() {
		persistent = false;
		cachedSettings = null;
	}
	
	/**
	 * Set the flag the settings object is created with. Changing the flag
	 * drops the cached settings.
	 * @param persist the new flag value
	 */
	public synchronized final void setPersistent(boolean persist) {
		// Changing the flag drops the cached settings, so the next getSettings creates a new
		// object with the new flag.
		if (persistent != persist) cachedSettings = null;
		
		persistent = persist;
	}
	
	/**
	 * The user settings, created with the flag set by
	 * {@link #setPersistent(boolean)}
	 */
	public synchronized final SettingsData getSettings() {
		if (cachedSettings == null) {
			cachedSettings = new SettingsData(persistent);
		}
		return cachedSettings;
	}	
	
	/**
	 * Complete the interaction. If the result is 1, the settings are saved
	 * before the result is passed on.
	 *
	 * @param rslt
	 *            the result to return.
	 * @param val
	 *            the value to return.
	 */
	public void complete(int rslt, Object val) {	
		if (rslt == 1) {
			// A failure to save is logged and swallowed, so the result is still passed on even if
			// saving fails.
			try {
				getSettings().save();
			} catch (Throwable e) {
				AppConfig.defaultConfig.log(
					"Uncaught Throwable on OptionsWrapper's notifyObservers()"); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
		super.complete(rslt, val);
	}	
	
	/**
	 * Lookup the byte in the given array and return which index has the given 
	 * byte
	 * @param list array to look into
	 * @param value value to search
	 * @return index of the given value, if found, 0 otherwise
	 */
	public int indexOf(byte[]  list, byte value) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) return i;
		}
		// Not-found and a match at index 0 give the same result.
		return 0;
	}	
}
