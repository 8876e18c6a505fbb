package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class provides an editor box useful for editing multi-character words in
 * ways similar to multi-tap text entry.
 * 
 */
public class EditBox extends Component implements TimeoutListener {

	/**
	 * The object to support time-based key handling.
	 */
	private static SharedKeyHandler sharedHandler = null;
	
	/**
	 * The font used to draw the text.
	 */
	private Font font = null;
	/**
	 * The maximal number of characters allowed to be entered to this editor.
	 * Set to 0 (zero) to allow unlimited lenght.
	 */
	private volatile int maxLength = 0;
	
	/**
	 * The mode the editor box is currently in. It can be one of the following
	 * values
	 * <ul>
	 * <li>0 - upper case ("ABC")</li>
	 * <li>1 - capitalized ("Abc")</li>
	 * <li>2 - lower case ("abc")</li>
	 * <li>3 - numbers ("123")</li>
	 * </ul>
	 */
	private volatile int inputMode = 1; // initially capitalized

	/**
	 * The currently displayed content of the editor box.
	 */
	private String text = ""; //$NON-NLS-1$
	/**
	 * The current position of the caret in the editor box.
	 */
	private volatile int caretPos = 0;
	
	/**
	 * The preffered width of the editor in pixels.
	 */
	private int preferredWidth = Integer.MAX_VALUE;

	/**
	 * A buffer used for text modification operations.
	 */
	private StringBuffer editBuffer = new StringBuffer(25);
	/**
	 * Used for showing the character count in the upper right corner.
	 */
	private StringBuffer countBuffer = new StringBuffer(25);

	/**
	 * The currently used character sets (upper or lower case) used for
	 * character entry.
	 */
	private char[][] charTables = KeypadCharsets.upperChars;
	/**
	 * The current character indexes used for character entry for each key.
	 */
	private int[] charIndexes = new int[12];
	/**
	 * The current value of the key {@link TimeoutScheduler}'s event ID. If no
	 * timeout is pending this is set to {@link Integer#MIN_VALUE} to be a value
	 * that will not collide with real event IDs.
	 */
	private int timerId = Integer.MIN_VALUE;
	/**
	 * The key code of the key currently being edited, or
	 * {@link Integer#MIN_VALUE} if there is none.
	 */
	private int pendingKey = Integer.MIN_VALUE;

	/**
	 * A flag indicating wether we're currently in insert mode (typing a new
	 * character) or overwite mode (advancing through already typed characters).
	 */
	private volatile boolean insertMode = true; // Start in InsertMode
	/**
	 * This flag is set if a key is held and will be reset on the following
	 * action.
	 */
	private volatile boolean keyHeld = false;
	/**
	 * The number of pixels the content is scrolled to the right.
	 */
	private volatile int scrollOffset = 0;

	private static final Font captionFont = FontConstants.titleFont;

	/**
	 * The default constructor.
	 * 
	 * @param aFont
	 *            The font used to draw the editor
	 * @param aPrefWidth
	 *            Width considered to be the preferred width.
	 * @param aMode
	 *            the default editor initial mode that determines if elements
	 *            are input in upper/lower case or only numbers.
	 * @param aMaxLen
	 *            The maximum number of characters allowed to be entered. A
	 *            value of zero indicates no limit other than memory limits.
	 */
	public EditBox(Font aFont, int aPrefWidth, int aMode, int aMaxLen) {
		super();
		
		if (aFont == null) {
			throw new NullPointerException("Font must not be null"); //$NON-NLS-1$
		}
		
		if (aMaxLen < 0) {
			throw new IllegalArgumentException("aMaxLen must not be negative"); //$NON-NLS-1$
		}
		
		// Only lower-case mode starts with the lower-case tables; modes 0, 1 and 3 all use the
		// upper-case tables, numbers being read from them at their long-press index.
		switch (aMode) {
		case 2: charTables = KeypadCharsets.lowerChars; break;
		case 0:
		case 1:
		case 3: charTables = KeypadCharsets.upperChars; break;
		default: throw new IllegalArgumentException("illegal mode value");
		}
		
		inputMode = aMode;
		font = aFont;
		maxLength = aMaxLen;
		// A width of zero or less keeps the default of Integer.MAX_VALUE.
		if (aPrefWidth > 0) {
			preferredWidth = aPrefWidth;
		}
	}

	/**
	 * Remove the character left to the cursor position.
	 */
	public final void deleteChar() {
		if (caretPos == 0) {
			return;
		}
		// update text
		editBuffer.delete(0, editBuffer.length());
		editBuffer.append(text);
		// Removes the character left of the caret, e.g. text "abc" with caret 2 becomes "ac" with
		// caret 1.
		editBuffer.deleteCharAt(caretPos - 1);
		--caretPos;

		insertMode = true;
		resetCharIndexes();

		text = editBuffer.toString();

		// Emptying the field in lower-case mode returns to capitalized mode so the next word
		// starts with a capital.
		if (text.length() == 0 && inputMode == 2) {
			// if no text is left switch back to the capitalized mode
			inputMode = 1;
			charTables = KeypadCharsets.upperChars;
		}
	}

	/**
	 * Get the currently displayed text.
	 * 
	 * @return The text contained in this editor box.
	 */
	public final String getText() {
		return text;
	}
	
	/**
	 * Get the preferred height of this editor: the height of the text font,
	 * the caption font and a small margin.
	 * 
	 * @return The preferred height.
	 */
	public int getPreferredHeight() {
		return font.getHeight() + captionFont.getHeight() + 5;
	}
	
	/**
	 * Get the preferred width of this editor. According to the spacings and
	 * fonts in use the editor will need exactly this space in the parent
	 * component's width to perform correctly. If more space is available, it
	 * might be used as well. If enough space isn't available, drawing might
	 * look crappy.
	 * 
	 * @return The preferred width.
	 */
	public int getPreferredWidth() {
		return preferredWidth;
	}
	
	/**
	 * Implement {@link Component}.paint(aPainter).
	 * 
	 * @param painter
	 *            The painter to be used to paint this class.
	 */
	public void paint(Painter painter) {
		if (! isDirty()) {
			// A clean editor outside the visible area is skipped; a dirty one is always redrawn.
			if (! painter.overlapsRepaintArea(getWidth(), getHeight())) {
				return;
			}
		}
		
		painter.setColor(getBackgroundColor());
		painter.fillRect(0, 0, getWidth(), getHeight());
		painter.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

		int captionHeight = captionFont.getHeight();

		painter.setColor(getForegroundColor());
		painter.setFont(captionFont);

		String inputModeText = null;
		switch (inputMode) {
		case 0:
			inputModeText = "ABC"; //$NON-NLS-1$
			break;
		case 1:
			inputModeText = "Abc"; //$NON-NLS-1$
			break;
		case 2:
			inputModeText = "abc"; //$NON-NLS-1$
			break;
		case 3:
			inputModeText = "123"; //$NON-NLS-1$
			break;
		default:
			throw new Error("EditBox: internal Error 1");
		}
		painter.drawString(inputModeText, 0, 0, Graphics.TOP | Graphics.LEFT);

		// display the char count
		countBuffer.delete(0, countBuffer.length());
		countBuffer.append(text.length());
		if (maxLength > 0) {
			countBuffer.append('/');
			countBuffer.append(maxLength);
		}
		painter.drawString(countBuffer.toString(), getWidth() - 1, 0,
                Graphics.TOP | Graphics.RIGHT);

		// compute the caret position
		final int BOX_MARGIN = 3;
		final int CARET_WIDTH = 2;
		final int CARET_MARGIN = CARET_WIDTH;

		// The caret x position includes the current scroll, so adjustScroll can tell whether the
		// caret left the visible width; it is drawn with the adjusted scroll.
		int textX = BOX_MARGIN + font.stringWidth(text.substring(0, caretPos));
		adjustScroll(textX + scrollOffset);
		int caretX = textX + scrollOffset;

		// draw the text
		painter.translate(0, captionHeight);

		painter.setFont(font);
		painter.drawString(text, BOX_MARGIN + scrollOffset, CARET_MARGIN,
                Graphics.TOP | Graphics.LEFT);

		int caretBottom = getHeight() - captionHeight - BOX_MARGIN;
		painter.drawLine(caretX, CARET_MARGIN, caretX, caretBottom);
		if (!insertMode) {
			painter.drawLine(caretX - CARET_MARGIN, CARET_MARGIN, caretX
					+ CARET_WIDTH, CARET_MARGIN);
			painter.drawLine(caretX - CARET_MARGIN, caretBottom, caretX
					+ CARET_WIDTH, caretBottom);
		}

		// draw a border
		painter.drawRect(0, 0, getWidth() - 1, getHeight() - captionHeight - 1);

		// Undoes the caption offset so the painter's origin is unchanged for later components.
		painter.translate(0, -captionHeight);
	}

    public void handleEvent(PointerListener listener, int kind, int keyCode) {
        // While a key is held, further long-press events are ignored until it is released.
        if (keyHeld && (kind & 4) != 0) {
			return; // no other commands allowed while key is down
		}

		// handle the cursor movement
		if ((kind & 0x11) == 0x11) {
			// if a key is pressed check if we need to handle it
			if (timerId != Integer.MIN_VALUE) {
				// if an event is pending, then abort it
				TimeoutScheduler.cancel(timerId);
				timerId = Integer.MIN_VALUE;
				// As soon as the character can't be modified anymore, new
				// characters must be inserted
				insertMode = true;
				// start from the begin of the row for any new repetition of the
				// same and any other input
				resetCharIndexes();
			}
			if ((kind & 0x80) != 0) {
				--caretPos;
				// The caret is clamped to 0..text.length() in both directions.
				if (caretPos < 0) {
	    			caretPos = 0;
				}
	    		invalidate();
			} else if ((kind & 0x100) != 0) {
	    		++caretPos;
	    		if (caretPos >= text.length()) {
	    			caretPos = text.length();
	    		}
	    		invalidate();
			}
		} else if ((kind & ~0x18) != 0) {
			if ((kind & 1) != 0) {
				applyKey(keyCode);
			}
			if ((kind & 2) != 0) {
				releaseKey(keyCode);
			}
			if ((kind & 4) != 0) {
				holdKey(keyCode);
			}			
		}		
	}
	
	/**
	 * Change the text displayed in the default mode (non alphabetic) to aText.
	 * 
	 * @param aText
	 *            The new text for this box. null is treated as an empty text.
	 *            A caret beyond the new text moves to its end.
	 */
	public final void setText(String aText) {
		if (aText == null) {
			aText = ""; //$NON-NLS-1$
		}
		text = aText;
		if (caretPos > text.length()) {
			caretPos = text.length();
		}
	}

	/**
	 * Set the current caret position in the text.
	 * 
	 * @param aPos
	 *            The caret position in the range
	 *            <code>0 &le; aPos &le; text.length()</code>.
	 */
	public final void setCaretPos(int aPos) {
		caretPos = aPos;
		if (caretPos < 0) {
			caretPos = 0;
		}
		if (caretPos > text.length()) {
			caretPos = text.length();
		}
	}	
	
	/**
	 * The timer event sent by the duration timer after it has fired. It
	 * ends the editing of the pending key, so the next key press inserts a new
	 * character.
	 * 
	 * @param aTimerId
	 *            The ID of the event to be handled.
	 */
	public void onTimeout(int aTimerId) {
		// Only the latest scheduled timeout counts; a late event for a cancelled id is ignored.
		if (aTimerId != timerId) {
			return;
		}

		timerId = Integer.MIN_VALUE;
		pendingKey = Integer.MIN_VALUE;
		// on timeout, we want the user to start a new character
		insertMode = true;
		// after the first character in capitalized mode continue in lower case
		if ((inputMode == 1) && (charTables == KeypadCharsets.upperChars)) {
			// After the first letter in capitalized mode, entry continues in lower case, e.g.
			// "Abc".
			inputMode = 2;
			charTables = KeypadCharsets.lowerChars;
		}
		// redraw the component to update caret char bar
		DisplayManager.getInstance().repaint();
	}
	
	/**
	 * Apply a key press to this edit box.
	 * 
	 * @param aKey
	 *            the Canvas' key code for the pressed key.
	 */
	private void applyKey(int aKey) {
		// stop the repeat timer
		if (timerId != Integer.MIN_VALUE) {
			// timerId is not reset here; a later timeout for the cancelled id is filtered out in
			// onTimeout because a new id replaces it in releaseKey.
			TimeoutScheduler.cancel(timerId);
		}

		// check if we should handle the key like a new key, or continue to use
		// the old one (because we're on the same key).
		if (pendingKey != aKey) {
			// if the current key is not the one on which we're currently
			// working, reset the character indexes
			resetCharIndexes();

			// Switching keys ends the previous character, so the new key inserts rather than
			// overwrites.
			if (pendingKey != Integer.MIN_VALUE) {
				// the next character is inserted
				insertMode = true;

				// after the first character in capitalized mode continue in
				// lower case
				if ((inputMode == 1) && (charTables == KeypadCharsets.upperChars)) {
					inputMode = 2; // lower case
					charTables = KeypadCharsets.lowerChars;
				}
			}
		}

		// Keys other than digits, '*' and '#' change no text; the twelve keys map to table indexes
		// 0 to 11.
		switch (aKey) {
			case '0': commitChar(0); break;
			case '1': commitChar(1); break;
			case '2': commitChar(2); break;
			case '3': commitChar(3); break;
			case '4': commitChar(4); break;
			case '5': commitChar(5); break;
			case '6': commitChar(6); break;
			case '7': commitChar(7); break;
			case '8': commitChar(8); break;
			case '9': commitChar(9); break;
			case '*': commitChar(10); break;
			case '#': commitChar(11); break;
		}
	}

	/**
	 * Release a held key, or schedule the timer that ends the editing of
	 * the given key.
	 * 
	 * @param aKey
	 *            The key that is pressed.
	 */
	private void releaseKey(int aKey) {
		// Releasing a held key unlocks it and clears the pending key, so the next press starts a
		// fresh character.
		if (keyHeld) {
			// free a previously locked key
    		keyHeld = false;
    		resetCharIndexes();
    		pendingKey = Integer.MIN_VALUE;
			return;
		}
		// in numeric mode or for keys without characters no timer is needed,
		// otherwise schedule the timer.
		if (inputMode == 3 || (! (
				aKey == '0'
				|| aKey == '1'
				|| aKey == '2'
				|| aKey == '3'
				|| aKey == '4'
				|| aKey == '5' 
				|| aKey == '6'
				|| aKey == '7'
				|| aKey == '8'
				|| aKey == '9'
				|| aKey == '*'
				|| aKey == '#'))) {
			pendingKey = Integer.MIN_VALUE;
		} else {
			// A pending character can be cycled by pressing the same key within 800 ms; after that
			// onTimeout ends it.
			timerId = TimeoutScheduler.schedule(800L, this,
                    "EditBox (Cursor)");
			pendingKey = aKey;
		}
	}

	/**
	 * This method handles a long key press.
	 * 
	 * @param aKey
	 *            The key that is held.
	 */
	private void holdKey(int aKey) {
		if (timerId != Integer.MIN_VALUE) {
			TimeoutScheduler.cancel(timerId);
		}
		// if the key was already locked then ignore the event. If not, lock it.
		if (keyHeld) {
			return;
		}
		keyHeld = true;

		// holding '#' deletes the last character and switches the input mode
		if (aKey == '#') {
			// The mode is saved before deleteChar, which may switch lower case to capitalized when
			// the text becomes empty.
			final int TEXT_MODE = inputMode;
			deleteChar();
			// switch to the next input mode
			switch (TEXT_MODE) {
			// Holding '#' cycles ABC to abc to Abc to 123 and back to ABC.
			case 0:
				inputMode = 2; // lower case
				charTables = KeypadCharsets.lowerChars;
				break;
			case 2:
				inputMode = 1; // capitalized
				charTables = KeypadCharsets.upperChars;
				break;
			case 1:
				inputMode = 3; // numbers
				charTables = KeypadCharsets.upperChars;
				break;
			case 3:
				inputMode = 0; // upper case
				charTables = KeypadCharsets.upperChars;
				break;
			default:
				throw new Error("EditBox: internal Error 2");
			}
		} else {
			applyKey(aKey);
		}

		// remember the key that is locked
		pendingKey = aKey;
		insertMode = true;
		invalidate();
	}

	/**
	 * Reset the character indexes of all keys: to the long-press indexes while a key
	 * is held, to 0 otherwise.
	 */
	private void resetCharIndexes() {
		for (int i = 0; i < charIndexes.length; ++i) {
			// While a key is held each index starts at that key's long-press index, the slot read
			// for its long-press character.
			charIndexes[i] = (keyHeld ? KeypadCharsets.longPressIndexes[i] : 0);
		}
	}

	/**
	 * Commit the currently selected character into the displayed text.
	 * 
	 * @param aKeyIndex
	 *            The index of the key which character should be commited.
	 */
	private void commitChar(int aKeyIndex) {
		editBuffer.delete(0, editBuffer.length());
		editBuffer.append(text);
		char addChar;
		if (inputMode == 3) {	// numeric mode - simple insert
			// Numeric mode reads the character at the long-press index and always inserts.
			addChar = charTables[aKeyIndex][KeypadCharsets.longPressIndexes[aKeyIndex]];
			// now check if we're allowed to add that char
			if ((maxLength == 0) || (text.length() < maxLength)) {
				++caretPos;
				editBuffer.insert(caretPos - 1, addChar);
			}
			insertMode = true;
			// save the changed input        
			text = editBuffer.toString(); 
			invalidate();
		} else {
			addChar = charTables[aKeyIndex][charIndexes[aKeyIndex]];
			// don't add the placeholder character
			if (addChar != '\b') {    			
				if (insertMode) {
					// now check if we're allowed to add that char
					if ((maxLength == 0) || (text.length() < maxLength)) {
						++caretPos;
						editBuffer.insert(caretPos - 1, addChar);
						insertMode = false;
					}
				} else {
					// Overwrite mode replaces the character just typed, left of the caret, while
					// cycling through a key.
					editBuffer.setCharAt(caretPos - 1, addChar);
				}
				// save the changed input        
				text = editBuffer.toString(); 
				invalidate();
			}
			// advance to the next character of the key
			++charIndexes[aKeyIndex];
			// The index wraps, e.g. a key with 4 characters cycles 0, 1, 2, 3, 0.
			if (charIndexes[aKeyIndex] >= charTables[aKeyIndex].length) {
				charIndexes[aKeyIndex] = 0;
			}
		}
	}

	/**
	 * Adjust the scroll value to make the caret visible.
	 * 
	 * @param aCaretX
	 *            The caret's computed X position.
	 */
	private void adjustScroll(int aCaretX) {
		// correct char pos to scroll text so caret is visible
		if (aCaretX <= 0) { // scroll to right
			// A caret at or left of 0 scrolls the text right by that amount, e.g. caret -12 adds
			// 12 to the offset.
			scrollOffset -= aCaretX;
        } else if (aCaretX > getWidth() - 1) { // scroll to left
            // A caret beyond the right edge scrolls left just enough to put it on the last pixel
            // column.
            scrollOffset += getWidth() - 1 - aCaretX;
        }
	}
}
