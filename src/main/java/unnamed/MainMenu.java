package unnamed;

import java.util.Vector;

/**
 * Implementation of the main application logic executor.
 */
public class MainMenu
implements ViewActions, Runnable, IntListener, TimeoutListener, InteractionCallback, Disposable
{
	private volatile byte state, pendingAction = 0, subState;
	private MessageDisplayManager infoDialog = null;
	private volatile boolean infoDialogOpen = false;
	private TriStateManager choiceDialog = null;
	private volatile boolean choiceDialogOpen = false;
	private volatile int choiceResult = 0;
	private MessageDisplayManager waitDialog = null;
	private volatile boolean waitDialogShown = false;
	private volatile int infoDialogResult = 0, waitDialogResult = 0;
	private int waitTimeoutId = Integer.MIN_VALUE;
	private Object backlightLock = new Object(), stateLock = new Object();
	private Thread worker = null;
	private volatile boolean stopRequested = false;
	private volatile int pendingEvents = 0;
	private CoverageArea currentDestination, lastDestination;
	private RouteModel routeService = new RequestManager();
	private AddressInputManager startView = null;
	private AbstractTagHandler destinationList = null;
	private AddressConfirmationManager confirmView = null;
	private NaviDisplayManager naviScreen = null;
	private CommandScreen gpsInfoView = null;
	private volatile boolean routeActive;
	private volatile byte backlightMode;
	private volatile int pendingAckId = -1, pendingRemoveId = -1,
	guidanceRouteId = -1;
	private CorridorSource deviceSearch = null;
	private volatile boolean gpsWaiting = false;
	private volatile int gpsStatus = -1;
	private int routeId;
	private boolean naviVisible, suppressUi;
	private GpsLocator gpsConnection = new GpsLocator();
	private volatile boolean restartRequested = false, gpsRetryFailed = false;
	private boolean commRecoveryPending;
	private volatile int pendingRouteId;
	private volatile byte routeStep;
	private volatile int timeoutId = Integer.MIN_VALUE,
	stateTimeoutId = Integer.MIN_VALUE,
	gcTimerId = Integer.MIN_VALUE;
	private volatile byte[] savedSettings = null;
	
	
	public MainMenu() {
		super();
	}
	
	
	public void start() {
		currentDestination = null;
		lastDestination = null;
		synchronized (stateLock) {
			state = 0;
		}
		subState = 0;
		routeActive = false;
		Application app = Application.getInstance();
		startView = app.getMainScreen();
		startView.setCallback(this);
		destinationList = app.getDestinationList();
		destinationList.setCallback(this);
		confirmView = app.getConfirmScreen();
		confirmView.setCallback(this);
		infoDialog = app.getInfoDialog();
		infoDialog.setCallback(this);
		choiceDialog = app.getChoiceDialog();
		choiceDialog.setCallback(this);
		choiceDialog.setPrimaryChoice("Abbruch", 1);
		choiceDialog.addDefaultChoice("Wdh.");
		choiceDialog.addChoice("Suche", 0);
		waitDialog = app.getWaitDialog();
		waitDialog.setCallback(this);
		naviScreen = app.getNaviScreen();
		naviScreen.setCallback(this);
		naviScreen.showRoute(AppContext.getNavEngine());
		gpsInfoView = app.getGpsInfoScreen();
		gpsInfoView.setCallback(this);
		deviceSearch = app.getDeviceSearch();
		deviceSearch.setCallback(this);
		pendingRouteId = -1;
		routeStep = 1;
		routeService.addListener(this);
		synchronized (backlightLock) {
			backlightMode = SettingsStore.getInstance().getSecondaryLighting();
		}
		if (backlightMode == 1) {
			BacklightController.getInstance().setMode(1);
		} else if (backlightMode == 0) {
			BacklightController.getInstance().setMode(4);
		} else {
			BacklightController.getInstance().setMode(2);
		}
		// With no voice output loaded the application cannot run. The user only gets the error, and
		// the busy wait blocks startup until it is closed or dispose() is called.
		if (AppContext.getVoiceOutput() == null) {
			showErrorDialog("Fehler!",
				"Keine Audiodateien gefunden!\n" +
				"Bitte überprüfen Sie Ihre Installation.\n" +
				"Abbruch beendet das Programm.", false);
			while (! stopRequested && infoDialogOpen) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ie) {}
			}
			ExecutionFramework.getInstance().exit();
			return;
		}
		AppContext.getVoiceOutput().setMuted(false);
		AppContext.getNetworkService().setRetryEnabled(true);
		naviVisible = true;
		suppressUi = false;
		setNaviVisible(false);
		// Only a fresh start (state 0) resets the secondary settings from the primary ones, so the
		// worker starts from the saved defaults.
		if (state == 0) {
			SettingsStore.getInstance().copyPrimaryToSecondary();
		}
		worker = new Thread(this);
		stopRequested = false;
		worker.start();
	}
	
	
	public void pause() {
		AppContext.getVoiceOutput().setMuted(true);
		AppContext.getNetworkService().setRetryEnabled(false);
	}

	
	public void resume() {
		AppContext.getVoiceOutput().setMuted(false);
		AppContext.getNetworkService().setRetryEnabled(true);
	}
	
	
	/**
	 * Executes main application logic.
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Only the thread created in start() may run the loop; any other caller of run() returns
		// at once, so a stray Runnable invocation cannot start a second state machine.
		if (Thread.currentThread() != worker) {
			return;
		}
		try {
			ExecutionFramework.getInstance().addTask(this);
			BinaryRecordStore registry = Registry.getInstance();
			AddressSerializer ads = new AddressSerializer();
			NavEngine handle = AppContext.getNavEngine();
			int selectedId = -1, updateId = -1;
			boolean update = false;
			long testTimeStamp = 0L;
			
			// Main execution loop.
	MAIN_LOOP: while (! stopRequested) {
				
				// If requested discard current screen.
				if (restartRequested) {
					synchronized (stateLock) {
						restartRequested = false;
						suppressUi = false;
						if (routeActive) {
							state = 11;
							subState = 0;
						} else {
							state = 0;
						}
					}
				}
				
				// Assert that garbage collection is periodically triggered.
				if (gcTimerId == Integer.MIN_VALUE) {
					// The timer id is reset to MIN_VALUE when it fires in onTimeout, so one
					// collection is always scheduled, every 90 seconds.
					gcTimerId = TimeoutScheduler.schedule(90000L, this, "Garbage Collection");
				}
				
				// If no interaction timer is to be expected cancel existing one.
				if (stateTimeoutId != Integer.MIN_VALUE
					&& handle.getStatus() != 2
					&& handle.getStatus() != 0) {
					TimeoutScheduler.cancel(stateTimeoutId);
					stateTimeoutId = Integer.MIN_VALUE;
				}
				
				// The wait dialog was stopped: drop the pending request.
				if (waitDialogResult == 1) {
					routeService.cancel(selectedId);
					update = true;
					waitDialogResult = 0;
				}
				// When a result comes in for the same id as the load that was retried (step 3),
				// the load falls back to step 2 and is handled again below.
				if (routeStep == 3 && selectedId == pendingRouteId && update) {
					routeStep = 2;
				}
				
				// Handle the state of the route being loaded.
				if (routeStep != 3) {
					if (pendingRouteId != -1) {
						handle.hideGuidance();
						synchronized (stateLock) {
							state = 13;
							setNaviVisible(false);
							suppressUi = true;
						}
						showErrorDialog("Fehler",
							"Ihre Route konnte nicht vollständig geladen werden.\n\n" +
							"<Wdh.>: Erneuter Versuch\n" +
							"<Abbruch>: Zurück zum Hauptmenü", true);
						while (infoDialogOpen) {
							try {
								Thread.sleep(100L);
							} catch (InterruptedException ie) {}
						}
						// Result 1 is the "Abbruch" button, the first option given to setCommands:
						// it drops the partly loaded route and returns to the menu. Any other
						// result retries the load and parks at step 3.
						if (infoDialogResult == 1) {
							routeActive = false;
							routeService.release(pendingRouteId);
							routeService.stopAutoUpdate();
							registry.removeRecord(3);
							synchronized (stateLock) {
								state = 0;
								suppressUi = false;
							}
							routeStep = 1;
							pendingRouteId = -1;
							routeService.reset();
						} else {
							routeService.acknowledgeAndWait(pendingRouteId);
							routeStep = 3;
						}
					} else if (routeStep == 0) {
						handle.showGuidance();
						synchronized (stateLock) {
							subState = 0;
							state = 12;
							suppressUi = false;
						}
						routeStep = 1;
						setNaviVisible(true);
					}
				}
				
				// Deactivate navigation screen if not used.
				if (state != 12 && state != 11) {
					setNaviVisible(false);
				}
				
				// Handle state machine.
				switch (state) {
					case 0:
						// Initial page content generation.
						synchronized (stateLock) {
							if (routeActive) {
								startView.setRouteStatus(1);
							} else {
								startView.setRouteStatus(2);
							}
							savedSettings = SettingsStore.getInstance().toBytes();
							startView.start();
							state = 1;
						}
						break;
					
					case 2:
						SettingsStore.getInstance().copyPrimaryToSecondary();
						//$FALL-THROUGH$
					case 3:
						// Start destination request.
						waitForGpsFix(true);
						if (restartRequested) {
							continue MAIN_LOOP;
						}
						synchronized (stateLock) {
							// State 3 sends request type 2 and remembers the id as the guidance
							// route. State 2 sends type 0 and sets it as the limit.
							int requestType = (state == 3) ? 2 : 0;
							routeId = routeService.update(requestType, currentDestination, true);
							if (requestType == 0) {
								routeService.hold(routeId);
							}
							if (state == 3) {
								guidanceRouteId = routeId;
							}
							state = 7;
						}
						break;
					
					case 5:
						// Request for a destination picked from the list.
						waitForGpsFix(true);
						if (restartRequested) {
							continue MAIN_LOOP;
						}
						synchronized (stateLock) {
							routeId = routeService.update(4, currentDestination, true);
							routeService.hold(routeId);
							state = 7;
						}
						break;
					
					case 6:
						// Request for the destination advisor.
						synchronized (stateLock) {
							routeId = routeService.update(10, null, true);
							state = 8;
						}
						break;
					
					case 7:
						// Check status of last issued request.
						synchronized (stateLock) {
							// update is true only on the pass where the wait dialog was stopped,
							// so stopping it cancels the request and returns to the menu.
							if (update) {
								state = 0;
								if (routeActive) {
									subState = 2;
								}
							} else if (! routeService.isPending(routeId) && handle.getStringAt(routeId) != null) {
								state = 9;
							}
						}
						break;
					
					case 8:
						if (update) {
							synchronized (stateLock) {
								state = 0;
							}
						}
						break;
					
					case 9: {
						// Show the found destination for confirmation.
						CoverageArea dest = handle.getDataAt(routeId);
						if (dest != null) {
							if (waitDialogShown) {
								waitDialog.stop();
								waitDialogShown = false;
								waitDialogResult = 0;
							}
							synchronized (stateLock) {
								// The server's address replaces the typed one only when the two do
								// not overlap, so the user's own wording is kept when they match.
								if (! dest.overlaps(currentDestination)) {
									currentDestination = dest;
								}
								confirmView.confirm(currentDestination, handle.getRouteDistance(), handle.getRouteMinutes());
								state = 10;
								confirmView.start();
								// Unless the user answers first, the confirmation timer confirms
								// on its own after 60 seconds (see onTimeout).
								timeoutId = TimeoutScheduler.schedule(60000L, this, "UI Auto Start");
							}
							Tones.playPreset(0);
						}
						break;
					}
					
					case 11: {
						// Start or resume the route.
						boolean started = false;
						switch (subState) {
							case 1:
								if (routeActive) {
									SettingsStore.getInstance().copyPrimaryToSecondary();
								}
								startView.onRouteStarted();
								naviScreen.showMenu();
								naviScreen.showScreen(routeId);
								handle.selectRoute(routeId);
								savedSettings = null;
								try {
									routeService.setDestination(routeId, lastDestination);
									started = true;
								} catch (InvalidStateException ise) {}
								break;
							case 2:
								if (savedSettings != null) {
									SettingsStore.getInstance().fromBytes(savedSettings);
									savedSettings = null;
								}
								handle.discardRoute(routeId);
								routeService.cancel(routeId);
								break;
							default:
								break;
						}
						subState = 0;
						// -1 is passed through as given; guidance counts as running only when the
						// handle reports it, otherwise a GPS fix is awaited and the state is left
						// unchanged so the next pass tries again.
						if (handle.hasBits(-1)) {
							synchronized (stateLock) {
								setNaviVisible(true);
								state = 12;
								routeActive = true;
								commRecoveryPending = false;
								routeService.startAutoUpdate();
							}
						} else {
							waitForGpsFix(false);
							if (restartRequested) {
								continue MAIN_LOOP;
							}
						}
						if (started) {
							try {
								registry.putObject(3, new CoverageArea[] {lastDestination}, ads);
							} catch (ApplicationException ae) {}
							if (lastDestination != null && hasValidName(lastDestination)) {
								// Put the destination in front of the recent places.
								RecentPlaceStore destinationStore = RecentPlaceStore.getInstance();
								CoverageArea[] stored = destinationStore.getPlaces();
								CoverageArea[] places;
								if (stored.length != 0) {
									// The recent list holds at most 10 entries: the new
									// destination first, then up to nine older ones, with matches
									// to it removed. For example, 12 stored places with one match
									// give 1 + 9 = 10 entries.
									Vector vector = new Vector(11, 10);
									vector.addElement(lastDestination.copy());
									for (int i = 0; i < stored.length; i++) {
										if (! isSameDestination(stored[i], lastDestination)) {
											vector.addElement(stored[i]);
											if (vector.size() >= 10) {
												break;
											}
										}
									}
									places = new CoverageArea[vector.size()];
									vector.copyInto(places);
								} else {
									places = new CoverageArea[] {lastDestination.copy()};
								}
								destinationStore.setPlaces(places);
							}
						}
						break;
					}
					
					case 12: {
						// Navigation active: check the GPS connection.
						boolean lost = false;
						// After a failed GPS retry the connection is no longer checked, so the
						// user is not shown the loss dialog over and over.
						if (! gpsRetryFailed) {
							if (! gpsConnection.hasFix()) {
								lost = true;
								setNaviVisible(false);
								suppressUi = true;
								if (InteractionManager.isRunning(infoDialog)) {
									infoDialog.stop();
								}
								infoDialog.setTitle("Fehler!");
								infoDialog.setText("Die GPS-Verbindung wurde unterbrochen und konnte nicht wieder hergestellt werden." +
									"\nFür erneuten Versuch bitte \"Route fortsetzten\" auswählen.");
								infoDialog.setCommands(null, "Bestätigen");
								infoDialogOpen = true;
								InteractionManager.startInteraction(infoDialog);
								Tones.playBlocking(1);
								gpsConnection.stopAdapter();
							}
							while (lost && infoDialogOpen) {
								try {
									Thread.sleep(100L);
								} catch (InterruptedException ie) {}
							}
							// A lost fix ends the route, and the restart sends the loop back to
							// the menu.
							if (lost) {
								handle.abort();
								routeActive = false;
								routeService.stopAutoUpdate();
								restartRequested = true;
								continue MAIN_LOOP;
							}
							suppressUi = false;
						}
						setNaviVisible(true);
						break;
					}
					
					case 14:
						waitForGpsFix(true);
						restartRequested = false;
						synchronized (stateLock) {
							state = 15;
							gpsInfoView.start();
						}
						break;
					
					default:
						break;
				}
				if (pendingAction != 0) {
					byte action = pendingAction;
					// Setting 4 while the action runs makes onEvent treat the screen as busy
					// and only refresh it, so a second key press cannot queue another action; it
					// is reset to 0 once the action is done.
					pendingAction = 4;
					switch (action) {
						case 1:
							if (! InteractionManager.isRunning(naviScreen)) {
								naviScreen.start();
							}
							if (! routeActive || ! gpsConnection.hasFix()) {
								break;
							}
							try {
								routeId = routeService.requestUpdate();
							} catch (InvalidStateException ise) {
								break;
							}
							break;
						case 2:
							if (! InteractionManager.isRunning(naviScreen)) {
								naviScreen.start();
							}
							if (! routeActive || ! gpsConnection.hasFix()) {
								break;
							}
							try {
								routeId = updateId = routeService.load(true);
							} catch (InvalidStateException ise) {
								break;
							}
							break;
						case 3:
							synchronized (stateLock) {
								state = 0;
								AppContext.getVoiceOutput().setMuted(true);
							}
							break;
						default:
					}
					pendingAction = 0;
				}
				if (updateId != -1 && ! routeService.isPending(updateId)) {
					updateId = -1;
					naviScreen.showHome();
					handle.flush();
				}
				if ((pendingEvents & 0x100) != 0) {
					synchronized (this) { pendingEvents &= ~ 0x100; }
					switch (handle.getResultKind()) {
						case 1: {
							// Error reported by the server.
							int errorCode = handle.getServerError();
							if (routeService.getLastReportedId() == routeId) {
								int textIndex = errorCode;
								// Codes outside 1 to length-1 fall back to entry 0 of the index
								// table, so an unknown server code cannot index past the table.
								if (errorCode < 1 || errorCode > ErrorTexts.messageCodes.length - 1) {
									textIndex = 0;
								}
								showErrorDialog(new StringBuffer().append("Fehler! ").append(errorCode).toString(),
									new StringBuffer().append(ErrorTexts.messages[ErrorTexts.messageCodes[textIndex]]).append("\n")
									.append("Hotline-Nummer siehe \"Info über\"-Screen").toString(), true);
								while (infoDialogOpen) {
									try {
										Thread.sleep(100L);
									} catch (InterruptedException ie) {}
								}
								if (infoDialogResult == 1) {
									synchronized (stateLock) {
										state = routeActive ? (byte) 11 : (byte) 0;
										subState = routeActive ? (byte) 2 : (byte) 0;
										routeService.cancel(routeId);
									}
								} else {
									try {
										routeId = routeService.retry(routeId);
									} catch (InvalidStateException ise) {;}
								}
							}
							break;
						}
						case 2:
							switch (handle.getRecordFlags()) {
								case Integer.MIN_VALUE:
								//$FALL-THROUGH$
								case 16777216:
								//$FALL-THROUGH$
								case 67108864:
									showErrorDialog("Fehler!",
										"Positionsbestimmung Ihres Fahrzeugs nicht möglich.\n" +
										"(evtl. befinden Sie sich abseits des digitalisierten Straßennetzes - ggf. Standort verändern und Anfrage wiederholen)", true);
									while (infoDialogOpen) {
										try {
											Thread.sleep(100L);
										} catch (InterruptedException ie) {}
									}
									if (infoDialogResult == 1) {
										synchronized (stateLock) {
											currentDestination = lastDestination;
											state = routeActive ? (byte) 11 : (byte) 0;
											subState = routeActive ? (byte) 2 : (byte) 0;
											routeService.cancel(routeId);
											restartRequested = true;
										}
										continue MAIN_LOOP;
									} else {
										waitForGpsFix(true);
										if (restartRequested) {
											continue MAIN_LOOP;
										}
										try {
											routeId = routeService.retry(routeId);
										} catch (InvalidStateException ise) {;}
									}
									break;
								case 64:
									routeService.cancel(-99);
									break;
								case 4194304:
									showErrorDialog("Fehler!", "Routenberechnung nicht möglich.", true);
									while (infoDialogOpen) {
										try {
											Thread.sleep(100L);
										} catch (InterruptedException ie) {}
									}
									routeService.cancel(routeId);
									if (infoDialogResult == 1) {
										synchronized (stateLock) {
											currentDestination = lastDestination;
											state = routeActive ? (byte) 11 : (byte) 0;
											subState = routeActive ? (byte) 2 : (byte) 0;
											restartRequested = true;
										}
										continue MAIN_LOOP;
									} else {
										waitForGpsFix(true);
										if (restartRequested) {
											continue MAIN_LOOP;
										}
										try {
											routeId = routeService.retry(routeId);
										} catch (InvalidStateException ise) {;}
									}
									break;
								case 8388608:
									// A list of destinations was received.
									if (waitDialogShown) {
										waitDialog.stop();
										waitDialogShown = false;
										waitDialogResult = 0;
									}
									synchronized (stateLock) {
										if (state != 1 && state != 4) {
											CoverageArea[] destinations = handle.getDestinations();
											if (state == 8) {
												if (isSingleUnknownDestination(destinations)) {
													// Unusable answer to the advisor request.
													showErrorDialog("Fehler!",
														"Der Zielassistent ist aufgrund einer technischen Störung derzeit leider nicht verfügbar.", false);
													while (infoDialogOpen) {
														try {
															Thread.sleep(100L);
														} catch (InterruptedException ie) {}
													}
													routeService.cancel(routeId);
													restartRequested = true;
													continue MAIN_LOOP;
												}
												destinationList.setTitle("Zielassistent");
												destinationList.setAddresses(destinations, false, true);
											} else {
												String id = "Auswahlliste";
												if (allDestinationsReachable(destinations)) {
													id = "Suchgebiet";
												}
												destinationList.setTitle(id);
												destinationList.setAddresses(destinations, false, false);
											}
											destinationList.start();
											state = 4;
											routeService.cancel(routeId);
										}
									}
									break;
								case 33554432: {
									// Warn about unknown destination and restart.
									if (state == 8) {
										showErrorDialog("Fehler!",
											"Momentan liegen keine Ziele zur Abfrage für Sie bereit.\n" +
											"Ihren persönlichen Zielberater erreichen Die über die Beispielnetz Kurzwahl 5550.\n" +
											"Er stellt alle gewünschten Ziele für Sie zur Abfrage bereit.\n" +
											"\nAnrufen - Abfragen - Starten.", false);
									} else {
										currentDestination = null;
										showErrorDialog("Fehler!",
											"Ziel unbekannt\n" +
											"(ggf. Adresseingabe prüfen, z.B. Kombination Land <> Stadt falsch).", false);
									}
									while (infoDialogOpen) {
										try {
											Thread.sleep(100L);
										} catch (InterruptedException ie) {}
									}
									synchronized (stateLock) {
										state = routeActive ? (byte) 11 : (byte) 0;
										subState = routeActive ? (byte) 2 : (byte) 0;
										routeService.cancel(routeId);
										restartRequested = true;
									}
									continue MAIN_LOOP;
								}
								default:
									if (routeService.getLastReportedId() == routeId) {
										// Warn about unknown errors and restart.
										showErrorDialog("Fehler!",
											"Der Service ist zur Zeit nicht verfügbar.\n" +
											"Hotline-Nummer siehe 'Info über'-Screen.", false);
										while (infoDialogOpen) {
											try {
												Thread.sleep(100L);
											} catch (InterruptedException ie) {}
										}
										synchronized (stateLock) {
											currentDestination = lastDestination;
											state = routeActive ? (byte) 11 : (byte) 0;
											subState = routeActive ? (byte) 2 : (byte) 0;
											routeService.cancel(routeId);
											restartRequested = true;
										}
										continue MAIN_LOOP;
									}
									break;
							}
							break;
						case 4: {
							// Catch all parsing errors.
							int errorCode = handle.getParseError();
							// The sign bit is cleared so the reported parsing code is never
							// negative.
							errorCode &= 0x7FFFFFFF;
							if (routeService.getLastReportedId() == routeId) {
								showErrorDialog("Fehler!",
										new StringBuffer().append("Eine Nachricht der Zentrale\n").append(
										"konnte nicht verarbeitet werden.\n").append(
										"ParsingError ").append(errorCode).toString(), true);
								while (infoDialogOpen) {
									try {
										Thread.sleep(100L);
									} catch (InterruptedException ie) {}
								}
								if (infoDialogResult == 1) {
									synchronized (stateLock) {
										routeService.cancel(routeId);
										state = routeActive ? (byte) 11 : (byte) 0;
										subState = routeActive ? (byte) 2 : (byte) 0;
									}
								} else {
									try {
										routeId = routeService.retry(routeId);
									} catch (InvalidStateException ise) {;}
								}
							}
							break;
						}
						default:
					}
				}
				if ((pendingEvents & 1) != 0) {
					// Catch all navigation messages.
					synchronized (this) { pendingEvents &= ~ 1; }
					switch (handle.getState()) {
						case 2:
							if (stateTimeoutId != Integer.MIN_VALUE) {
								TimeoutScheduler.cancel(stateTimeoutId);
								stateTimeoutId = Integer.MIN_VALUE;
							}
							// When secondary setting 4 is non-zero, a route update is refused and
							// the screen returns home; otherwise the update is loaded once a GPS
							// fix is ready.
							if (SettingsStore.getInstance().getSecondaryRerouteMode() != 0) {
								handle.flush();
								naviScreen.showHome();
							} else {
								waitForGpsFix(false);
								if (restartRequested) {
									continue MAIN_LOOP;
								}
								try {
									updateId = routeService.load(false);
								} catch (InvalidStateException ise) {;}
							}
							break;
						case 4:
							if (updateId != -1) {
								routeService.cancel(updateId);
								updateId = -1;
							}
							break;
						case 6: {
							routeService.requestNextBlock(handle.getRouteIndex());
							break;
						}
						default:
							break;
					}
					if (pendingAckId != -1) {
						if (pendingAckId == guidanceRouteId) {
							handle.hideGuidance();
						}
						routeService.acknowledge(pendingAckId);
						pendingAckId = -1;
					}
					if (pendingRemoveId != -1) {
						if (pendingRemoveId == guidanceRouteId) {
							guidanceRouteId = -1;
						}
						routeService.cancel(pendingRemoveId);
						pendingRemoveId = -1;
					}
				}
				if ((pendingEvents & 2) != 0) {
					synchronized (this) { pendingEvents &= ~ 2; }
				}
				if ((pendingEvents & 4) != 0) {
					synchronized (this) { pendingEvents &= ~ 4; }
				}
				if ((pendingEvents & 8) != 0) {
					// Catch communication state changes.
					synchronized (this) { pendingEvents &= ~ 8; }
					int commState = handle.getStatus();
					if (routeActive) {
						switch (commState) {
							// States 5 and 6 end guidance for good and reset the settings. They,
							// and state 9, then clear the stored route only once until the
							// communication state changes again.
							case 5:
							case 6:
								// Guidance cannot be resumed.
								routeActive = false;
								SettingsStore.getInstance().copyPrimaryToSecondary();
								//$FALL-THROUGH$
							case 9:
								if (! commRecoveryPending) {
									registry.removeRecord(3);
									routeService.reset();
									commRecoveryPending = true;
								}
								break;
							default:
								commRecoveryPending = false;
								break;
						}
					}
				}
				if ((pendingEvents & 0x10) != 0) {
					synchronized (this) { pendingEvents &= ~ 0x10; }
				}
				if ((pendingEvents & 0x40) != 0) {
					synchronized (this) { pendingEvents &= ~ 0x40; }
				}
				
				
				// Handle failed requests.
				int failedId = routeService.takeFailedId();
				// Failed requests are skipped on a pass where the user stopped waiting, because
				// that request was dropped on purpose.
				if (! update && failedId != -1) {
					switch (routeService.getLastStatus()) {
						case 2:
						//$FALL-THROUGH$
						case 3:
						//$FALL-THROUGH$
						case 4:
							// Offer a retry for query errors.
							showErrorDialog("Fehler!",
								new StringBuffer().append("Kommunikation mit der Zentrale gestört. (").append(routeService.getLastHttpStatus()).append(")").toString(), true);
							while (infoDialogOpen) {
								try {
									Thread.sleep(100L);
								} catch (InterruptedException ie) {}
							}
							if (infoDialogResult == 1) {
								synchronized (stateLock) {
									routeService.cancel(failedId);
									if (state == 12) {
										state = 11;
										subState = 2;
									} else {
										state = 0;
										subState = 0;
									}
								}
								restartRequested = true;
								continue MAIN_LOOP;
							}
							try {
								routeId = routeService.retry(failedId);
								if (updateId == failedId) {
									updateId = routeId;
								}
							} catch (InvalidStateException ise) {;}
							break;
						case 5:
							showErrorDialog("Fehler!",
								"HTTP-Verbindung nicht erlaubt.\n" +
								"Bitte zuerst die Einstellungen ändern.", false);
							while (infoDialogOpen) {
								try {
									Thread.sleep(100L);
								} catch (InterruptedException ie) {}
							}
							restartRequested = true;
							continue MAIN_LOOP;
						case 7:
							showErrorDialog("Fehler!",
								"Netzverbindung nicht verfügbar. Möglicherweise ist Mobilfunk deaktiviert.\n" +
								"Bitte aktivieren Sie die Mobilfunkverbindung und versuchen Sie es erneut.", false);
							while (infoDialogOpen) {
								try {
									Thread.sleep(100L);
								} catch (InterruptedException ie) {}
							}
							restartRequested = true;
							continue MAIN_LOOP;
						default:
							break;
					}
				}
				int sentId = routeService.takeSentId();
				if (sentId != -1) {
					if (showWaitDialog("Zielanfrage", "Sende Anfrage an Zentrale")) {
						selectedId = sentId;
						waitTimeoutId = TimeoutScheduler.schedule(45000L, this, "Wait screen timeout");
					}
				} else if (waitDialogShown) {
					if (! routeService.isPending(selectedId)) {
						waitDialog.stop();
					}
					waitDialogResult = 0;
				}
				
				
				// Remove all residual events.
				update = false;
				// Residual service events are cleared at the end of every pass, so each pass sees
				// only events that arrived since the previous one.
				routeService.startNext();
				
				if (ExecutionFramework.getInstance().getMode() == 1) {
					// Reset the screens after eight seconds in this mode.
					if (testTimeStamp == 0L) {
						testTimeStamp = System.currentTimeMillis();
					} else {
						// In framework mode 1 the screens are reset once, 8 seconds after the mode
						// was first seen. Long.MAX_VALUE then keeps the difference negative, so it
						// does not happen again until the mode changes.
						if (System.currentTimeMillis() - testTimeStamp > 8000L) {
							synchronized (stateLock) {
								if (routeActive) {
									subState = 0;
									state = 11;
									suppressUi = false;
									setNaviVisible(false);
									setNaviVisible(true);
								} else {
									subState = 0;
									state = 0;
									setNaviVisible(true);
									setNaviVisible(false);
								}
								testTimeStamp = Long.MAX_VALUE;
							}
						}
					}
				} else {
					testTimeStamp = 0L;
				}
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ie) {}
			}
			ExecutionFramework.getInstance().removeTask(this);
		} catch (Throwable t) {
			Logger.instance.log(new StringBuffer().append(
				"AppManager: uncaught Trowable: ").append(t).toString());
			t.printStackTrace();
		}
	}
	
	
	/**
	 * Evaluates the capability for guidance of all stopover destinations.
	 * @param destinations The array of {@link CoverageArea} objects to be tested.
	 * @return <code>true</code> if all destinations can be used for
	 * guidance.<br>
	 * <code>false</code> otherwise.
	 */
	private boolean allDestinationsReachable(CoverageArea[] destinations) {
		boolean passed = false;
		if (destinations != null) {
			passed = true;
			// An empty array counts as reachable and null counts as not reachable. Every entry
			// needs a non-zero level, flags other than 99 and area type -1.
			for (int i = 0; passed && i < destinations.length; i++) {
				passed &= destinations[i].getLevel() != 0;
				passed &= destinations[i].getCategory() != 99;
				passed &= destinations[i].getAreaType() == -1;
			}
		}
		return passed;
	}
	
	
	/**
	 * Evaluates if an route update contains exactly one unknown destination.
	 * @param destinations The array of {@link CoverageArea} objects to be tested.
	 * @return <code>true</code> if the array contains exactly one unknown destination.<br>
	 * <code>false</code> otherwise.
	 */
	private boolean isSingleUnknownDestination(CoverageArea[] destinations) {
		boolean unknown = false;
		if (destinations != null
			&& destinations.length == 1
			&& destinations[0].getCategory() == 99
			&& destinations[0].getAreaType() == -1) {
			unknown = true;
		}
		return unknown;
	}
	
	
	/**
	 * Compares two destinations.
	 * @param dest1 First destination.
	 * @param dest2 Second destination.
	 * @return Returns <code>true</code> if the formatted places are equal
	 * ignoring case or the destinations overlap, <code>false</code> if not.
	 */
	private boolean isSameDestination(CoverageArea dest1, CoverageArea dest2) {
		String text1 = FormatUtil.formatPlace(dest1), text2 = FormatUtil.formatPlace(dest2);
		// The non-short-circuit | means overlaps() is always called, even when the names already
		// match.
		return text1.toUpperCase().equals(text2.toUpperCase()) | dest1.overlaps(dest2);
	}
	
	
	/**
	 * Evaluates if a destination has a locality name.
	 * @param dest The {@link CoverageArea} object to be tested.
	 * @return <code>true</code> if the destination has a non-empty
	 * locality name.<br>
	 * <code>false</code> otherwise.
	 */
	private boolean hasValidName(CoverageArea dest) {
		if (dest == null) {
			return false;
		}
		// Only a non-null, non-empty locality name counts; a name that is only spaces still
		// passes.
		if (dest.getCity() != null && ! dest.getCity().equals("")) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Waits until the GPS connection delivers a stable fix, asking the user
	 * how to proceed on failures.
	 * @param confirm If a wait dialog shall be displayed.
	 */
	private void waitForGpsFix(boolean confirm) {
		// This local state shadows the screen state field; the GPS wait has its own small state
		// machine and leaves the screen state untouched.
		int state;
		boolean interact;
		if (gpsConnection.hasStableFix()) {
			gpsRetryFailed = false;
			return;
		}
		interact = false;
		if (confirm
			&& ! interact) {
			showWaitDialog("GPS Verbindung",
					"Warte auf gültige GPS-Positionsdaten");
			interact = true;
		}
		
		// Start by evaluating the GPS status.
		state = 8;
		// The loop only ends through a return: a stable fix (7), giving up (1), a failed device
		// restart, or Bluetooth being unavailable (9). Cases 1, 9 and a failed restart set
		// restartRequested, so callers must check it right after the call.
		for (boolean first = true; true; Thread.yield()) {
			// If the user closed the wait dialog, interact drops to false so that the next case
			// reopens it.
			interact &= waitDialogShown;
			// Initial time delay for GPS signal evaluation.
			if (first) {
				try {
					Thread.sleep(1500L);
				} catch (InterruptedException ie) {}
				first = false;
			} else {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ie) {}
			}
			switch (state) {
				case 0:
					// Rediscover the GPS device.
					gpsConnection.stopAdapter();
					try {
						Thread.sleep(1500L);
					} catch (InterruptedException ie) {}
					try {
						deviceSearch.start();
					} catch (InteractionException ise) {
						ise.printStackTrace();
						restartRequested = true;
						gpsRetryFailed = true;
						return;
					}
					gpsWaiting = true;
					while (gpsWaiting && ! stopRequested) {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException ie) {}
					}
					if (1 == gpsStatus) {
						state = 2;
					} else {
						state = 1;
					}
					break;
				case 1:
					// Give up.
					restartRequested = true;
					gpsRetryFailed = true;
					return;
				case 2:
					// Wait up to 30 seconds for a fix.
					if (confirm
						&& ! interact) {
						showWaitDialog(
								"GPS Verbindung",
								"Warte auf gültige GPS-Positionsdaten");
						interact = true;
					}
					// If awaitFix times out, a failed adapter leads to the Bluetooth error (9) and
					// otherwise to the retry or search question (3).
					if (! gpsConnection
							.awaitFix(30000L)) {
						if (gpsConnection
								.isBluetoothUnavailable()) {
							state = 9;
						} else {
							state = 3;
						}
					} else {
						state = 8;
					}
					if (confirm
						&& interact) {
						try {
							waitDialog.stop();
						} catch (DialogException ise) {
							;
						}
						interact = false;
						waitDialogResult = 0;
					}
					break;
				case 3:
					// No connection: ask the user.
					showChoiceDialog(
						"Keine Verbindung zum GPS-Empfänger.\n" +
						"\n" +
						"Optionen->Wdh.: Erneuter Verbindungsversuch\n" +
						"Optionen > Suche: Bluetooth-Gerätesuche");
					while (choiceDialogOpen) {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException ie) {}
					}
					if (choiceResult == 0) {
						state = 0;
					} else if (choiceResult == 1) {
						state = 1;
					} else {
						state = 8;
					}
					break;
				case 4:
					// Wait up to five minutes for a fix.
					if (confirm
						&& ! interact) {
						showWaitDialog("GPS Verbindung", "Warte auf gültige GPS-Positionsdaten");
						interact = true;
					}
					if (! gpsConnection
							.awaitFix(300000L)) {
						state = 5;
					} else {
						state = 8;
					}
					if (confirm
						&& interact) {
						try {
							waitDialog.stop();
						} catch (DialogException ise) {
						}
						interact = false;
						waitDialogResult = 0;
					}
					break;
				case 5:
					// No GPS reception: ask the user.
					showChoiceDialog(
						"Positionsbestimmung nicht möglich.\n" +
						"Kein GPS-Empfang.\n" +
						"\n" +
						"Optionen->Wdh.: Erneuter Verbindungsversuch\n" +
						"Optionen > Suche: Bluetooth-Gerätesuche");
					while (choiceDialogOpen) {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException ie) {}
					}
					if (choiceResult == 0) {
						state = 0;
					} else if (choiceResult == 1) {
						state = 1;
					} else {
						state = 8;
					}
					break;
				case 6:
					// Fix available but not yet stable.
					if (confirm
						&& ! interact) {
						showWaitDialog(
								"GPS Verbindung", "Warte auf gültige GPS-Positionsdaten");
						interact = true;
					}
					if (confirm
						&& waitDialogResult == 1) {
						// The user stopped waiting.
						state = 5;
						interact = false;
						waitDialogResult = 0;
						break;
					}
					// While waiting for a stable fix, the status is checked again about once a
					// second.
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ie) {}
					state = 8;
					break;
				case 7:
					// Stable fix: close the wait dialog and return.
					if (confirm
						&& interact) {
						try {
							waitDialog.stop();
						} catch (DialogException ise) {
							;
						}
						// Waits until onEvent confirms the dialog is closed, so that the
						// caller's next dialog does not find waitDialogShown still set.
						while (waitDialogShown) {
							try {
								Thread.sleep(10L);
							} catch (InterruptedException ie) {}
						}
						waitDialogResult = 0;
					}
					gpsRetryFailed = false;
					return;
				case 8:
					// Evaluate the GPS status.
					if (confirm
						&& ! interact) {
						showWaitDialog(
								"GPS Verbindung",
								"Warte auf gültige GPS-Positionsdaten");
						interact = true;
					}
					if (! gpsConnection.isAdapterReady() &&
						gpsConnection.isConfigured()) {
						// The adapter is started when it is configured but not reading; the 250 ms
						// pause gives it time before the fix is checked.
						gpsConnection.startAdapter();
						try {
							Thread.sleep(250L);
						} catch (InterruptedException ie) {}
					}
					if (gpsConnection.hasFix()) {
						if (gpsConnection.hasStableFix()) {
							state = 7;
						} else {
							state = 6;
						}
					} else if (gpsConnection.isBluetoothUnavailable()) {
						state = 9;
					} else if (gpsConnection.isFixRecent()) {
						state = 4;
					} else if (gpsConnection.isConfigured()) {
						state = 2;
					} else {
						state = 0;
					}
					break;
				case 9:
					// Bluetooth is not available.
					showErrorDialog("Fehler!",
						"Bluetooth ist nicht verfügbar. Möglicherweise ist Bluetooth deaktiviert.\n" +
						"Bitte aktivieren Sie Bluetooth und versuchen Sie es erneut.", false);
					while (infoDialogOpen) {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException ie) {}
					}
					restartRequested = true;
					return;
				default:
					break;
			}
		}
	}
	
	
	/**
	 * Collects events of the transport handle and reacts on changes of the
	 * application context.
	 * @param navigator      The object issuing this call.
	 * @param param          Unused.
	 *
	 * @see Observer#handle(Observable, Object)
	 */
	public void handle(Observable navigator, Object param) {
		if (navigator instanceof NavEngine) {
			// Event bits are OR-ed in from the callback thread and cleared one by one in run(), both
			// under this menu's lock, so an event that arrives between two loop passes is kept, but
			// two events of the same kind merge into one.
			synchronized (this) { pendingEvents |= ((NavEngine) navigator).getFlags(); }
			int id = ((NavEngine) navigator).getSelectedPage();
			// Only ids other than -1 overwrite the pending ones, so a later callback without an id
			// does not drop an acknowledgement or remove that run() has not yet handled.
			if (id != -1) {
				pendingAckId = id;
			}
			if ((id = ((NavEngine) navigator).getRemovedPage()) != -1) {
				pendingRemoveId = id;
			}
			return;
		} else if (navigator instanceof SettingsStore) {
			byte newMode = ((SettingsStore) navigator).getSecondaryLighting();
			synchronized (backlightLock) {
				// The backlight changes only when the mode really changes. backlightLock keeps this
				// apart from the first read in start(). The modes map as 0 to 4, 1 to 1 and 2 to
				// 2, the same as in start(); any other value is stored without changing the
				// backlight.
				if (newMode != backlightMode) {
					BacklightController bc = BacklightController.getInstance();
					switch (newMode) {
						case 0:
							bc.setMode(4);
							break;
						case 1:
							bc.setMode(1);
							break;
						case 2:
							bc.setMode(2);
							break;
					}
					backlightMode = newMode;
				}
			}
			return;
		}
	}
	
	
	/**
	 * Shows the choice dialog with the given message.
	 * @param title The message of the dialog.
	 * @return <code>true</code> if the dialog has been shown
	 * and <code>false</code> if it is already displayed.
	 */
	private boolean showChoiceDialog(String title) {
		if (choiceDialogOpen) {
			return false;
		}
		// suppressUi is raised only while the wait dialog is hidden, because hide() can call
		// onEvent and then setNaviVisible(true). The earlier value is restored afterwards so
		// the caller's suppression is kept.
		boolean previous = suppressUi;
		suppressUi = true;
		if (waitDialogShown) {
			try {
				waitDialog.stop();
				waitDialogResult = 0;
			} catch (DialogException ise) {}
		}
		suppressUi = previous;
		synchronized (stateLock) {
			if (state == 12) {
				setNaviVisible(false);
			}
		}
		choiceDialog.setTitle("Fehler!");
		choiceDialog.setText(title);
		try {
			InteractionManager.startInteraction(choiceDialog);
		} catch (InteractionException ise) {}
		// The result and the open flag are set after the interaction starts; callers poll
		// choiceDialogOpen until onEvent clears it. A result of 0 means retry, 1 means give
		// up, and anything else means re-evaluate the GPS status.
		choiceResult = 0;
		choiceDialogOpen = true;
		Tones.playBlocking(1);
		return true;
	}
	
	
	/**
	 * Shows the error dialog.
	 * @param title   The headline of the dialog.
	 * @param text    The message of the dialog.
	 * @param abort   If a retry option shall be offered.
	 * @return <code>true</code> if the dialog has been shown
	 * and <code>false</code> if it is already displayed.
	 */
	private boolean showErrorDialog(String title, String text, boolean abort) {
		// A second error while one is already shown is dropped. The caller's wait loop then reads
		// the result of the dialog that is already open.
		if (infoDialogOpen) {
			return false;
		}
		boolean previous = suppressUi;
		suppressUi = true;
		if (waitDialogShown) {
			try {
				waitDialog.stop();
				waitDialogResult = 0;
			} catch (DialogException ise) {}
		}
		suppressUi = previous;
		synchronized (stateLock) {
			if (state == 12) {
				setNaviVisible(false);
			}
		}
		infoDialog.setTitle(title);
		infoDialog.setText(text);
		infoDialog.setCommands("Abbruch", abort ? "Wdh." : null);
		try {
			InteractionManager.startInteraction(infoDialog);
		} catch (InteractionException ise) {}
		// The result is reset so that a leftover 1 (retry) from an earlier dialog cannot be read
		// as this dialog's answer.
		infoDialogResult = 0;
		infoDialogOpen = true;
		Tones.playBlocking(1);
		return true;
	}
	
	
	  /**
	   * Shows the wait dialog with a stop option.
	   * @param title   The headline of the dialog.
	   * @param text    The message of the dialog.
	   * @return  <code>true</code> if the dialog has been shown and <code>false</code> if it is already displayed.
	   */
	  private boolean showWaitDialog(String title, String text) {
		  // Returns false when the dialog is already open, so run() schedules the 45 second delay
		  // notice only once for each shown dialog.
		  if (waitDialogShown) {
			  return false;
		  }
		  waitDialog.setTitle(title);
		  waitDialog.setText(text);
		  waitDialog.setCommands("Stop", null);
		  synchronized (stateLock) {
			  if (state == 12) {
				  setNaviVisible(false);
			  }
		  }
		  try {
			  InteractionManager.startInteraction(waitDialog);
		  } catch (InteractionException ise) {}
		  waitDialogShown = true;
		  return true;
	  }
	
	
	public void dispose() {
		stopRequested = true;
		backlightMode = 0;
		BacklightController.getInstance().releaseBacklight();
	}
	
	private void setNaviVisible(boolean visible) {
		// While an error or choice dialog is up, suppressUi blocks navigation screen changes, so
		// the dialog is not covered. naviVisible then stays out of date until the next call.
		if (suppressUi) {
			return;
		}
		if (naviVisible != visible) {
			if (waitDialogShown) {
				try {
					waitDialog.stop();
					waitDialogShown = false;
					waitDialogResult = 0;
				} catch (DialogException ise) {
					Logger.instance.log(new StringBuffer().append("setNaviUIVisible(true): unable to suspend wait dialog! ").
							append(ise).toString());
				}
			}
			if (visible) {
				try {
					if (InteractionManager.isRunning(startView)) {
						startView.stop();
					}
					naviScreen.start();
				} catch (InteractionException ise) {}
			} else {
				try {
					naviScreen.stop();
				} catch (DialogException ise) {}
			}
			naviVisible = visible;
			if (visible) {
				// The voice output is unmuted only when the navigation screen is shown, never muted
				// here; the state 0 path and pause()/resume() handle that.
				AppContext.getVoiceOutput().setMuted(false);
			}
		}
	}
	
	  /**
	   * Records the index of the route being loaded.
	   */
	  public void onLoadFailed(int element) {
		  // A second selection of the same id moves the load to step 2. A different id restarts at
		  // step 1, and the older load is no longer tracked.
		  if (element == pendingRouteId) {
			  routeStep = 2;
		  } else {
			  routeStep = 1;
		  }
		  pendingRouteId = element;
	  }
	
	  /**
	   * Marks the route being loaded as complete.
	   */
	  public void onLoadComplete(int index) {
		  // Only completion of the tracked load sets step 0, which run() treats as "guidance can
		  // restart". An unrelated completion is passed on only while no load is pending.
		  if (index == pendingRouteId) {
			  routeStep = 0;
			  pendingRouteId = -1;
			  routeService.release(index);
		  } else {
			  if (pendingRouteId == -1) {
				  routeService.release(index);
			  }
		  }
	  }
	
	public void onTimeout(int id) {
		if (id == timeoutId) {
			// Confirm the destination automatically.
			try {
				timeoutId = Integer.MIN_VALUE;
				confirmView.stop();
			} catch (DialogException ise) {
				return;
			}
			// An expired confirmation timer acts as though the user pressed confirm (action 1), so
			// guidance starts after 60 seconds without input.
			onEvent(confirmView, 1, null);
		} else if (id == stateTimeoutId) {
			AppContext.getNavEngine().flush();
			stateTimeoutId = Integer.MIN_VALUE;
		} else if (id == gcTimerId) {
			System.gc();
			gcTimerId = Integer.MIN_VALUE;
		} else if (id == waitTimeoutId) {
			waitTimeoutId = Integer.MIN_VALUE;
			waitDialog.setText("Die Kommunikation mit der Zentrale verzögert sich...");
		}
	}
	
	
	public void onEvent(InteractionManager issuer, int action, Object param) {
		if (issuer == choiceDialog) {
			choiceResult = action;
			choiceDialogOpen = false;
			synchronized (stateLock) {
				if (state == 12) {
					setNaviVisible(true);
				}
			}
			return;
		} else if (issuer == infoDialog) {
			infoDialogResult = action;
			infoDialogOpen = false;
			synchronized (stateLock) {
				if (state == 12) {
					setNaviVisible(true);
				}
			}
			return;
		} else if (issuer == waitDialog) {
			if (waitTimeoutId != Integer.MIN_VALUE) {
				TimeoutScheduler.cancel(waitTimeoutId);
				waitTimeoutId = Integer.MIN_VALUE;
			}
			waitDialogResult = action;
			waitDialogShown = false;
			synchronized (stateLock) {
				if (state == 12) {
					setNaviVisible(true);
				}
			}
			if (action == 1) {
				gpsConnection.cancelWait();
			}
			return;
		} else if (issuer == naviScreen) {
			if (action == 4) {
				stopRequested = true;
				ExecutionFramework.getInstance().exit();
			} else if (pendingAction == 0) {
				switch (action) {
					case 1:
						pendingAction = 3;
						break;
					case 2:
						pendingAction = 2;
						break;
					case 3:
						pendingAction = 1;
						break;
				}
			} else {
				try {
					naviScreen.resume();
				} catch (InteractionException ise) {}
			}
		}
		// This is not part of the else-if chain above, so it is reached for every issuer except
		// the three dialogs. Setting gpsWaiting to false releases the busy wait in waitForGpsFix
		// state 0.
		if (issuer == deviceSearch) {
			if (action == 1) {
				DiscoveredDevice device = (DiscoveredDevice)param;
				KeyValueCache.put("GPS-Device", device);
				if (device != null) {
					BinaryRecordStore registry = Registry.getInstance();
					try {
						registry.putString(0, device.getValue());
					} catch (ApplicationException ae) {
						ae.printStackTrace();
					}
				}
			}
			gpsStatus = action;
			gpsWaiting = false;
		}
		synchronized (stateLock) {
			if (issuer == confirmView) {
				if (timeoutId != Integer.MIN_VALUE) {
					TimeoutScheduler.cancel(timeoutId);
					timeoutId = Integer.MIN_VALUE;
				}
				// A confirm or cancel counts only while the confirmation screen is the current
				// state; a late result in any other state is ignored.
				if (state == 10) {
					if (action == 1) {
						lastDestination = currentDestination;
						state = 11;
						subState = 1;
						if (guidanceRouteId != -1) {
							AppContext.getNavEngine().showGuidance();
							guidanceRouteId = -1;
						}
					} else if (action == 2) {
						currentDestination = null;
						state = routeActive ? (byte) 11 : (byte) 0;
						subState = routeActive ? (byte) 2 : (byte) 0;
					}
				}
				return;
			} else if (issuer == destinationList) {
				if (action == 2) {
					state = 0;
				} else if (action == 3) {
					RecentPlaceStore.getInstance().setHome((CoverageArea)param);
					try {
						destinationList.start();
					} catch (InteractionException ise) {
						ise.printStackTrace();
					}
				} else if (action == 1) {
					currentDestination = (CoverageArea)param;
					state = 5;
					subState = 0;
				}
				return;
			} else if (issuer == startView) {
				if (action == 2) {
					if (routeActive) {
						currentDestination = lastDestination;
						state = 11;
					} else {
						ExecutionFramework.getInstance().exit();
					}
				} else if (action == 1) {
					currentDestination = (CoverageArea)param;
					state = 2;
				} else if (action == 3) {
					currentDestination = null;
					state = 6;
				} else if (action == 4) {
					currentDestination = (CoverageArea)param;
					state = 3;
				} else if (action == 5) {
					state = 14;
				}
				return;
			} else if (issuer == gpsInfoView) {
				state = 0;
				return;
			}
		}
	}
}
