package unnamed;

/**
 * An abstract base class for application implementations.
 * Defines the interfaces for application dependent managers.
 * This is a convenience class that is implemented as a singleton.
 *
 */
public abstract class Application {
	// a singleton instance:
    private static Application instance = null;
   
    /**
     * Sets the singleton instance of this class.
     * 
     * @param anApp the application instance.
     */
    public static final synchronized void setInstance(Application anApp) {
        // Null may be stored; getInstance then throws until a real instance is set.
        instance = anApp;
    }
    
    /**
     * Returns the singleton instance of this class.
     * 
     * @return the singleton instance.
     * @exception NullPointerException if no singleton instance has been set. 
     */
    public static final synchronized Application getInstance() {
        if (instance == null) {
            throw new NullPointerException("instance is null");
        }
        return instance;
    }
    
    /**
     * Returns a reference to the destination confirmation screen.
     * 
     * @return the confirmation screen.
     */
	public abstract AddressConfirmationManager getConfirmScreen();
	
	/**
     * Returns the main screen of this application.
     * 
     * @return the main screen.
     */
	public abstract AddressInputManager getMainScreen();
    
    /**
     * Returns a reference to the application's destination list.
     *
     * @return the destination list.
     */
    public abstract AbstractTagHandler getDestinationList();
    
	 /**
     * Returns a reference to the application's info dialog.
     *
     * @return the info dialog.
     */
    public abstract MessageDisplayManager getInfoDialog();

    /**
     * Returns a reference to the application's wait dialog.
     *
     * @return the wait dialog.
     */
    public abstract MessageDisplayManager getWaitDialog();
    
    /**
     * Returns a reference to the application's choice dialog.
     *
     * @return the choice dialog.
     */
    public abstract TriStateManager getChoiceDialog();
 
    /**
     * Returns a reference to the application's GPS info screen.
     *
     * @return the GPS info screen.
     */
    public abstract CommandScreen getGpsInfoScreen();

	public abstract NaviDisplayManager getNaviScreen();

	public abstract CorridorSource getDeviceSearch();    
}
