package unnamed;

import javax.microedition.lcdui.Command;

/**
 * This screen lets the user edit the application settings.
 * 
 */
public final class SettingsScreen extends SettingsBase
		implements ResultCallback {

	/**
	 * The color mode selector.
	 */
	private SelectorBox colorModeChoice;

	/**
	 * The selector for the wrong-way request option.
	 */
	private SelectorBox rerouteModeChoice = null;

	/**
	 * The command to go back without processing the input.
	 */
	private Command backCommand = null;

	/**
	 * The command to go back and store the selected values.
	 */
	private Command okCommand = null;
	

	/**
	 * An unused selector.
	 */
	private SelectorBox spare = null;
	
	/**
	 * The lighting selector
	 */
	private SelectorBox lightingChoice;
	
	/**
	 * The sound options selector.
	 */
	private SelectorBox soundChoice;

	/**
	 * the currently used screen.
	 */
	private NavigationScreen form = null;

	/**
	 * Set while the screen is suspended or finished; events are ignored then.
	 */
	private volatile boolean suspended = false;
	
	/**
	 * the volume source widget
	 */
	private SelectorBox volumeChoice;	

	/**
	 * The default constructor, build the screens components.
	 */
	public SettingsScreen() {
		super();
		buildUi();
	}
	
	/**
	 * handle events sent by the form component wich is displayed
	 * on this screen.
	 * 
	 * @param source
	 *            the event's aSource component.
	 * @param type
	 *            the event's type.
	 * @param details
	 *            the event's details.
	 */
	public void onCommandEvent(Component source, int type, Object details) {
		// Once the result has been returned or while suspended, events are ignored so complete
		// runs once.
		if (suspended) {
			return;
		}
		
		if (details == backCommand || type == 3) {
			// Cancelling reloads the stored values so the selectors drop unsaved changes.
			loadSettings();
			complete(2, null);
			// The flag is set after complete so any further event from this form is ignored.
			suspended = true;
		} else if (details == okCommand) {
			// The selected values are copied into the settings before complete, which saves them
			// for result 1.
			saveSettings();
			complete(1, null);
			suspended = true;
		}
	}
	
	/**
	 * return a human readable name.
	 * 
	 * @return a human readable name for this object.
	 */
	public final String toString() {
		return "UserSettings"; //$NON-NLS-1$
	}	
	
	/**
	 * Implementing the {@link ResultCallback#onSuspendChanged(boolean)} method.
	 * 
	 * @param newVal
	 *            see {@link ResultCallback#onSuspendChanged(boolean)}
	 */
	public void onSuspendChanged(boolean newVal) {
		suspended = newVal;
		
		if (! suspended) {
			// Selectors are refreshed from stored settings every time the screen is shown, and the
			// focus returns to the first item.
			loadSettings();
			// always set the index to 0 
			form.setIndex(0);
			DisplayManager.getInstance().setModal(form, true);
		}
	}
	
	/**
	 * Show the settings screen.
	 */
	public void execute() {
		onSuspendChanged(false);
	}

	/**
	 * Called to cleanup this manager after its result is returned.
	 */
	public void cleanup() {
		onSuspendChanged(true);
	}
	
	/**
	 * build the screens UI.
	 */
	private void buildUi() {
		form = new NavigationScreen();
		FormLayout layout = form.getSoftKeys();
		
		layout.setTitleText("Einstellungen");
		layout.setLayoutMode(-111);
		
		okCommand = new Command("OK",
                Command.OK, 0);
		backCommand = new Command("Zur\u00fcck",
				Command.BACK, 1);
		layout.addPrimaryCommand(backCommand);
		layout.addSecondaryCommand(okCommand);
		layout.setListener(this);
		
		String[] arr = RouteOptionValues.volumeNames;
		volumeChoice = new SelectorBox("Lautst\u00e4rke", arr); //$NON-NLS-1$
		form.addItem(volumeChoice);	
		
		arr = RouteOptionValues.soundModeNames;
		// The sound selector is filled from the sound mode names, and saveSettings and loadSettings
		// use the matching sound mode codes.
		soundChoice = new SelectorBox("Sound-Optionen",		arr);
		form.addItem(soundChoice);

		arr = RouteOptionValues.lightingNames;
		lightingChoice = new SelectorBox("Beleuchtung", arr); //$NON-NLS-1$
		form.addItem(lightingChoice);

		arr = RouteOptionValues.dayNightNames;
		colorModeChoice = new SelectorBox("Farbmodus", arr); //$NON-NLS-1$
		form.addItem(colorModeChoice);		
		
		arr = RouteOptionValues.rerouteModeNames;
		rerouteModeChoice = new SelectorBox("Fehlfahrtanfrage", arr); //$NON-NLS-1$
		form.addItem(rerouteModeChoice);
	}
	
	/**
	 * copy the selected values into the settings.
	 */
	private void saveSettings() {
		// Each selector index must be within the matching code array, so the name and code arrays
		// must have equal lengths.
		byte volume = RouteOptionValues.volumeLevels[volumeChoice
				.getSelectedIndex()];
		byte sound = RouteOptionValues.soundModeCodes[soundChoice
				.getSelectedIndex()];
		byte lighting = RouteOptionValues.lightingCodes[lightingChoice
				.getSelectedIndex()];
		byte colorMode = RouteOptionValues.dayNightCodes[colorModeChoice
				.getSelectedIndex()];
		// The reroute mode value is set before the color mode, unlike the order of the reads above.
		byte rerouteMode = RouteOptionValues.rerouteModeCodes[rerouteModeChoice.getSelectedIndex()];
		
		final SettingsData settings = getSettings();
		settings.setVolume(volume);
		settings.setSound(sound);
		settings.setLighting(lighting);
		settings.setRerouteMode(rerouteMode);
		settings.setColorMode(colorMode);
	}
	
	/**
	 * read the stored values and update the displayed selection.
	 */
	private void loadSettings() {
		final SettingsData settings = getSettings();
		// refresh the settings before each load
		settings.reload();
		int index = indexOf(RouteOptionValues.volumeLevels, settings.getVolume());
		// An unknown stored value selects index 0 because indexOf falls back to 0.
		volumeChoice.selectIndex(index);
		
		index = indexOf(RouteOptionValues.soundModeCodes, settings.getSound());
		soundChoice.selectIndex(index);
		
		index = indexOf(RouteOptionValues.lightingCodes, settings.getLighting());
		lightingChoice.selectIndex(index);
		
		index = indexOf(RouteOptionValues.dayNightCodes, settings.getColorMode());
		colorModeChoice.selectIndex(index);

		index = indexOf(RouteOptionValues.rerouteModeCodes, settings.getRerouteMode());
		rerouteModeChoice.selectIndex(index);
	}	
}
