/*
 * Read-only pair of label and value strings.
 */
package unnamed;

public interface NamedValue {
    String getLabel();
    String getValue();
}
