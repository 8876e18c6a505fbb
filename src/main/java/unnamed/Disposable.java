package unnamed;

/**
 * A part that holds resources and releases them when the program shuts down.
 */
public interface Disposable {

  /**
   * Called once per registered task during exit; a throw does not stop the other tasks.
   */
  public void dispose();
}
