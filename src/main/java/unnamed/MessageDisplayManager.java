package unnamed;

/**
 * An abstract display manager that provides an interface to display messages and dialogs.
 *
 */
public abstract class MessageDisplayManager extends InteractionManager {
	/**
     * Shows the specified message.
     * 
     * @param key the message.
     */
    public abstract void showMessage(String key); 
    
    /**
     * Shows the specified notice.
     * 
     * @param key the notice.
     */
    public abstract void showNotice(String key);
    
    /**
     * Shows a dialog with the specified texts.
     *  
     * @param key the first text.
     * @param body the second text.
     */
    public abstract void showDialog(String key, String body);
}
