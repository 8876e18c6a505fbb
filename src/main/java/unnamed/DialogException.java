package unnamed;

/**
 * Carries only an optional message; adds no state to InteractionException.
 */
public class DialogException extends InteractionException {
	public DialogException( ) {
	}

	public DialogException(String s) {
		super(s);
	}
}
