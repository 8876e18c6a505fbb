/*
 * Shows a modal list of options. setOptions fills the list, selects an entry and shows the box
 * modally through DisplayManager. onCommandEvent reports the choice through fireEvent as the index
 * and label, or as -1 and null on cancel, and then unsets the modal box. Painting, sizing and
 * input are handed to a ChoicePanel that holds the list as its body and a cancel command among its
 * soft keys.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Modal box showing a list of options to choose from.
 */
public class OptionBox extends Component implements ResultCallback, ModalBox
{
    private Command cancelCommand = new Command("Abbruch",Command.CANCEL,0);
    
    /**
     * The list of options
     */
    private ItemListPanel itemList = new ItemListPanel();
    
    /**
     * The options currently shown.
     */
    private String[] options = null;
    
    /**
     * Container of all selectable options.
     */
    private ChoicePanel controller = new ChoicePanel();
    
    public OptionBox() {
        super();
        
        FormLayout controllerFL = controller.getSoftKeys();
        controllerFL.setListener(this);
        controllerFL.addSecondaryCommand(cancelCommand);
        controllerFL.setLayoutMode(-111);
        controllerFL.setSplitMode(true);
        controller.setBody(itemList);
    }
    
    public void onCommandEvent(Component source, int event, Object param) {
    	if (source == controller) {
	        // Event 2 from the controller takes the highlighted entry; the cancel command or event
	        // 3 reports -1 instead.
	        if (event==2) {
	            // the highlighted option was chosen
	            int selectedIndex = itemList.getSelectedIndex();
	            fireEvent(selectedIndex, ((LabelItem)itemList.getItem(selectedIndex)).getLabel());
	        	// The listener gets the result before the box is unset and the covered box is
	        	// shown again.
	        	DisplayManager.getInstance().setModal(this, false);
	        } else if (param == cancelCommand || event==3) {
	            fireEvent(-1,null);
	            DisplayManager.getInstance().setModal(this, false);
	        }
    	}
    }
    
    public int getPreferredWidth() {
    	return controller.getWidth(); 
    }
    
    public int getPreferredHeight() {
    	return controller.getHeight();
    }
    
    public void paint(Painter g) {
    	controller.setSize(getWidth(),getHeight());
    	controller.paint(g);
    }
    
    public void handleEvent(PointerListener m,int event, int keyCode) {
    	controller.handleEvent(m,event,keyCode);
    }
    
    public void setOptions(String title, String[] options, int selectedIndex) {
        // Arrays are compared by reference, so passing the same array after changing its contents
        // does not rebuild the list or change the title.
        if (options!=this.options) {
            // update options
            this.options = options;
            itemList.removeAllItems();
          
            for (int i=0;i<options.length;i++) {
                LabelItem labelItem = new LabelItem(options[i],null,false);
                labelItem.setListener(this);
                itemList.addItem(labelItem);
            }
            
            // The list width is fixed at 230 pixels while its height is kept.
            itemList.setSize(230,itemList.getHeight());
            
            // set title of panel
            controller.getSoftKeys().setTitleText(title);
        }
        
        itemList.selectFromIndex(selectedIndex);
        
        // If another modal box is already active, DisplayManager throws IllegalStateException
        // here.
        DisplayManager.getInstance().setModal(this,true);
    }    
}
