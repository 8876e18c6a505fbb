package unnamed;

/**
 * Keeps the display light as the "Beleuchtung" setting asks: mode 1 keeps it on, mode 2 lights
 * it on a key press or a voice prompt and turns it off when the timer runs out, mode 4 leaves it
 * to the device. Subclasses drive the light of their device.
 */
public abstract class BacklightController extends NoOpListener implements TimeoutListener {

	/**
	 * Integer.MIN_VALUE means no backlight timer is scheduled.
	 */
	protected int backlightTimerId = Integer.MIN_VALUE;

	private int mode = 4;

	public static BacklightController getInstance() {
		return HandlerHolder.handler;
	}

	public int getLevel() {
		return 100;
	}

	/**
	 * Modes outside getModeMask() are ignored.
	 */
	public synchronized void setMode(int newMode) {
		// Setting the current mode again neither releases nor refreshes the light.
		if ((newMode & getModeMask()) == 0 || newMode == mode) {
			return;
		}
		mode = newMode;
		if (mode == 4) {
			releaseBacklight();
		} else {
			refreshBacklight(getLevel());
		}
	}

	public synchronized void acquireBacklight() {
		if (mode != 4) {
			refreshBacklight(getLevel());
		}
	}

	public synchronized void releaseBacklight() {
		if (backlightTimerId != Integer.MIN_VALUE) {
			TimeoutScheduler.cancel(backlightTimerId);
			backlightTimerId = Integer.MIN_VALUE;
		}
	}

	public void onKeyPress(int key) {
		acquireBacklight();
	}

	/**
	 * Only the current timer counts; a stale or cancelled id is ignored. Mode 1 restarts light and
	 * timer, mode 2 turns the light off.
	 */
	public synchronized void onTimeout(int id) {
		if (id != backlightTimerId) {
			return;
		}
		backlightTimerId = Integer.MIN_VALUE;
		if (mode == 1) {
			refreshBacklight(getLevel());
		} else if (mode == 2) {
			onModeInactive();
		}
	}

	public abstract int getModeMask();

	public abstract void onModeActive();

	public abstract void onModeInactive();

	public abstract void refreshBacklight(int maxLevel);
}
