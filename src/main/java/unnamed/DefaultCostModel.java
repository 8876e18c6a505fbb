/*
 * Drives a single ChoicePanel screen: a scrollable text body plus soft keys holding help, info,
 * exit and any added choices, with this object listening for their events. The suspended flag
 * gates everything; execute clears it and shows the panel modally, and cleanup sets it and stops a
 * running interaction. Command events either exit, open the reusable info screen or help
 * interaction, or pass a choice label to reportChoice. currentInteraction records which of these
 * is current.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class DefaultCostModel extends TriStateManager implements InteractionCallback, ResultCallback
{
	// user interface elements
	private TopicMenuForm helpScreen = null;

	private ChoicePanel display = null;

	private FormLayout commandMenu = null;

	private ScrollableText textBox = null;

	private BaseScreen infoScreen = null;

	// user commands
	private Command exitCommand = new Command("Exit", Command.EXIT, 0);

	private Command infoCommand = new Command("Info über", Command.SCREEN, 99);

	private Command helpCommand = new Command("Hilfe", Command.HELP, 98);

	// status variables
	private boolean suspended = true;

	/**
	 * Holds the display, info screen or help interaction last shown or started.
	 */
	private Object currentInteraction = null;

	public DefaultCostModel()
	{
		this.display = new ChoicePanel();

		this.commandMenu = this.display.getSoftKeys();
		this.commandMenu.setMargins(5, 5, 5, 5);
		this.commandMenu.setLayoutMode(-111);
		this.commandMenu.addSecondaryCommand(this.helpCommand);
		this.commandMenu.addSecondaryCommand(this.infoCommand);
		this.commandMenu.addSecondaryCommand(this.exitCommand);
		this.commandMenu.setListener(this);

		this.textBox = new ScrollableText(BaseFonts.bodyFont, this.display.computeContentHeight(true, true), 1);

		this.display.setBody(this.textBox);
	}

	public void setTitle(String title)
	{
		this.commandMenu.setTitleText(title);

		DisplayManager.getInstance().repaint();
	}

	public void setText(String text)
	{
		// A null text removes the body from the panel instead of clearing the text box.
		if (text != null) {
			this.textBox.setText(text);
			this.display.setBody(this.textBox);
		} else
			this.display.setBody(null);

		DisplayManager.getInstance().repaint();
	}

	public void onChoiceAdded(String label)
	{
		// Choices get priority 5 and so sort ahead of help (98), info (99) and exit; adding one to
		// those three puts it at index 0.
		this.commandMenu.addSecondaryCommand(new Command(label, Command.SCREEN, 5));
	}

	public void onPrimaryChoiceSet(String label)
	{
		// getPrimaryCommandState returns -111 only for an empty primary list, so this removes
		// every existing primary command and leaves exactly the new one.
		while (this.commandMenu.getPrimaryCommandState() != -111)
			this.commandMenu.removePrimaryCommand(this.commandMenu.getPrimaryCommand(0));

		this.commandMenu.addPrimaryCommand(new Command(label, Command.SCREEN, 0));
	}

	public void onSuspendChanged(boolean suspended)
	{
		this.suspended = suspended;

		// suspended == true means events are ignored. Switching to true stops a running interaction.
		// Switching to false shows the main display modally again.
		if (this.suspended) {
			// stop the current interaction if there is one
			if (this.currentInteraction instanceof InteractionManager) {
				// A failed stop is only logged, and currentInteraction is left as it was.
				try {
					((InteractionManager)this.currentInteraction).stop();
				} catch (DialogException e) {
					AppConfig.defaultConfig.log("unable to stop interaction manager");
					e.printStackTrace();
				}
			}
		} else {
			// Resuming always returns to the main panel, replacing any target recorded by showBox
			// or startSubInteraction while suspended.
			this.currentInteraction = this.display;
			DisplayManager.getInstance().setModal(this.display, true);
		}
	}

	public void execute() throws InteractionException
	{
		this.onSuspendChanged(false);
	}

	public void cleanup()
	{
		this.onSuspendChanged(true);
	}

	public void onEvent(InteractionManager interaction, int type, Object event)
	{
		// Events are handled only while not suspended.
		if (this.suspended)
			return;

		// Any event from the help interaction brings back the main panel.
		if (interaction == this.helpScreen)
			this.showBox(this.display);
	}

	public void onCommandEvent(Component box, int type, Object event)
	{
		if (this.suspended)
			return;

		// The info and help screens are built on first use and then reused. Any other non-null
		// command is passed by its label to reportChoice.
		if (box == this.display) {
			if (event == this.exitCommand)
				ExecutionFramework.getInstance().exit();
			else if (event == this.infoCommand) {
				if (this.infoScreen == null) {
					this.infoScreen = new AboutScreen();
					this.infoScreen.getSoftKeys().setListener(this);
				}

				this.showBox(this.infoScreen);
			} else if (event == this.helpCommand) {
				if (this.helpScreen == null) {
					this.helpScreen = new TopicMenuForm();
					this.helpScreen.setCallback(this);
				}

				this.startSubInteraction(this.helpScreen);
			} else if (event != null)
				this.reportChoice(((Command)event).getLabel());
		} else if (box == this.infoScreen)
			this.showBox(this.display);
	}

	private void showBox(Component box)
	{
		// While suspended, the target is only recorded and is not shown.
		if (this.suspended)
			this.currentInteraction = box;
		else {
			DisplayManager.getInstance().setModal(box, true);
			this.currentInteraction = box;
		}
	}

	private void startSubInteraction(InteractionManager interaction)
	{
		if (this.suspended)
			this.currentInteraction = interaction;
		else {
			try {
				interaction.start();
				// Recorded only after start succeeds; on failure the previous interaction stays
				// current.
				this.currentInteraction = interaction;
			} catch (InteractionException e) {
				AppConfig.defaultConfig.log("TACTXDialogManager: unable to start interaction manager.");
				e.printStackTrace();
			}
		}
	}
}
