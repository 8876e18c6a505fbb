/*
 * Exception subclass of InteractionException, with a no-message and a message constructor.
 */
package unnamed;

public class NamedItem extends InteractionException {
   public NamedItem() {
   }

   public NamedItem(String message) {
      super(message);
   }
}
