package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The main menu. Its results: 1 a new destination, 2 back to the running route (or exit without
 * one), 3 the destination advisor, 4 the interrupted route's destination to continue, 5 GPS info.
 * The other entries run here as sub interactions and come back to the menu.
 */
public final class NaviMainScreen extends AddressInputManager
		implements ResultCallback, InteractionCallback {

	/**
	 * select() switches on the position in this array, so reordering entries changes what each one
	 * does.
	 */
	private static final String[] ENTRIES = { "Neues Ziel", "Letzte Ziele", "Take me home",
		"Sonderziele", "Zielassistent", "Route fortsetzen", "Ger\u00e4teliste", "GPS-Info",
		"Einstellungen", "Routenoptionen", "Hilfe", "Info \u00fcber", "Exit" };

	private ImageList menu = null;

	private StreetAddressForm addressForm = null;

	private AddressForm poiForm = null;

	private BaseScreen infoScreen = null;

	private AddressSelection recentList = null;

	private RouteContinueScreen continueScreen = null;

	private SettingsScreen settings = null;

	private RouteOptionsScreen routeOptions = null;

	private TopicMenuForm helpManager = null;

	private CorridorSource deviceList = null;

	/**
	 * Both forms share these commands, and onCommandEvent tells them apart by identity.
	 */
	private Command nextCommand = new Command("Weiter", Command.OK, 1);

	private Command backCommand = new Command("Zur\u00fcck", Command.BACK, 2);

	private Command exitCommand = new Command("Exit", Command.EXIT, 0);

	private CoverageArea lastDestination = null;

	private volatile boolean routeActive = false;

	/** Set while a sub interaction runs or the menu is finished; commands are ignored then. */
	private volatile boolean paused = false;

	/**
	 * Set while the recent list is shown again after "Als Home setzen" or "L\u00f6schen"; it then
	 * runs outside the menu's chain, so the menu does not show itself when a dialog of the list
	 * ends.
	 */
	private volatile boolean listShown = false;

	public NaviMainScreen() {
		menu = new ImageList(ENTRIES, null);
		FormLayout layout = menu.getSoftKeys();
		layout.setTitleText("NaviGate");
		layout.addPrimaryCommand(exitCommand);
		layout.setLayoutMode(-111);
		layout.setSplitMode(true);
		// The menu's commands arrive in onCommandEvent.
		layout.setListener(this);
		addressForm = new StreetAddressForm();
		poiForm = new AddressForm();
		addCommands(addressForm, "Neues Ziel");
		addCommands(poiForm, "Sonderziele");
	}

	private void addCommands(BaseScreen form, String title) {
		FormLayout layout = form.getSoftKeys();
		layout.setTitleText(title);
		layout.addPrimaryCommand(backCommand);
		layout.addSecondaryCommand(nextCommand);
		layout.setLayoutMode(-111);
		layout.setListener(this);
	}

	/**
	 * 1 while a route is active, 2 otherwise; it decides what "Route fortsetzen" does.
	 */
	public void setRouteStatus(int status) {
		// Any status other than 1 counts as no active route.
		routeActive = (status == 1);
	}

	/**
	 * A new route has started: the forms start empty next time.
	 */
	public void onRouteStarted() {
		addressForm.clearFields();
		poiForm.reset();
	}

	public void onSuspendChanged(boolean suspend) {
		paused = suspend;
		// A list shown again by resume stays up; the menu shows itself only when no such list is
		// out.
		if (! paused && ! listShown) {
			DisplayManager.getInstance().setModal(menu, true);
		}
	}

	public void execute() {
		listShown = false;
		onSuspendChanged(false);
	}

	public void cleanup() {
		onSuspendChanged(true);
	}

	public void onCommandEvent(Component source, int code, Object data) {
		// Commands that come while a sub interaction runs or after cleanup are ignored.
		if (paused) {
			return;
		}
		if (source == menu) {
			// The exit command quits whatever entry is selected.
			if (data == exitCommand) {
				ExecutionFramework.getInstance().exit();
			} else if (code == 3 && routeActive) {
				complete(2, null);
			} else if (code == 2) {
				// Code 2 opens the selected entry.
				select(menu.getSelectedIndex());
			}
		} else if (data == backCommand || code == 3 || source == infoScreen) {
			DisplayManager.getInstance().setModal(menu, true);
		} else if (data == nextCommand) {
			// Weiter does nothing until the form holds a usable address.
			if (source == addressForm && addressForm.hasAddress()) {
				complete(1, addressForm.buildAddress());
			} else if (source == poiForm && poiForm.isAddressUsable()) {
				complete(1, poiForm.toAddress());
			}
		}
	}

	private void select(int entry) {
		switch (entry) {
			case 0:
				DisplayManager.getInstance().setModal(addressForm, true);
				break;
			case 1:
				if (recentList == null) {
					recentList = new AddressSelection();
					recentList.setTitle("Letzte Ziele");
					recentList.setCallback(this);
				}
				// Refilled on each opening, so it shows the current places.
				recentList.setAddresses(RecentPlaceStore.getInstance().getPlaces(), true, false);
				startSub(recentList);
				break;
			case 2:
				CoverageArea home = RecentPlaceStore.getInstance().getHome();
				// Without a home set, Take me home does nothing.
				if (home != null) {
					complete(1, home);
				}
				break;
			case 3:
				DisplayManager.getInstance().setModal(poiForm, true);
				break;
			case 4:
				complete(3, null);
				break;
			case 5:
				if (routeActive) {
					complete(2, null);
				} else {
					// Kept, so complete(4) passes the destination the screen confirmed.
					lastDestination = loadLastDestination();
					if (lastDestination != null) {
						if (continueScreen == null) {
							continueScreen = new RouteContinueScreen();
							continueScreen.setCallback(this);
						}
						continueScreen.confirm(lastDestination, 0, 0);
						startSub(continueScreen);
					}
				}
				break;
			case 6:
				if (deviceList == null) {
					deviceList = new DefaultCorridorSource();
					deviceList.setCallback(this);
				}
				startSub(deviceList);
				break;
			case 7:
				complete(5, null);
				break;
			case 8:
				if (settings == null) {
					settings = new SettingsScreen();
					// the menu edits the saved settings, not the ones of the current route
					settings.setPersistent(true);
					settings.setCallback(this);
				}
				startSub(settings);
				break;
			case 9:
				if (routeOptions == null) {
					routeOptions = new RouteOptionsScreen();
					routeOptions.setCallback(this);
				}
				// The advanced options are offered only without an active route.
				routeOptions.setAdvanced(! routeActive);
				startSub(routeOptions);
				break;
			case 10:
				if (helpManager == null) {
					helpManager = new TopicMenuForm();
					helpManager.setCallback(this);
				}
				startSub(helpManager);
				break;
			case 11:
				if (infoScreen == null) {
					infoScreen = new AboutScreen();
					// The about screen reports to this listener, not through a callback; any of
					// its commands brings the menu back.
					infoScreen.getSoftKeys().setListener(this);
				}
				DisplayManager.getInstance().setModal(infoScreen, true);
				break;
			case 12:
				ExecutionFramework.getInstance().exit();
				break;
		}
	}

	private void startSub(InteractionManager manager) {
		try {
			manager.start();
		} catch (InteractionException e) {
			AppConfig.defaultConfig.log("NaviMainScreen: unable to start " + manager + ": " + e);
		}
	}

	/**
	 * The destination of the interrupted route, kept in record 3, or null.
	 */
	private CoverageArea loadLastDestination() {
		try {
			// Anything other than exactly one stored destination counts as none.
			CoverageArea[] areas = (CoverageArea[]) Registry.getInstance().getObject(3, new AddressSerializer());
			return areas.length == 1 ? areas[0] : null;
		} catch (ApplicationException e) {
			return null;
		}
	}

	/**
	 * Results of the sub interactions. The menu shows itself again when one ends; after "Als Home
	 * setzen" and "L\u00f6schen" the recent list is shown again.
	 */
	public void onEvent(InteractionManager issuer, int result, Object param) {
		if (issuer == recentList) {
			// 3 sets home and 4 deletes; in both cases the list is shown again instead of the
			// menu.
			listShown = (result == 3 || result == 4);
			if (result == 1) {
				complete(1, param);
			} else if (listShown) {
				if (result == 3) {
					RecentPlaceStore.getInstance().setHome((CoverageArea) param);
				} else {
					// removePlace returns the remaining places, which refill the list.
					recentList.setAddresses(RecentPlaceStore.getInstance().removePlace((CoverageArea) param), true, false);
				}
				try {
					recentList.resume();
				} catch (DialogException e) {
					AppConfig.defaultConfig.log("NaviMainScreen: unable to show the recent list again");
				}
			} else if (result == 2) {
				// a list shown again by resume() no longer has the menu as parent
				onSuspendChanged(paused);
			}
		} else if (issuer == continueScreen && result == 1) {
			complete(4, lastDestination);
		} else if (issuer == deviceList && result == 1 && param != null) {
			try {
				Registry.getInstance().putString(0, ((NamedValue) param).getValue());
			} catch (ApplicationException e) {
				AppConfig.defaultConfig.log("NaviMainScreen: unable to store the GPS device");
			}
		}
	}
}
