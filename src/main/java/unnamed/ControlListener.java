package unnamed;

/**
 * Adds start and activity callbacks to Observer.
 */
public interface ControlListener extends Observer {
  
  public void onStart();
   
  public void onActive(boolean active);
}
