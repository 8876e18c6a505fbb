/*
 * Wraps an int code in a ParseException with a fixed message; isFlagged tests the code's sign bit
 * and toString appends the code in hex.
 */
package unnamed;


public class DecodeException extends ParseException {
private int code;

	public DecodeException(int code) {
		super("JobnParseException");
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public boolean isFlagged() {
		return ((code & 0x80000000) != 0);
	}

	public String toString() {
		return super.toString() + " 0x" + Integer.toHexString(code);
	}
}
