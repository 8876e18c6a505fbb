package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Searches Bluetooth devices and their serial port service (UUID 0x1101). Each device found is
 * reported with code 2; at the end the devices offering the service are reported with code 1
 * (or 0 after finish()).
 */
public class BluetoothScanner implements ResponseHandler, DiscoveryListener, Runnable {

    private static final UUID SERIAL_PORT = new UUID(0x1101);

    private DiscoveryAgent agent = null;
    private ResultListener listener = null;
    private Vector devices = new Vector();
    private Vector names = new Vector();
    private Vector found = new Vector();
    private String url = null;
    private int transId = -1;
    private boolean inquiring = false;
    private boolean busy = false;
    private volatile boolean stopped = false;

    public synchronized void process(ResultListener listener) throws NaviException {
        boolean started;
        this.listener = listener;
        // Clears the results of a previous search. busy and inquiring are set before the inquiry
        // starts, so run waits for inquiryCompleted.
        this.devices.removeAllElements();
        this.names.removeAllElements();
        this.found.removeAllElements();
        this.stopped = false;
        this.inquiring = true;
        this.busy = true;
        try {
            LocalDevice local = LocalDevice.getLocalDevice();
            KeyValueCache.put("BT-LocalDevice", local);
            this.agent = local.getDiscoveryAgent();
            started = this.agent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (BluetoothStateException e) {
            started = false;
        }
        // A failed start leaves nothing running; the caller gets NaviException and no results.
        if (!started) {
            this.busy = false;
            this.inquiring = false;
            throw new NaviException("Bluetooth");
        }
        // Service searches run on their own thread, so process returns at once.
        new Thread(this).start();
    }

    /**
     * Stopping the inquiry still searches the service on the devices found so far; stopping the
     * service search reports the devices whose service is known.
     */
    public synchronized void finish() throws NaviException {
        // Between service searches this sets stopped, so run searches no further device.
        if (this.agent == null || !this.busy) {
            this.stopped = !this.inquiring;
        } else if (this.inquiring) {
            // Cancelling ends in inquiryCompleted, which wakes run to go on with the devices found
            // so far.
            this.agent.cancelInquiry(this);
        } else {
            this.stopped = true;
            // stopped is set first, so run reports code 0 and searches no further device.
            this.agent.cancelServiceSearch(this.transId);
        }
    }

    /**
     * Waits for the inquiry, then searches the serial port service on each device in turn.
     */
    public void run() {
        awaitIdle();
        for (int i = 0; i < this.devices.size() && !this.stopped; i++) {
            // transId is set under the lock, so finish cannot cancel before the search is known.
            synchronized (this) {
                this.url = null;
                this.busy = true;
                try {
                    this.transId = this.agent.searchServices(null, new UUID[] { SERIAL_PORT }, (RemoteDevice) this.devices.elementAt(i), this);
                } catch (BluetoothStateException e) {
                    // A device that cannot be searched is skipped; busy is cleared so awaitIdle
                    // does not block.
                    this.busy = false;
                    continue;
                }
            }
            awaitIdle();
            // names and devices are added together, so index i gives this device's name.
            if (this.url != null) {
                this.found.addElement(new DiscoveredDevice((String) this.names.elementAt(i), this.url));
            }
        }
        // The listener is called on the scanner's own thread.
        this.listener.onResults(toArray(this.found), this.stopped ? 0 : 1);
    }

    private synchronized void awaitIdle() {
        while (this.busy) {
            try {
                // wait releases the lock, so the callbacks can call setIdle and finish can run.
                wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    private synchronized void setIdle() {
        this.busy = false;
        notifyAll();
    }

    private static NamedValue[] toArray(Vector v) {
        NamedValue[] result = new NamedValue[v.size()];
        v.copyInto(result);
        return result;
    }

    public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        String name;
        try {
            // false: the cached name is used without asking the device again.
            name = device.getFriendlyName(false);
        } catch (IOException e) {
            name = null;
        }
        // Without a name the Bluetooth address is shown.
        if (name == null || name.length() == 0) {
            name = device.getBluetoothAddress();
        }
        NamedValue[] soFar;
        synchronized (this) {
            this.devices.addElement(device);
            this.names.addElement(name);
            // Every device so far is reported each time, all with a null URL.
            soFar = new NamedValue[this.names.size()];
            for (int i = 0; i < soFar.length; i++) {
                soFar[i] = new DiscoveredDevice((String) this.names.elementAt(i), null);
            }
        }
        // The listener is called outside the lock.
        this.listener.onResults(soFar, 2);
    }

    public void servicesDiscovered(int transId, ServiceRecord[] records) {
        // Keeps the first URL; later records and later calls for the same search do not replace
        // it.
        for (int i = 0; i < records.length && this.url == null; i++) {
            // No authentication or encryption, and this device need not be master.
            this.url = records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        }
    }

    public void serviceSearchCompleted(int transId, int respCode) {
        setIdle();
    }

    public void inquiryCompleted(int discType) {
        // inquiring is cleared before busy, so finish no longer cancels the inquiry.
        this.inquiring = false;
        setIdle();
    }
}
