/*
 * Checked exception, optionally carrying a message passed to Exception.
 */
package unnamed;

public class NaviException extends Exception {

    public NaviException () {
        super ();
    }
    
    public NaviException (final String message) {
        super (message);
    }
}
