/*
 * Checked exception that can be created with or without a message.
 */
package unnamed;

public class InteractionException extends Exception {
  public InteractionException() {
    super();
  }

  public InteractionException(String name) {
    super(name);
  }
}
