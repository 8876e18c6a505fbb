/*
 * A focusable component that shows an optional title line above the current choice from a string
 * array, with a small drop-down button drawn to its right. Activating it hands the title, options
 * and current index to a popup. The popup reports a choice back through onCommandEvent, which
 * updates the index and the value label and forwards the event through fireEvent. Paint sizes the
 * labels only on its first run, and invalidateLayout clears that flag so the next paint sizes them
 * again.
 */
package unnamed;

public class OptionSelector extends Component implements ResultCallback {

    private MultiLineLabel titleLabel = null;
    private MultiLineLabel valueLabel = null;
  
    private String[] options = null;
    private int selectedIndex = -1;
    
    /**
     * Popup that reports choices back through onCommandEvent.
     */
    private OptionBox popup = new OptionBox();
    
    /**
     * Sizes are set only on the first layout; invalidateLayout clears this flag to redo them.
     */
    private volatile boolean laidOut = false;
    
    /**
     * Creates a new option selector
     */
    public OptionSelector(String secondaryText, String[] aOptions) {
        
        super();
                
        // An empty array passes this check, but reading options[0] below then throws an index
        // exception.
        if (aOptions == null) {
            throw new NullPointerException ("aOptions must not be null");
        }
        
        this.options = aOptions;
        
        this.selectedIndex = 0;
        this.valueLabel = new MultiLineLabel(options[selectedIndex], FontConstants.bodyFont, 1);
        
        if (secondaryText != null) {
            this.titleLabel = new MultiLineLabel(secondaryText, FontConstants.headerFont, 1);
        }
        
    }
    
    /*
     @see ResultCallback#onCommandEvent
     */
    public void onCommandEvent(Component source, int index, Object data) {
        
        // Only events from this selector's own popup are handled, and an index of -1 is ignored,
        // so the selection and the label stay unchanged.
        if (source == popup) {
            if (index != -1) {
                selectedIndex = index;
                // The data is cast to String, so the popup must pass the chosen option text as
                // data.
                valueLabel.setText((String) data);
                fireEvent(index, data);
                
                // Trigger repaint
                repaint();
                
            }
        }
        
    }
    
    /*
     @see Component#getPreferredHeight
     */
    public int getPreferredHeight() {
        
        int result = valueLabel.getPreferredHeight();
        
        if (titleLabel != null) {
            result += titleLabel.getPreferredHeight();
        }
        
        // The result is one pixel taller than the summed label heights.
        return result +1;
    }
    
    /*
     @see Component#getPreferredWidth
     */
    public int getPreferredWidth() {        
        // This width covers only the labels, not the 10-pixel indent or the button that paint
        // adds.
        return Math.max((titleLabel == null) ? 0 : titleLabel.getPreferredWidth(),
                    valueLabel.getPreferredWidth());
    }
    
    /**
     * Returns the selected index
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    /*
     @see Component#layout
     */
    public void paint(Painter painter) {
        
        int fgText = ThemeColors.getMainFgColor();
        int bgText = ThemeColors.getMainBgColor();
        
        int fgColor = ThemeColors.getBgColor2();
        int bgColor = ThemeColors.getFgColor2();
        
        // When unfocused, colour pair 2 is used with foreground and background swapped; focus
        // switches to pair 1 in normal order.
        if (focused) {
            
            fgColor = ThemeColors.getFgColor1();
            bgColor = ThemeColors.getBgColor1();
            
        }
        
        int yStart = 0;
        if (titleLabel != null) {
            
            titleLabel.setColors(fgText, -1, bgText, -1);
            
            if (!laidOut) {
                titleLabel.setSize(this.getWidth(), titleLabel.getPreferredHeight());
            }
            
            titleLabel.paint(painter);            
            
            // The value row starts directly below the title, at the title's preferred height.
            yStart = (titleLabel.getPreferredHeight());

        }
        
        int xStart = 10;
        
        // The button is square, with its side equal to the value label height; with height 20 and
        // width 200, newWidth is 200-10-20=170 and the button rectangle starts at x 171, 18 wide
        // and 19 high.
        int boxWidth =  valueLabel.getPreferredHeight();
        
        // This shift must be undone at the end of paint, or later drawing on the same painter
        // would be offset.
        painter.translate(xStart, yStart);
        
        // Width w/o button
        int newWidth = this.getWidth() - xStart - boxWidth;
      
        // Foreground
        valueLabel.setColors(fgColor, -1, bgColor, -1);        

        // go
        if (!laidOut) {
            valueLabel.setSize(newWidth, valueLabel.getPreferredHeight());
        }
        
        // paint a simple button
        painter.fillRect(newWidth + 1, 0, boxWidth - 2,  boxWidth - 1);
        
        // With boxWidth 20 and newWidth 170, the triangle runs from (174,3) to (187,3) with its
        // tip at (180,16).
        int ym = 3;
        
        // a downward triangle inside the button
        painter.fillTriangle(newWidth + 4, ym, 
                newWidth + boxWidth - 3, ym,
                newWidth + boxWidth / 2, ym + boxWidth - 7);
       
        valueLabel.paint(painter);
        
        painter.translate(-xStart, -yStart);

        // sizes are set only on the first layout
        laidOut = true;      
        
        
    }
    
    /*
     @see Component#handleEvent
     */
    public void handleEvent(PointerListener aEventHandler, int aEventType, int aKeyCode) {
        
        // All bits of 0x801 must be set to open the popup; 0x201 or 0x401 are passed on to the
        // handler as unhandled.
        if ((aEventType & 0x801) == 0x801) {
            
            // Open popup
            popup.setListener(this);
            popup.setOptions((titleLabel == null) ? null : titleLabel.getText(), options, selectedIndex);
            
        // send signal
        } else if ((aEventType & 0x201) == 0x201
                || (aEventType & 0x401) == 0x401 ) {
            
            aEventHandler.onUnhandledEvent(this, aEventType, aKeyCode);
            
        }
        
    }
    
    /**
     * @param aOptions
     */
    public void setOptions(String[] aOptions) {
        
        if (aOptions == null) {
            throw new NullPointerException ("aOptions must not be null");
        }
        
        this.options = aOptions;
        // A new option list always starts at its first entry.
        this.selectedIndex = 0;
        
    }
    
    /**
     * Sets the selected index, clamped to the options
     */
    public void setSelectedIndex(int index) {
        
        // Out-of-range values are clamped: index 7 with 3 options becomes 2, and -4 becomes 0.
        this.selectedIndex = index;
        
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        } else
            if (selectedIndex >= options.length) {
                this.selectedIndex  = options.length - 1;
            }
        
        this.valueLabel.setText(options[selectedIndex]);
        
    }
    
    public void invalidateLayout() {
        // Clearing the flag makes the next paint set the label sizes again.
        laidOut = false;
        super.invalidateLayout();
    }
    
}
