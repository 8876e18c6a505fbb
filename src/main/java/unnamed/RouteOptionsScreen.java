package unnamed;

import javax.microedition.lcdui.Command;

/**
 * This screen lets the user choose the route options: route type, update interval and toll roads.
 * In advanced mode all three are shown and kept in the saved settings that new routes start from;
 * otherwise only the update interval of the current route is shown.
 */
public final class RouteOptionsScreen extends SettingsBase
		implements ResultCallback {

	private SelectorBox routeTypeChoice;

	private SelectorBox intervalChoice;

	private SelectorBox tollChoice;

	private Command backCommand = null;

	private Command okCommand = null;

	private NavigationScreen form = null;

	private boolean advanced = false;

	/**
	 * Set while the screen is suspended or finished; events are ignored then.
	 */
	private volatile boolean suspended = false;

	public RouteOptionsScreen() {
		super();
		form = new NavigationScreen();
		FormLayout layout = form.getSoftKeys();
		layout.setTitleText("Routenoptionen");
		layout.setLayoutMode(-111);
		okCommand = new Command("OK", Command.OK, 0);
		backCommand = new Command("Zur\u00fcck", Command.BACK, 1);
		layout.addPrimaryCommand(backCommand);
		layout.addSecondaryCommand(okCommand);
		layout.setListener(this);
		routeTypeChoice = new SelectorBox("Routenart", RouteOptionValues.routeTypeNames);
		intervalChoice = new SelectorBox("Update", RouteOptionValues.intervalNames);
		tollChoice = new SelectorBox("Mautstra\u00dfen", RouteOptionValues.tollNames);
		// Must run after the three selectors exist, because it adds them to the form.
		setAdvanced(false);
	}

	/**
	 * Advanced mode shows all options on the saved settings; otherwise only the interval of the
	 * current route is shown.
	 */
	public void setAdvanced(boolean isAdvanced) {
		advanced = isAdvanced;
		// The persistence flag follows the mode: only advanced mode works on the saved settings.
		setPersistent(isAdvanced);
		// Emptying the form first lets the mode change repeatedly without adding items twice.
		form.removeAllItems();
		if (advanced) {
			form.addItem(routeTypeChoice);
		}
		form.addItem(intervalChoice);
		if (advanced) {
			form.addItem(tollChoice);
		}
	}

	public void onCommandEvent(Component source, int type, Object details) {
		if (suspended) {
			return;
		}
		// A type 3 event is handled like the back command.
		if (details == backCommand || type == 3) {
			complete(2, null);
			// Set after completing, so further presses are ignored until the screen resumes.
			suspended = true;
		} else if (details == okCommand) {
			final SettingsData settings = getSettings();
			settings.setInterval(SettingsStore.UPDATE_INTERVALS[intervalChoice.getSelectedIndex()]);
			// In simple mode, route type and toll keep the values reloaded on resume.
			if (advanced) {
				settings.setRouteType(RouteOptionValues.routeTypeCodes[routeTypeChoice.getSelectedIndex()]);
				settings.setToll(RouteOptionValues.tollCodes[tollChoice.getSelectedIndex()]);
			}
			// Only the settings object changes here. Nothing reaches the store until
			// SettingsData.save.
			complete(1, null);
			suspended = true;
		}
	}

	public void onSuspendChanged(boolean newVal) {
		suspended = newVal;
		if (! suspended) {
			final SettingsData settings = getSettings();
			// Discards unsaved changes, so the selectors always show the stored values.
			settings.reload();
			// All three selectors are set even when hidden, so switching to advanced mode shows
			// current values.
			routeTypeChoice.selectIndex(indexOf(RouteOptionValues.routeTypeCodes, settings.getRouteType()));
			intervalChoice.selectIndex(indexOf(SettingsStore.UPDATE_INTERVALS, settings.getInterval()));
			tollChoice.selectIndex(indexOf(RouteOptionValues.tollCodes, settings.getToll()));
			form.setIndex(0);
			DisplayManager.getInstance().setModal(form, true);
		}
	}

	public void execute() {
		onSuspendChanged(false);
	}

	public void cleanup() {
		onSuspendChanged(true);
	}

	public final String toString() {
		return "RouteOptions";
	}
}
