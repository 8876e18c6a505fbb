/*
 * Checked exception RequestManager throws for an unknown id or when there is no active request.
 */
package unnamed;

public class InvalidStateException extends Exception {
    public InvalidStateException() {
    }
    
    public InvalidStateException(final String s) {
        super(s);
    }
}
