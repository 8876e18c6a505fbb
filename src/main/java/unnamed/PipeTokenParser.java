/*
 * Walks a ':'-separated list of tokens shaped label|number. For the current token it returns the
 * label, or "..." when empty, and the number formatted by FormatUtil.formatKilometers, or "" when
 * absent or not an integer.
 */
package unnamed;

public class PipeTokenParser
{
	private String text;

	private int pipePos;

	private int tokenStart;

	private int colonPos;

	private int length;

	public PipeTokenParser(String text)
	{
		if (text != null) {
			this.text = text;
			this.length = text.length();
		}

		this.colonPos = -1;
	}

	// advance to the next token
	// returns false if no more tokens are available
	public boolean advance()
	{
		// Example "Ulm|12:Bonn": the first call gives label Ulm and number 12, the second gives
		// Bonn with no number, and the third returns false. Null or empty text yields no tokens.
		if (this.length != 0 && this.colonPos < this.length - 1) {
			this.tokenStart = this.colonPos + 1;
			this.pipePos = this.text.indexOf('|', this.tokenStart);
			this.colonPos = this.text.indexOf(':', this.tokenStart);

			if (this.colonPos == -1)
				this.colonPos = this.length;

			if (this.pipePos > this.colonPos || this.pipePos == -1)
				this.pipePos = this.colonPos;

			return true;
		}

		return false;
	}

	public String getLabel()
	{
		if (this.tokenStart == this.pipePos)
			return "...";

		return this.text.substring(this.tokenStart, this.pipePos);
	}

	public String getKilometers()
	{
		if (this.pipePos >= this.colonPos - 1)
			return "";

		int value;

		try {
			value = Integer.parseInt(this.text.substring(this.pipePos + 1, this.colonPos));
		} catch (NumberFormatException e) {
			// invalid value
			return "";
		}

		return FormatUtil.formatKilometers(value);
	}
}
