/*
 * Checked exception; DataViewController's constructor declares it in its throws clause.
 */
package unnamed;

public class SceneException extends Exception {
}
