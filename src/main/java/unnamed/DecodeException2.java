package unnamed;

/**
 * Checked exception with no message or code; DataViewController's constructor declares it.
 */
public class DecodeException2 extends Exception {
}
