package unnamed;

/**
 * Screen whose body is a list of items that has the key focus.
 */
public class NavigationScreen extends BaseScreen {

	private ItemListPanel list = new ItemListPanel();

	public NavigationScreen() {
		// The list is the body and takes the keys, so item navigation goes to it rather than to
		// the soft keys.
		bodyFocused = true;
		// Like ImageList and OptionBox, the list is given the canvas size (the screen cuts it to
		// the content area), so its items take the full width rather than the widest item's.
		list.setSize(240, 320);
	}

	public Component getBody() {
		return list;
	}

	public void addItem(Component item) {
		list.addItem(item);
	}

	public Component getItem(int index) {
		return list.getItem(index);
	}

	// focuses the first item from index on that takes the focus
	public void setIndex(int index) {
		list.selectFromIndex(index);
	}

	// index of the focused item
	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	// removes all items
	public void removeAllItems() {
		list.removeAllItems();
	}

	// shows or hides the focus frame
	public void setShowFocus(boolean showFocus) {
		list.setShowFocus(showFocus);
	}

	/**
	 * Redoes only the list's layout, for use after items change. refresh() invalidates the whole
	 * screen.
	 */
	public void invalidateListLayout() {
		list.invalidateLayout();
	}

	public void refresh() {
		invalidate();
	}
}
