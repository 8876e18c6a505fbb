/*
 * Splits a string on '\n' into successive lines, scanning ahead for the next newline after each
 * line is returned; position becomes -1 once the text is used up.
 */
package unnamed;

import java.util.NoSuchElementException;

public class LineSplitter {
	
	private String text = null;
	private int length = -1;
	private int lineEnd = -1;
	private int position = 0;
	
	public LineSplitter(String text) {
		
		if (text == null) throw new NullPointerException();
		
		this.text = text;
		this.length = this.text.length();
		// lineEnd holds the next newline at or after position, or -1 if none is left.
		this.lineEnd = findNewline(this.position);
		
	}
	
	private int findNewline(int start) {
		
		for (int index = start; index < length; index++) {
			if (text.charAt(index) == '\n') {
				return index;
			}
		}
		
		return -1;

	}
	
	public boolean hasNext() {
		return this.position >= 0;
	}
	
	public String nextLine() {
		
		if (position == -1) throw new NoSuchElementException();

		String subText = null;
		
		// With no newline left, the rest is the last line; for "a\n" that is an empty string after
		// "a".
		if (lineEnd == -1) {
			subText = text.substring(position);
			position = -1;
		} else {
			subText = text.substring(position, lineEnd);
			position = lineEnd + 1;
			lineEnd = findNewline(position);
			if (position > length) position = -1;
		}
		
		return subText;

	}
	
	public int countLines() {
		
		// count newlines in lines
		int count = 1; // initially one
		int index = 0;
		// Newlines plus one, matching nextLine: "a\nb" and "a\n" both give 2.
		while ((index = findNewline(index)) != -1) {
			count++;
			index++;
		}
		return count;
	}

}
