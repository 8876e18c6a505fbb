package unnamed;

import java.util.Vector;

/**
 * Navigation listeners notified about the events of the
 * DisplayManager's canvas. All methods are synchronized, so
 * listeners can be added while events are sent.
 */
public final class ListenerList
{
	/**
	 * Stays null until the first listener is added; every notify method returns early while it is
	 * null.
	 */
	private Vector listeners;
	private final DisplayManager owner;
	
	private ListenerList(DisplayManager owner) {
		this.owner = owner;
		this.listeners = null;
	}


	/**
	 * register listener to be notified about navigation events.
	 * @param nl Listener to be added.
	 */
	public synchronized void addListener(NavigationListener nl) {
		if (listeners == null) {
			// Starts with room for 5 listeners and grows by 5 at a time.
			listeners = new Vector(5,5);
		}
		// Duplicates are ignored, so a listener is notified at most once per event.
		if (listeners.contains(nl)==false) {
			listeners.addElement(nl);
		}
	}
	

	/**
	 * Hide events reach listeners as onHide, and show events as onShow, as the mapping below
	 * shows.
	 */
	public synchronized void notifyHide() {
		if (listeners == null) return;
		
		int len = listeners.size();
		for (int i = 0; i < len; i++) {
			((NavigationListener)listeners.elementAt(i)).onHide();
		}
	}

	public synchronized void notifyKeyPressed(int keyCode) {
		if (listeners == null) return;
		
		int len = listeners.size();
		for (int i = 0; i < len; i++) {
			((NavigationListener)listeners.elementAt(i)).onKeyPress(keyCode);
		}
	}

	public synchronized void notifyKeyReleased(int k) {
		if (listeners == null) return;

		int len = listeners.size();
		for (int i = 0; i < len; i++) {
			((NavigationListener)listeners.elementAt(i)).onKeyUp(k);
		}
	}

	
	public synchronized void notifyKeyRepeated(int k) {
		if (listeners == null) return;
		
		int len = listeners.size();
		for (int i = 0; i < len; i++) {
			((NavigationListener)listeners.elementAt(i)).onKeyRepeat(k);
		}
	}
	

	public synchronized void notifyPaint() {
		if (listeners == null) return;
		
		int len = listeners.size();
		for (int i = 0; i < len; i++) {
			((NavigationListener)listeners.elementAt(i)).onPaint();
		}
	}

	
	public synchronized void notifyShow() {
		if (listeners == null) return;
		
		int len = listeners.size();
		for (int i = 0; i < len; i++) {
			((NavigationListener)listeners.elementAt(i)).onShow();
		}
	}

	/**
	 * The second argument only selects this public constructor; its value is ignored.
	 */
	public ListenerList(DisplayManager owner, ListenerListArgs unused) {
		this(owner);
	}
}
