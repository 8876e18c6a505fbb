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
     * Returns a reference to the data manager.
     * 
     * @return the data manager.
     */
	public abstract AddressConfirmationManager getDataManager();
	
	/**
     * Returns the platform information for this application.
     * 
     * @return the platform information manager.
     */
	public abstract AddressInputManager getPlatformInfo();
    
    /**
     * Returns a reference to the application's display manager.
     *
     * @return the display manager.
     */
    public abstract AbstractTagHandler getDisplayManager();
    
	 /**
     * Returns a reference to the application's message manager.
     *
     * @return the message manager.
     */
    public abstract MessageDisplayManager getMessageManager();

    /**
     * Returns a reference to the application's alert manager.
     *
     * @return the alert manager.
     */
    public abstract MessageDisplayManager getAlertManager();
    
    /**
     * Returns a reference to the application's timer service.
     *
     * @return the timer service.
     */
    public abstract TriStateManager getTimerService();
 
    /**
     * Returns a reference to the application's route service.
     *
     * @return the route service.
     */
    public abstract CommandScreen getRouteService();

	public abstract NaviDisplayManager getNaviManager();

	public abstract CorridorSource getLocationService();    
}
