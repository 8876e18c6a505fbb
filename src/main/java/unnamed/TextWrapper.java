package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextWrapper {
	
	// the input we are wraping
	private String source = null; 
	
	// the font used for drawing text
	private Font font = null;
	
	// the pixels we have to draw the text
	private int maxWidth = 0;
	
	// collection of the wrapped lines 
	private Vector lines = null;
	
	// construction  --------------------------------------------------------------------------------
	
	/** constructs a new wrapper for a given string which will wrap on pixel treshold 
	  * @param (String) aSource -> the input string
	  * @param (Font) aFont     -> used for text 
	  * @param (int)  aPixels   -> pixel treshold to wrap on
	  */
	public TextWrapper(String aSource, Font aFont, int aPixels) {

		if (aSource == null) { 
			throw new NullPointerException("aSource must not be null");
		}
		if (aFont == null) {	
			throw new NullPointerException("aFont must not be null");
		}
		
		source  = aSource;
		font    = aFont;
		maxWidth   = aPixels;
		
		lines = new Vector(10, 10);
		wrapLines();
	}
	
	// helpers --------------------------------------------------------------------------------------

	/** wraps the lines in the source string
	  */
	private void wrapLines() {
		
		// empty collected lines
		lines.removeAllElements();
		
		// stringbuffer for the current line
		StringBuffer currLine = new StringBuffer();
		
		int    charsSinceLineStart = 0;
		int    lastBreakCharPos    = -1;
		boolean lastBreakCharWasHyphen   = false;
		
		char c;
		for (int i = 0; i < source.length(); i++) {
			
			c = source.charAt(i);
			
			switch(c) {
				
				case '\n': {
					lines.addElement(currLine.toString());
					
					currLine.delete(0, currLine.length());
					
					// reset
					lastBreakCharPos = -1;
					// The index of the next line start in source; the break position is measured
					// against it.
					charsSinceLineStart = i+1;
					break;
				}
				
				case ' ': 
				case '\t': {
					// Positions are relative to the current line.
					lastBreakCharPos = i-charsSinceLineStart;
					currLine.append(c);
					
					lastBreakCharWasHyphen = false;
					break;
				}
				
				case '-': {
					lastBreakCharPos = i-charsSinceLineStart;
					currLine.append(c);
					
					lastBreakCharWasHyphen = true;
					break;
				}
				
				default: {
                    if (font.stringWidth((new StringBuffer(currLine.toString())).append(c).toString()) > maxWidth) {
						// A word with no break point is cut hard at the character that overflows.
						if (lastBreakCharPos == -1) {
							lines.addElement(currLine.toString());

                            currLine.delete(0, currLine.length());
							// reset
							charsSinceLineStart = i;
						}
						else {
							// A hyphen stays on the broken line; a space is dropped by the cut but
							// removed from the buffer too.
							int cut = (lastBreakCharWasHyphen) ? lastBreakCharPos +1 : lastBreakCharPos;
							lines.addElement(currLine.toString().substring(0, cut));
							
							// The remaining buffer keeps the partial word after the break.
							currLine.delete(0, lastBreakCharPos + 1);
							
							charsSinceLineStart = (charsSinceLineStart + lastBreakCharPos + 1);
						}
						
						lastBreakCharPos = -1;
					}
					currLine.append(c);
					break;
				}
			}
		}
		
		// Trailing text without a newline is kept; an empty source yields zero lines.
		if (currLine.length() > 0) {
			lines.addElement(currLine.toString());
		}
	}

	/** returns the count of lines
	  */
	public int getLineCount() {
		return lines.size();
	}
	
	/** returns the line at aIndex
	  */
	public String getLine(int aIndex) {
		return (String)lines.elementAt(aIndex);
	}
	
}
