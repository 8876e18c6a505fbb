/*
 * Abstract InteractionManager whose only addition is a fixed toString name.
 */
package unnamed;

public abstract class HelpScreenManager extends InteractionManager {
  public String toString() {
    return "HelpScreenManager";
  }
}
