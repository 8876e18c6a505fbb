package unnamed;

/** 
 * Implemented by classes which wish to receive a timeout event.
 */
public interface TimeoutListener {
  
  /**
   * Called with the id that the scheduler returned when the timeout was registered.
   */
  public void onTimeout(int timeoutId);
}
