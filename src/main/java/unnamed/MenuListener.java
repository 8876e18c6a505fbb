package unnamed;

/**
 * Callbacks for menu routing, selection, scrolling, focus, closing and visibility.
 */
public interface MenuListener {
	
	void onRouteChanged(ServiceResponse dto);
	
	void onSelect(int index);
	
	void onScroll(int index);
	
	void onFocus(int index);
	
	void onClose();
	
	void onToggle(boolean visible);

}
