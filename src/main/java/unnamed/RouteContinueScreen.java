package unnamed;

import javax.microedition.lcdui.Command;

/**
 * This class asks if a route should be continued to the given address.
 */
public final class RouteContinueScreen extends AddressConfirmationManager
		implements ResultCallback {

	/**
	 * The "back" command - decline the confirmed action.
	 */
	private Command backCommand = null;

	/**
	 * The "next" command - confirm the confirmed action.
	 */
	private Command nextCommand = null;
	
	/**
	 * The actual dialog
	 */
	private MessageScreen view = null;
	
	/**
	 * Set while this screen is suspended; events are ignored then.
	 */
	private volatile boolean suspended = false;	
	
	/**
	 * the default constructor.
	 */
	public RouteContinueScreen() {
		buildUi();
	}

	/**
	 * handle events fired by the dialog.
	 * 
	 * @param source
	 *            the event's aSource component.
	 * @param type
	 *            the event's type.
	 * @param details
	 *            the event's details.
	 */
	public void onCommandEvent(Component source, int type, Object details) {
		// While suspended all dialog events are dropped, so a stale key cannot complete the
		// interaction twice.
		if (suspended) {
			return;
		}
		
		if (source != view) {
			return;
		}
		if (details == nextCommand) {
			// Result 1 means continue to the destination, result 2 means decline; event type 3 is
			// treated like the back command.
			complete(1, null);
		} else if (details == backCommand || type == 3) {
			complete(2, null);
		}
	}

	/**
	 * Set the dialog's message for the given destination.
	 * 
	 * @param address
	 *            the destination to be confirmed
	 * @param distance
	 *            The route distance (not used)
	 * @param time
	 *            The travel time (not used).
	 */
	public void confirm(CoverageArea address,
			int distance, int time) {
		// The distance and time arguments are not used; the message always shows the whole
		// formatted address.
		final StringBuffer destName = new StringBuffer();
		destName.append("M\u00f6chten Sie die Route zu diesem Ziel fortsetzen?\n\n");
		destName.append(FormatUtil.formatPlaceDetailed(address));
		view.setText(destName.toString());
	}

	/**
	 * Implement {@link ResultCallback#onSuspendChanged(boolean)}
	 * 
	 * @param newVal
	 *            the new value of aIsSuspended
	 */
	public void onSuspendChanged(boolean newVal) {
		suspended = newVal;
		
		if (! suspended) {
			// Becoming active again re-shows the dialog as the modal view; becoming suspended
			// leaves the display as it is.
			DisplayManager.getInstance().setModal(view, true);
		}
	}
	
	/**
	 * Show the dialog.
	 */
	public void execute() {
		// Showing and cleanup both go through onSuspendChanged so the suspended flag and the
		// display stay in step.
		onSuspendChanged(false);
	}
	
	
	/**
	 * Called to cleanup this manager after its result is returned.
	 */
	public void cleanup() {
		onSuspendChanged(true);
	}
	
		
	
	/**
	 * build the screen's UI.
	 */
	private void buildUi() {
		view = new MessageScreen();
		
		nextCommand = new Command("Weiter", Command.OK, 1);
		backCommand = new Command("Zur\u00fcck", Command.BACK, 2);
		
		FormLayout layout = view.getSoftKeys();
		
		layout.setMargins(5, 5, 5, 5);
		layout.setTitleText("Route fortsetzen");
		layout.addSecondaryCommand(nextCommand);
		layout.addPrimaryCommand(backCommand);
		layout.setListener(this);
		// The same layout flag value is used by the other modal screens built here.
		layout.setLayoutMode(-111);
	}	
}
