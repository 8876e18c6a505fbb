package unnamed;

/**
 * An abstract display manager that provides an interface to display messages and dialogs.
 *
 */
public abstract class MessageDisplayManager extends InteractionManager {
	/**
     * Shows the specified title.
     * 
     * @param title the title.
     */
    public abstract void setTitle(String title); 
    
    /**
     * Shows the specified text.
     * 
     * @param text the text.
     */
    public abstract void setText(String text);
    
    /**
     * Shows commands with the specified labels.
     *  
     * @param first the first label.
     * @param second the second label.
     */
    public abstract void setCommands(String first, String second);
}
