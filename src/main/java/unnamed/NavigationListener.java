package unnamed;

/**
 * Callbacks for hiding, key repeat, release and press, painting and showing.
 */
public interface NavigationListener {

	void onHide();
	
	void onKeyRepeat(int key);
	
	void onKeyUp(int key);
	
	void onKeyPress(int key);
	
	void onPaint();
	
	void onShow();

}
