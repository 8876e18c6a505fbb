/*
 * Abstract InteractionManager whose final toString always returns the fixed name RouteInfoManager.
 */
package unnamed;

public abstract class RouteInfoManager extends InteractionManager
{
  public final String toString()
  {
    return "RouteInfoManager";
  }
}
