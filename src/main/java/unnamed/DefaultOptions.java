/*
 * DialogManager subclass whose constructor passes true to the superclass constructor.
 */
package unnamed;

public class DefaultOptions extends DialogManager {
   public DefaultOptions() {
      super(true);
   }
}
