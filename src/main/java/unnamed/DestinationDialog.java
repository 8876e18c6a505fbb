/*
 * Shows a destination summary screen and a route text screen, with soft keys that switch between
 * them. show must run first: it builds both screens once and fills their texts, and execute throws
 * until it has. currentScreen records which screen is up, so resuming after a suspension brings
 * the same one back. While suspended, command events are ignored; the back command or command code
 * 3 ends the dialog with complete(1, null).
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class DestinationDialog extends RouteInfoManager implements ResultCallback {
	private MessageScreen destinationForm = null;
	private DialogScreen routeForm = null;
	private Command backCommand;
	private Command destinationCommand;
	private Command routeCommand;
	private volatile boolean inactive = false;
	/**
	 * Screen to bring back when onSuspendChanged(false) runs.
	 */
	private volatile Component currentScreen = null;

	public void show(CoverageArea aDestination,
			String aTravelTime, String aAssistant, String aDistance, String aRouteText) {
		// The three commands are created once and shared by both screens.
		if(backCommand == null) {
			backCommand = new Command("Zur\u00FCck", Command.STOP, 0);
			routeCommand = new Command("Route", Command.OK, 0);
			destinationCommand = new Command("Ziel", Command.OK, 0);
		}
		// Both screens are built together on the first call; later calls only replace their texts.
		if(destinationForm == null)
		{
			destinationForm = new MessageScreen();
			FormLayout commands = destinationForm.getSoftKeys();
			commands.setMargins(5, 5, 5, 5);
			commands.setTitleText("Ziel");
			commands.addSecondaryCommand(backCommand);
			commands.addSecondaryCommand(routeCommand);
			commands.setLayoutMode(-111);
			commands.setListener(this);

			routeForm = new DialogScreen();
			commands = routeForm.getSoftKeys();
			commands.setMargins(5, 5, 5, 5);
			commands.setTitleText("Route");
			commands.addSecondaryCommand(backCommand);
			commands.addSecondaryCommand(destinationCommand);
			commands.setLayoutMode(-111);
			commands.setListener(this);
		}
		buildDetails(aDestination, aTravelTime, aAssistant, aDistance);
		setRouteText(aRouteText);
	}

	private void setRouteText(String aText) {
		routeForm.setMessage(aText);
	}

	private void buildDetails(CoverageArea destination, String aTravelTime, String aAssistant,
							  String aDistance) {
		StringBuffer buf = new StringBuffer();
		// Without a destination a placeholder line is used. Travel time and distance are always
		// appended, and a null string appears as "null".
		if(destination == null) {
			buf.append("Kein Ziel ausgew\u00E4hlt");
		} else {
			buf.append(FormatUtil.formatPlaceDetailed(destination));
		}
		if(aAssistant != null) {
			buf.append("\n").append(aAssistant);
		}

		buf.append("\n\n");
		buf.append("Reisezeit: ").append(aTravelTime);
		buf.append("\n");
		buf.append("Strecke:   ").append(aDistance);

		destinationForm.setText(buf.toString());
	}

	public void onSuspendChanged(boolean aSuspend) {
		inactive = aSuspend;
		if(!aSuspend) {
			DisplayManager.getInstance().setModal(currentScreen, true);
		}
	}

	/**
	 * Starts on the destination screen by resuming with it as the current screen.
	 */
	public void execute() throws InteractionException {
		if(destinationForm == null)
			throw new InteractionException("must set parameters first!");
		currentScreen = destinationForm;
		onSuspendChanged(false);
	}

	/**
	 * Suspending marks the dialog inactive, so later command events are dropped.
	 */
	public void cleanup() {
		onSuspendChanged(true);
	}

	public void onCommandEvent(Component aSource, int aCommand, Object aData) {
		if(inactive)
			return;

		if(aSource == destinationForm || aSource == routeForm) {
			// Either soft key or command code 3 ends the dialog with result 1 and no data.
			if(aData == backCommand || aCommand == 3) {
				complete(1, null);
			} else if(aData == routeCommand) {
				currentScreen = routeForm;
				DisplayManager.getInstance().setModal(currentScreen, true);
			} else if(aData == destinationCommand) {
				currentScreen = destinationForm;
				DisplayManager.getInstance().setModal(currentScreen, true);
			}
		}
	}
}
