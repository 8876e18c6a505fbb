package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A small single-text-edit screen allowing the recording of single lines as
 * input.
 * 
 */
public class TextInputScreen
		extends Component
		implements ResultCallback, ModalBox {
	
	/**
	 * A command that ends editing.
	 */
	private Command cancelCommand = new Command(
			"Abbruch", Command.CANCEL, 1);
	/**
	 * A command that deletes the character on the left side of the cursor.
	 */
	private Command backspaceCommand = new Command(
			"<C", Command.ITEM, 0);
	
	
	
	/**
	 * The actual edit box.
	 */
	private EditBox editor = null;
	
	/**
	 * a convenience wrapper to display the various elements
	 */
	private ChoicePanel form = new ChoicePanel();
	
	/**
	 * The only constructor.
	 */
	public TextInputScreen() {
		FormLayout layout = form.getSoftKeys();
		
		layout.setMargins(5, 5, 0, 0);
		layout.setListener(this);
		layout.addPrimaryCommand(cancelCommand);
		layout.setLayoutMode(-111);
		layout.setSplitMode(true);
		layout.addSecondaryCommand(backspaceCommand);
	}
	
	/**
	 * handle events.
	 * 
	 * @param source
	 *            the event's aSource component.
	 * @param type
	 *            the event's type.
	 * @param details
	 *            the event's details.
	 */
	public void onCommandEvent(Component source, int type, Object details) {
		// Only events from the wrapped form are handled.
		if (source != form) {
			return;
		}
		
		if (type == 0) {
			if (details == cancelCommand) {
				// The modal is removed before fireEvent so the caller's result handling runs with
				// this editor no longer shown.
				DisplayManager.getInstance().setModal(this, false);
				// Cancel returns result 1 with the current text, the same as navigation type 3.
				fireEvent(1,
                        editor.getText());
			}
		} else if (type == 3) {
			// handle navigation
			DisplayManager.getInstance().setModal(this, false);
			fireEvent(1, editor.getText());
		} else if (type == 1) {
			// handle commands
			if (details == backspaceCommand) {
				editor.deleteChar();
				invalidate();
			}
		} else if (type == 2) {
			DisplayManager.getInstance().setModal(this, false);
			// Type 2 ends with result 0 and the current text.
			fireEvent(0, editor.getText());
		}
	}
	
	/**
	 * Show the editor to edit the displayed item.
	 * 
	 * @param aTitle
	 *            the formscreen title
	 * @param anInitVal
	 *            the inital value
	 * @param maxLen
	 *            the maximum length
	 * @param mode
	 *            the editing mode.
	 */
	public void showEditor(String aTitle, String anInitVal, 
			int maxLen, int mode) {
		// Checked before the EditBox is built, which would also reject a negative length.
		if (maxLen < 0) {
			throw new IllegalArgumentException(
					"mx len must not be less than 0");
		}
		
		// Each call creates a new editor, so no input state carries over between uses.
		editor = new EditBox(
				FontConstants.bodyFont,
				form.getContentWidth(),
				mode,
				maxLen);
		editor.setText(anInitVal);
		// anInitVal must not be null here, although setText would accept null; the caret starts
		// after the initial text.
		editor.setCaretPos(anInitVal.length());
		
		// now do the display stuff - initialize and display the window.
		form.getSoftKeys().setTitleText(aTitle);
		form.setBody(editor);
		DisplayManager.getInstance().setModal(this, true);
	}
	
	/**
	 * Implement {@link Component}.getPreferredHeight().
	 * 
	 * @return The preferred height
	 */
	public int getPreferredHeight() {
		return form.getPreferredHeight();
	}
	
	/**
	 * Implement {@link Component}.getPreferredWidth().
	 * 
	 * @return The preferred width
	 */
	public int getPreferredWidth() {
		return form.getPreferredWidth();
	}

	/**
	 * Implement {@link Component}.paint(aPainter).
	 * 
	 * @param anOffscreenPainter
	 *            The painter to render into.
	 */
	public void paint(Painter anOffscreenPainter) {
		// The form is resized to this component before every paint.
		form.setSize(getWidth(), getHeight());
		form.paint(anOffscreenPainter);
	}

    public void handleEvent(PointerListener listener, int kind, int keyCode) {
        form.handleEvent(listener, kind, keyCode);
	}
}
