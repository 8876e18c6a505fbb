package unnamed;

public class AppException extends NaviException {
	/**
	 * Constructors pass straight through to NaviException.
	 */
	public AppException() {
		super();
	}
	public AppException(String aMessage) {
		super(aMessage);
	}
}
