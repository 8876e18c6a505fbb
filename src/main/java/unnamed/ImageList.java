package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A screen that displays a list of Strings, optionally with an image for
 * each entry.
 * 
 */
public class ImageList extends BaseScreen {
	/**
	 * The entries displayed in the list.
	 */
	private String[] entries = null;
	/**
	 * the images of the entries, maybe null
	 */
	private Image[] images = null;
	
	/**
	 * The actual list of displayed entries.
	 */
	private TitledPanel list = null;	
	
	/**
	 * Create the list.
	 */
	public ImageList(String[] aEntries, Image[] anImages) {
		super();
		if (aEntries == null) {
			throw new NullPointerException("aEntries must not be null");
		}
		entries = aEntries;
		
		// now check if one or more images are to be displayed.
		if (anImages != null) {
			// With images, there must be exactly one per entry; a null image array means text
			// only.
			if (anImages.length != aEntries.length) {
				throw new IllegalArgumentException(
						"Size of entries array doesn't match size of " +
						"images array!");
			}
		}
		images = anImages;
		
		list = new TitledPanel(null, (anImages != null));
		for (int i = 0; i < entries.length; i++) {
			list.addItem(
					entries[i],
					(images == null ? null : images[i]));
		}
		// The list size is fixed to the 240 by 320 canvas.
		list.setSize(240, 320);
		list.setDrawBorder(false);
		list.setSelectFirstOnFocus(false);
		list.setListener(this);
		
		bodyFocused = true;
	}	

	/**
	 * Get the currently selected index.
	 * 
	 * @return the index
	 */
	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}
	
	public void onUnhandledEvent(Component source, int event, int keyCode) {
		if (source == list) {
			// An event handed back by the list only moves the focus to it; other sources go to the
			// base handling.
			list.setFocused(true);
		} else super.onUnhandledEvent(source, event, keyCode);
	}
	
	/**
	 * Set the currently selected index.
	 * 
	 * @param aVal
	 *            the index to select
	 */
	public void setSelectedIndex(int aVal) {
		// Selection is done by scrolling the given index to the top of the list.
		list.setTopIndex(aVal);
	}
	
	/**
	 * Allows to get the body panel so it can be differently manipulated - add
	 * and remove additional elements etc.
	 * 
	 * @return the body.
	 */
	public Component getBody() {
		return list;
	}
}
