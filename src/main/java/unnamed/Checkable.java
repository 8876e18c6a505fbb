/*
 * Read-only view of an item's checked and enabled flags, each queried by a boolean method.
 */
package unnamed;

public interface Checkable
{
  public boolean isChecked();

  public boolean isEnabled();
}
