/*
 * Holds one shared network check and one shared route-request menu listener.
 */
package unnamed;

public interface ServiceLocator {
	static Checkable networkAvailability = new AlwaysTrueCondition();
	static MenuListener networkService = new RouteRequestManager();
}
