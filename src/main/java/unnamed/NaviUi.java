package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The navigation screen. Shows the guidance of the NavEngine on a ProxyScreen and completes with
 * 1 (main menu), 2 (Aktualisieren) or 4 (exit); "Routeninfo" runs a DestinationDialog on top.
 */
public class NaviUi extends NaviDisplayManager implements Observer, ResultCallback, InteractionCallback {

	/**
	 * The soft keys listen to this object, so onCommandEvent also receives events from components
	 * other than the screen. It filters those out.
	 */
	private ProxyScreen screen = new ProxyScreen();
	private Command menuCommand = new Command("Men\u00fc", Command.BACK, 1);
	private Command updateCommand = new Command("Aktualisieren", Command.OK, 2);
	private Command infoCommand = new Command("Routeninfo", Command.OK, 3);
	private Command exitCommand = new Command("Exit", Command.EXIT, 4);
	private NavEngine engine;
	private DestinationDialog routeInfo;
	/**
	 * Starts true, so guidance changes before execute() only update the screen state and do not
	 * repaint.
	 */
	private volatile boolean paused = true;

	public NaviUi() {
		FormLayout keys = screen.getSoftKeys();
		keys.setListener(this);
		// the guidance fills the screen: soft keys work, their labels show only with a menu open
		keys.setLayoutMode(-112);
		keys.addPrimaryCommand(menuCommand);
		keys.addSecondaryCommand(updateCommand);
		keys.addSecondaryCommand(infoCommand);
		keys.addSecondaryCommand(exitCommand);
	}

	public void showRoute(NavEngine aRouteService) {
		// The engine must also be an Observable, or the cast below throws. Each notification it
		// sends redraws the guidance.
		engine = aRouteService;
		((Observable) engine).addObserver(this);
	}

	public void showScreen(int id) {
		showGuidance();
	}

	public void showMenu() {
		clear();
	}

	public void showHome() {
		clear();
	}

	public void handle(Observable source, Object arg) {
		showGuidance();
	}

	/**
	 * Needle: the turn of the next step (3), straight on (8), a ring while off the route: towards
	 * the nearest route point (1, 2) or the destination (9, 10); the finish flag once arrived (5, 6).
	 */
	private synchronized void showGuidance() {
		// Does nothing until showRoute has set an engine, whether called from a notification or
		// from showScreen.
		if (engine == null)
			return;
		int phase = engine.getStatus();
		int mode = engine.getTurnMode();
		int angle = engine.getTurnAngle();
		switch (phase) {
		case 0:
			// Phase 0 hides the needle with the same mode that clear() uses. Hint and status are
			// also blanked below.
			mode = -1;
			break;
		case 1:
		case 2:
		case 9:
		case 10:
			mode = 100;
			// Relative bearing: with target and heading both in 0..359 the result stays in 0..359.
			// For example, target 10 and heading 350 give 20.
			angle = (engine.getTargetBearing() - engine.getHeading() + 360) % 360;
			break;
		case 5:
		case 6:
			mode = 101;
			break;
		}
		screen.setNeedle(mode, angle, engine.getTurnIcon(), false);
		screen.setArrow(phase == 3 ? engine.getGuidanceCode() : 0);
		// A valid position passes strength 4, which fills all four bars of SignalBarsDrawer. An
		// invalid one fills none.
		screen.setSignalState(engine.isPositionValid(), engine.isPositionValid() ? 4 : 0);
		screen.setHeader(engine.getName());
		screen.setHint(phase == 0 ? null : FormatUtil.formatDistance(engine.getStepDistance()) + " "
				+ (engine.getDescription() != null ? engine.getDescription() : ""));
		screen.setStatus(phase == 0 ? null : FormatUtil.formatDistance(engine.getRemainingDistance()) + "  "
				+ engine.getRemainingMinutes() + " min");
		// While suspended, the values are only stored. On resume, onSuspendChanged asks the screen
		// to redraw.
		if (!paused)
			DisplayManager.getInstance().repaint();
	}

	/**
	 * Uses the same lock as showGuidance, so the two never interleave on the screen fields.
	 */
	private synchronized void clear() {
		screen.setNeedle(-1, 0, 0, false);
		screen.setArrow(0);
		screen.setHeader(null);
		screen.setHint(null);
		screen.setStatus(null);
	}

	public void onCommandEvent(Component aComponent, int aType, Object aCommand) {
		// Ignored while suspended, for example while the route info dialog is on top.
		if (paused || aComponent != screen)
			return;
		if (aCommand == menuCommand) {
			complete(1, null);
		} else if (aCommand == updateCommand) {
			complete(2, null);
		} else if (aCommand == exitCommand) {
			complete(4, null);
		} else if (aCommand == infoCommand) {
			// Created once, then shown again with fresh route values on each later request.
			if (routeInfo == null) {
				routeInfo = new DestinationDialog();
				routeInfo.setCallback(this);
			}
			routeInfo.show(engine.getDataAt(-1), engine.getRouteMinutes() + " min", null,
					FormatUtil.formatKilometers(engine.getRouteDistance()), engine.getStringAt(-1));
			try {
				addSubManager(routeInfo);
			} catch (InteractionException e) {
			}
		}
	}

	/**
	 * The route info dialog has closed; the screen comes back through onSuspendChanged.
	 */
	public void onEvent(InteractionManager issuer, int result, Object value) {
	}

	public void onSuspendChanged(boolean isSuspended) {
		paused = isSuspended;
		if (!isSuspended) {
			screen.requestRedraw();
			DisplayManager.getInstance().setModal(screen, true);
		}
	}

	public void execute() {
		onSuspendChanged(false);
	}

	public void cleanup() {
		onSuspendChanged(true);
	}
}
