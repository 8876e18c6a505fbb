package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

// Bluetooth GPS receiver list UI
public class DefaultCorridorSource extends CorridorSource implements ResultCallback, ResultListener {

    // Menu displayed during device search
    private NavigationScreen menu = null;

    // Bluetooth device list
    private ImageList deviceList = null;

    // Current selected component
    private BaseScreen currentView = null;

    // Status part
    private MultiLineLabel statusItem = null;

    // Progress animation
    private GaugeWidget progressGauge = null;

    // Bluetooth Service Interface
    private ResponseHandler deviceSearch =
            SharedFactory.getInstance();

    // Active state of this menu chain
    private volatile boolean active = false;

    // Stop (Cancel) command stops current function vs. Back command
    private Command stopCommand = new Command("Stop", Command.CANCEL, 0);

    // Cancel command global which stops current function vs. Back
    private Command cancelCommand = new Command("Abbruch", Command.CANCEL, 0);

    // Search command restarts device discovery
    private Command searchCommand = new Command("Suche", Command.BACK, 2);

    // Data
    // Results from BT discovery
    private NamedValue[] devices;

    // Bluetooth icon
    private Image btIcon;

    // Constructor
    public DefaultCorridorSource() {

        initUi();
    }

    // Static UI setup
    private void initUi() {

        // Super menu with docked status item for progress indication
        menu = new NavigationScreen();
        FormLayout layout = menu.getSoftKeys();

        layout.setTitleText("Bluetooth Geräte");
        layout.addPrimaryCommand(stopCommand);
        layout.setMargins(5, 5, 10, 5);
        layout.setLayoutMode(-111);
        layout.setListener(this);

        // Indeterminate animation progress bar
        progressGauge = new GaugeWidget();
        menu.addItem(progressGauge);

        // Gap
        menu.addItem(new SizedArea(0, 10));

        // Status item
        statusItem = new MultiLineLabel("", BaseFonts.captionFont, 0);
        menu.addItem(statusItem);

        // Bluetooth icon
        try {
            // If the icon fails to load, btIcon is left null and the list is built without icons.
            btIcon = Image.createImage("/de/alvavex/jobn/provider/icon_BT.png");
        } catch (Exception e) {
            btIcon = null;
        }

        // Create list after icon loading so it gets the icon
        buildDeviceList();
    }

    // Build list
    private void buildDeviceList() {

        // Bluetooth devices list
        int itemCount = 0;
        boolean haveItems = false;
        if (devices != null) itemCount = devices.length;
        if (itemCount == 0) {
            // No results give an empty list that still carries the cancel and search commands.
            deviceList = new ImageList(new String[0], null);
        } else {
            haveItems = true;
            String[] labels = new String[itemCount];
            Image[] icons = new Image[itemCount];
            for (int itemId = 0; itemId < itemCount; itemId++) {
                NamedValue record = devices[itemId];
                labels[itemId] = record.getLabel();
                icons[itemId] = btIcon;
            }
            // When there is no icon, the list gets no icon array rather than an array of nulls.
            if (btIcon == null) icons = null;
            deviceList = new ImageList(labels, icons);
        }

        // Configure list
        FormLayout layout = deviceList.getSoftKeys();
        layout.setTitleText("Geräteliste");
        if (haveItems) layout.setSplitMode(true);
        layout.addPrimaryCommand(cancelCommand);
        layout.addSecondaryCommand(searchCommand);
        layout.setLayoutMode(-111);
        layout.setListener(this);
    }

    // Suspend and resume
    public void onSuspendChanged(boolean suspended) {

        // Inactive while suspended
        active = !suspended;

        // If resumed: display selected item
        if (active) setCurrentView(currentView);
    }

    // Execute side effect function
    public void execute() {

        // State
        active = true;
        // The old list is dropped so that a fresh one is built by the next onResults call.
        deviceList = null;
        statusItem.setText("");

        // Activate menu view
        setCurrentView(menu);

        // Results arrive through onResults. If the search cannot start, the chain ends with code 2
        // and no result.
        try {

            // Initiate device search
            deviceSearch.process( this );

        } catch (NaviException naEx) {

            // Can't continue
            active = false;
            complete(2, null);
        }
    }

    // Cleanup
    public void cleanup() {
        active = false;
        progressGauge.stopAnimation();
    }

    // Handle new action from current view
    public void onCommandEvent(Component component, int eventType, Object param) {
        // Events are ignored once the chain has ended or while it is suspended.
        if (!active) return;

        // Ignore events from components that are not currently displayed
        if (component != currentView) return;

        // Main menu events
        if (component == menu) {
            // Stop or event type 3 only calls finish; the view is not changed here.
            if (param == stopCommand || eventType == 3) {
                try {
                    deviceSearch.finish();
                }
                catch(NaviException nx) {
                }
            }
            return;
        }

        // Search list events
        if (component == deviceList) {
            if (param == cancelCommand || eventType == 3) {

                // Cancelled by user
                active = false;
                complete(2, null);
            } else if (param == searchCommand) {
                try {
                    deviceList = null;
                    setCurrentView(menu);
                    deviceSearch.process( this );
                } catch (NaviException naEx) {
                    // can't continue
                    active = false;
                    complete(2, null);
                }
            } else if (eventType == 2) {
                // Acquire selected item
                NamedValue result = devices[deviceList.getSelectedIndex()];

                // active is cleared before notifying, so later events from the list are dropped.
                active = false;
                complete(1, result);
            }
            return;
        }
    }

    // Set current component
    private synchronized void setCurrentView(BaseScreen component) {

        // Stop animation when leaving menu.
        if ((currentView == menu) && (component != menu)) progressGauge.stopAnimation();
        // The view is recorded even when inactive, so that onSuspendChanged can show it again on
        // resume. Nothing is displayed or animated while inactive.
        currentView = component;
        if (!active) return;
        if (component == menu) progressGauge.startAnimation();

        // Show component
        DisplayManager.getInstance().setModal(component, true);
    }

    // Discovery progress and completion callback
    public synchronized void onResults(NamedValue[] results, int result_code) {

        // Acquire device names
        this.devices = results;

        switch( result_code )
        {
            // Search in progress
            case 2:

                // Display last found device in status line of current view
                if (devices == null) statusItem.setText("");
                else {
                    // Shows the running count and the latest device, for example "3. " followed by
                    // the third label.
                    StringBuffer strBuf = new StringBuffer(Integer.toString(devices.length)).append(". ");
                    strBuf.append(devices[devices.length - 1].getLabel());
                    statusItem.setText(strBuf.toString());
                    DisplayManager.getInstance().repaint();
                }
                break;

            // Finished or aborted search
            default:
                // Any code other than 2 ends the search, and the list is rebuilt from the latest
                // results and shown.
                buildDeviceList();
                setCurrentView(deviceList);
                break;
        }
    }

    // toString()
    public String toString() {
        return "GPS-Lister-UI";
    }
}
