/*
 * Abstract InteractionManager for address input: complete() hands the superclass the
 * CoverageArea's copy() result, or null, and subclasses supply route status handling.
 */
package unnamed;

public abstract class AddressInputManager extends InteractionManager {
    public abstract void setRouteStatus(final int status);
    
    public abstract void onRouteStarted();
    
    public void complete(final int n, final Object o) {
        super.complete(n, (o == null) ? null : ((CoverageArea)o).copy());
    }
    
    public final String toString() {
        return "AddressInputManager";
    }
}
