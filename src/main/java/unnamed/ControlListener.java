package unnamed;

/**
 * Adds start and activity callbacks to ResultHandler2.
 */
public interface ControlListener extends ResultHandler2 {
  
  public void onStart();
   
  public void onActive(boolean active);
}
