package unnamed;

/**
 * Callbacks for opening, key down, up and press, reset and dismiss.
 */
public interface NavigationListener {

	void onOpen();
	
	void onKeyRepeat(int key);
	
	void onKeyUp(int key);
	
	void onKeyPress(int key);
	
	void onReset();
	
	void onDismiss();

}
