/*
 * Checkable that reports itself checked and enabled on every call.
 */
package unnamed;

public final class AlwaysTrueCondition implements Checkable {
  public boolean isChecked() {
    return true;
  }
  
  public boolean isEnabled() {
    return true;
  }
}
