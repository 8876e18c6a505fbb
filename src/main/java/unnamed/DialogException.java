package unnamed;

/**
 * Carries only an optional message; adds no state to AppException2.
 */
public class DialogException extends AppException2 {
	public DialogException( ) {
	}

	public DialogException(String s) {
		super(s);
	}
}
