package unnamed;

/**
 * NaviMainScreen catches this from Registry calls; it adds no state to NaviException.
 */
public class ApplicationException extends NaviException {
	/**
	 * Constructors pass straight through to NaviException.
	 */
	public ApplicationException() {
		super();
	}
	public ApplicationException(String aMessage) {
		super(aMessage);
	}
}
