package unnamed;

/**
 * Component to choose one item from a list. Popup options.
 */
public class SelectorBox extends Component implements ResultCallback
{
	/**
	 * Must contain at least one item, since the constructor reads items[0].
	 */
	private String[] items;
	private int selectedIndex = 0;
	private volatile boolean active = false;
	private MultiLineLabel titleLabel = null;
	private MultiLineLabel valueLabel = null;
    private OptionBox dialog = null;
    /**
     * Cleared by invalidateLayout so the labels are sized again on the next paint.
     */
    private volatile boolean layoutDone = false;
	
    public SelectorBox(String label, String[] items) {
        super();
        
        this.items = items;
        this.titleLabel = new MultiLineLabel(label,FontStyles.largeFont,1);
        this.valueLabel = new MultiLineLabel(this.items[selectedIndex],FontStyles.mediumFont,1);
        this.dialog = new OptionBox();
        this.dialog.setListener(this);
    }
    
    public void paint(Painter g) {
    	if (active) {
	        valueLabel.setColors(ThemeColors.getBgColor2(),-1,ThemeColors.getFgColor2(),-1);
	        titleLabel.setColors(ThemeColors.getBgColor2(),-1,ThemeColors.getMainBgColor(),-1);
    	} else { // not active, draw passive
	        // inv. if this item does not have selection
	        if (focused) {
		        valueLabel.setColors(ThemeColors.getFgColor1(),-1,ThemeColors.getBgColor1(),-1);
	        } else {
		        valueLabel.setColors(ThemeColors.getBgColor2(),-1,ThemeColors.getFgColor2(),-1);
	        }
	        titleLabel.setColors(ThemeColors.getMainFgColor(),-1,ThemeColors.getMainBgColor(),-1);
	    }

    	// draw sub-elements
    	int width = getWidth();
    	int height = getHeight();

        // explicitely clip
    	g.setClip(0,0,width,height);
    	
    	// (re)layout elements
    	if (!layoutDone) {
        	// Title is indented 4 pixels and the value 20 more, each with 1 pixel spare for the
        	// border line.
        	titleLabel.setSize(width - 4 - 1, titleLabel.getHeight());
        	valueLabel.setSize(width - 20 - 1, valueLabel.getHeight());
        	layoutDone = true;
    	}
    	
    	// paint title/value
    	g.translate(4,4);
    	titleLabel.paint(g);
    	g.translate(20,titleLabel.getHeight());
        valueLabel.paint(g);
     	// Undoes both translations: x by 4+20 and y by 4 plus the title height.
     	g.translate(-24,-(4+titleLabel.getHeight()));
     	
     	// paint border of this element
     	g.setColor(ThemeColors.getMainFgColor());
     	// Only the left and bottom edges are drawn.
     	g.drawLine(0,0,0,height-1);
     	g.drawLine(0,height-1,width-1,height-1);
    }
    
    public int getPreferredWidth() {
    	return 230; 
    }
    
    public int getPreferredHeight() {
    	return 60;
    }
    
    /**
     * cycle to selection of item to index i, without changing 
     * the selection highlighted
     * @param i -1 goes back, +1 goes forward
     */
    public void cycleSelection(int i) {
        // Adding items.length keeps the result non-negative for -1, e.g. with 3 items (0 - 1 + 3)
        // % 3 = 2.
        selectedIndex = (selectedIndex+i+items.length) % items.length;
        valueLabel.setText(items[selectedIndex]);
        repaint();
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    public void selectIndex(int index) {
        setSelectedIndex(index);
        repaint();
    }
    
    public void setSelectedIndex(int selectedIndex) {
        // Indices that are negative or too large, or equal to the current one, are ignored.
        if (this.selectedIndex != selectedIndex && selectedIndex >= 0 && selectedIndex<items.length)
            this.selectedIndex = selectedIndex;
        else
            return;
        valueLabel.setText(items[this.selectedIndex]);
    }
    
    /**
     * Activates the component.
     */
    public synchronized void activate() {
    	active = true;
    	repaint();
    }
    
    /**
     * Deactivates the component.
     */
    public synchronized void deactivate() {
    	active = false;
    	repaint();
    }

    /**
     * Does not allow selection in active state.
     */
    public boolean setFocused(boolean value) {
    	// An active selector refuses focus changes, so focus cannot move away while it is active.
    	if (active) return false;
    	return super.setFocused(value);
    }
    
    public void handleEvent(PointerListener controller,int event, int keyCode) {
        // Events carrying modifier 0x200 or 0x400 together with bit 1 are passed to the controller
        // instead of changing the selection.
        if ((event & 0x201)==513 ||
            (event & 0x401)==1025) {
            
        	// pass navigation on to the controller
        	controller.onUnhandledEvent(this,event,keyCode);
        
        } else {
            // some selection keys which will cycle the active selection directly
            if ((event & 0x81) == 129) {
                // Events with modifier 0x80 select the previous item and those with 0x100 the
                // next, wrapping around; the listener is told each time.
                cycleSelection(-1);
                fireEvent(selectedIndex,items[selectedIndex]);
            } else if ((event & 0x101) == 257) {
                cycleSelection(+1);
                fireEvent(selectedIndex,items[selectedIndex]);
            } else if ((event & 0x801) == 2049) {
                // Events with modifier 0x800 open the option dialog at the current index.
                dialog.setOptions(titleLabel.getText(),items,selectedIndex);
            }
        }
    }

    public void invalidateLayout() {
    	layoutDone = false;
    	super.invalidateLayout();
    }

    public void onCommandEvent(Component source, int event, Object param) {
    	if (source == dialog) {
    		// -1 means the dialog was cancelled; then nothing changes and no one is notified.
    		if (event != -1) {
	            if (this.selectedIndex != event) {
	                this.selectedIndex = event;
	                valueLabel.setText((String)param);
	                fireEvent(selectedIndex,param);
	            }
    		}
    	}
    }
}
