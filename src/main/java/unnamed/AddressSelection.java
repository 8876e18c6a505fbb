package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A selection list for addresses that allows to delete an address or to
 * set it as "home".
 */
public final class AddressSelection extends AbstractTagHandler
        implements ResultCallback, InteractionCallback {
    /** A command indicating that the current selection should be set as "home". */
    private Command homeCommand = null;
    
    /** A command indicating that the next step should be performed. */
    private Command nextCommand = null;
    
    /** A command indicating that the selected address should be deleted. */
    private Command deleteCommand = null;

	/** A command indicating that details should be displayed for the selection. */
	private Command detailsCommand = null;
	
    /** A command indicating that the previous step should be performed. */
    private Command backCommand = null;
    
    /**
     * The info, help and exit commands are shown only when setAddresses is called with showHome.
     */
    private Command infoCommand = null;
    
    private Command helpCommand = null;
    
    private Command exitCommand = null;
    
    /** A boolean indicating whether this list is currently paused. */
    private volatile boolean paused = false;
    
    /** The screen displaying the address list. */
    private NavigationScreen addressList = null;
    
	private BaseScreen infoDisplay=null;

    /** The form layout of the address list screen. */
    private FormLayout listView = null;
    
    /** The currently selected address. */
    private CoverageArea selectedAddress = null;
        
    /**
     * Dialog that asks before an address is deleted; its result arrives in onEvent.
     */
    private DialogManager deleteConfirm = null;

	private DialogManager detailAlert = null;
	
	private RouteOptionsScreen routeOptions=null;
	
    private TopicMenuForm helpManager = null;
	
    /**
     * Set by each setAddresses call; when false, the next command completes directly instead of
     * opening route options.
     */
    private boolean routeOptionsEnabled=true;
    
    /** The addresses displayed in this list. */
    private CoverageArea[] addresses = null;

    /**
     * Creates a new address selection list.
     */
    public AddressSelection() {
    	super();
        // create the display:
        addressList = new NavigationScreen();
        // commands:
        nextCommand = new Command("Weiter", Command.OK, 1);
        backCommand = new Command("Zur\u00fcck", Command.BACK, 2);
		
        detailsCommand = new Command("Details", Command.OK, 4);
        
        deleteCommand = new Command("Löschen", Command.OK, 5);
        homeCommand = new Command("Als \"Home\" setzen", Command.OK, 6);
        infoCommand = new Command("Info \u00fcber", Command.OK, 98);
        helpCommand = new Command("Hilfe", Command.HELP, 99);
        exitCommand = new Command("Exit", Command.EXIT, 0);
        // layout:
        listView = addressList.getSoftKeys();
        listView.addPrimaryCommand(backCommand);
        listView.addSecondaryCommand(detailsCommand);
        listView.setLayoutMode(-111);
        listView.setSplitMode(true);
		listView.setListener(this);
		routeOptions=new RouteOptionsScreen();
		routeOptions.setAdvanced(true);
		routeOptions.setCallback(this);
		deleteConfirm = new DialogManager();
		deleteConfirm.setTitle("Löschen bestätigen");
		deleteConfirm.setCommands("Zurück", "Löschen");
		deleteConfirm.setCallback(this);
		detailAlert = new DialogManager();
		detailAlert.setTitle("Detailansicht");
		detailAlert.setCommands(null, "OK");
		detailAlert.setCallback(this);
    }
    
    /**
     * Shows the addresses and the list. With showHome, the home, delete, info, help and exit
     * commands are added; otherwise those five are removed.
     */
    public void setAddresses(CoverageArea[] addrs, boolean showHome, boolean showRouteOptions) {
        // show or hide the list commands:
        if(showHome) {
            listView.addSecondaryCommand(homeCommand);
            listView.addSecondaryCommand(deleteCommand);
            listView.addSecondaryCommand(infoCommand);
            listView.addSecondaryCommand(helpCommand);
            listView.addSecondaryCommand(exitCommand);
        } else {
            listView.removeSecondaryCommand(homeCommand);
            listView.removeSecondaryCommand(deleteCommand);
            listView.removeSecondaryCommand(infoCommand);
            listView.removeSecondaryCommand(helpCommand);
            listView.removeSecondaryCommand(exitCommand);
        }
        routeOptionsEnabled=showRouteOptions;
        addressList.removeAllItems();
        // clean-up old addresses:
        CoverageArea.recycleAll(addresses);
        // copy selection list:
        addresses = CoverageArea.copyAll(addrs);
        // set selection list:
        for(int i = 0; i < addresses.length; i++) {
            // Each item wraps an entry of the copied array, not the caller's array.
            addressList.addItem(new AddressItem(addresses[i]));
        }
    }
    
    public void setTitle(String title) {
        listView.setTitleText(title);
    }
        
    /**
     * Resuming brings the list back as the modal screen. Suspending stops the route options dialog
     * if it is still running; a state error there is only printed.
     */
    public void onSuspendChanged(boolean suspend) {
        paused = suspend;
        if(!paused) {
            DisplayManager.getInstance().setModal(addressList, true);
        } else if(InteractionManager.isRunning(routeOptions)) {
			try {
				routeOptions.stop();
			} catch (DialogException e) {
				e.printStackTrace();
			}        	
        }
    }
    
    public void execute() {
        onSuspendChanged(false);
    }
    
    public void cleanup() {
        onSuspendChanged(true);
    }
    
    /**
     * While paused, every command is dropped without effect.
     */
    public void onCommandEvent(Component source, int code, Object data) {
        if(paused) {
            // "consume" that command:
            return;
        }
        
        // fetch currently selected item (an empty list has none):
        int selected = addressList.getSelectedIndex();
        AddressItem item = (selected < 0) ? null : (AddressItem)addressList.getItem(selected);
        selectedAddress = (item == null) ? null : item.getAddress();
        if(source == addressList) {
            // the list:
            if(selectedAddress == null && (data == homeCommand || data == nextCommand
                    || code == 2 || data == deleteCommand || data == detailsCommand)) {
                // nothing selected to act on
            } else if(data == homeCommand) {
                // Status codes passed to complete: 1 confirms the selection, 2 goes back with no
                // data, 3 sets home, 4 deletes.
                complete(3, selectedAddress);
            } else if(data == nextCommand || code == 2) {
            	// When route options are enabled, completion waits for the route options result in
            	// onEvent.
            	if(routeOptionsEnabled) {
	                try {
	                    routeOptions.start();
	                } catch(InteractionException ier) {
	                    AppConfig.defaultConfig.log(
	                            "TACTSelectionList: unable to start route options manager: " + ier);
	                }
            	} else {
            		complete(1, selectedAddress);
            	}
            } else if(data == backCommand || code == 3) {
                complete(2, null);
            } else if(data == deleteCommand) {
            	StringBuffer sb=new StringBuffer("Diese Adresse löschen?\n");
            	sb.append('\n');
            	sb.append(FormatUtil.formatPlaceDetailed(selectedAddress));
            	deleteConfirm.setText(sb.toString());
            	try {
                    deleteConfirm.start();
                } catch(InteractionException ier) {
                    AppConfig.defaultConfig.log(
                            "unable to start confirmDelete manager: " + ier);
                }
            } else if(data == detailsCommand) {
            	StringBuffer sb=new StringBuffer();
            	sb.append(FormatUtil.formatPlaceDetailed(selectedAddress));
            	sb.append("\n\nPosition (WGS84):\n");
            	
            	// Long.MAX_VALUE in either bound means there is no position, so the coordinate
            	// lines are left out.
            	long lat=selectedAddress.getLatitude();
            	long lon=selectedAddress.getLongitude();
            	if(lon!=Long.MAX_VALUE && lat!=Long.MAX_VALUE) {
	            	sb.append(FormatUtil.formatCoordinate(lat, false)).append('\n');
	            	sb.append(FormatUtil.formatCoordinate(lon, true)).append('\n');            		
            	}

            	detailAlert.setText(sb.toString());
            	
            	try {
            		detailAlert.start();
            	} catch(InteractionException ier) {
            		AppConfig.defaultConfig.log(
            				"unable to start address detail display manager: " + ier);
            	}
            }
            else if(data == infoCommand) {
                // The about screen is built on first use and then reused. Its soft keys report
                // back here, which returns to the list.
                if(infoDisplay == null) {
                    infoDisplay = new AboutScreen();
                    infoDisplay.getSoftKeys().setListener(this);
                }
                DisplayManager.getInstance().setModal(infoDisplay, true);
            } else if(data == exitCommand) {
                ExecutionFramework.getInstance().exit();
            } else if(data == helpCommand) {
                // The help form is also created once; any result it reports leads to complete(2,
                // null).
                if(helpManager == null) {
                    helpManager = new TopicMenuForm();
                    helpManager.setCallback(this);
                }
                try {
                    helpManager.start();
                } catch(InteractionException ier) {
                    AppConfig.defaultConfig.log(
                            "unable to start Help display manager: " + ier);
                }
            }
        } else if(source == infoDisplay) {
            DisplayManager.getInstance().setModal(addressList, true);            
        }
    }

	public void onEvent(InteractionManager source, int status, 
            Object data) {
		// Route options status 1 confirms the selection. Any other status returns to the list.
		if(source == routeOptions) {
    		if(status == 1) {
    			complete(1, selectedAddress);
    		} else {
    			DisplayManager.getInstance().setModal(addressList, true);
    		}
    	} else if(source == deleteConfirm) {
    		// Only status 2 from the delete confirmation completes with status 4. Anything else
    		// returns to the list.
    		if(status == 2) {
    			complete(4, selectedAddress);
    		} else {
    			DisplayManager.getInstance().setModal(addressList, true);
    		}
    	} else if(source == detailAlert) {
    			DisplayManager.getInstance().setModal(addressList, true);
    	} else if(source == helpManager) {
    		complete(2, null);
    	}
    }
    
    /**
     * cleanup runs first so the list is paused and route options are stopped before the result is
     * handed on.
     */
    public void complete(int status, Object data) {
        // stop the list:
        cleanup();
        super.complete(status, data);
    }
    
    public final String toString() {
        StringBuffer sb = new StringBuffer("AddressSelection [");
        sb.append(addressList.getSoftKeys().getTitle()).append(']');
        return sb.toString();
    }
}
