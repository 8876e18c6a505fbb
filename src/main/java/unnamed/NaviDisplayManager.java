package unnamed;

/**
 * An abstract base class for display managers that show the navigation
 * screen content.
 */
public abstract class NaviDisplayManager extends InteractionManager {
	/**
     * Shows the specified screen.
     * 
     * @param id the id of the screen.
     */
    public abstract void showScreen(int id);

    /**
     * Shows the route of the specified navigation engine.
     * 
     * @param aRouteService the route computation service.
     */
    public abstract void showRoute(NavEngine  aRouteService);
    
    /**
     * Shows the main menu of an navigation process.
     */
    public abstract void showMenu();
    
    /**
     * Shows the home page.
     */
    public abstract void showHome();

    /**
     * Final, so every subclass reports this same fixed name.
     */
    public final String toString() {
        return "NaviDisplayManager";
    }
}
