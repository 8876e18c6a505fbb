package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reads the byte stream of a GPS receiver over a Bluetooth serial port (btspp URL).
 * getOpenError() returns 1 after an open failed because Bluetooth itself is not available.
 */
public class BluetoothInputStream extends NonBlockingRecordReader {

    private StreamConnection connection = null;
    private InputStream input = null;
    private boolean bluetoothMissing = false;

    public boolean doOpen(String url) {
        try {
            // Throws when Bluetooth is off or absent; only this sets the flag getOpenError
            // reports.
            LocalDevice.getLocalDevice();
        } catch (BluetoothStateException e) {
            this.bluetoothMissing = true;
            return false;
        }
        try {
            this.connection = (StreamConnection) Connector.open(url, Connector.READ);
            this.input = this.connection.openInputStream();
            return true;
        } catch (Exception e) {
            AppConfig.defaultConfig.log("GPS: cannot open " + url + ": " + e);
            // Closes whatever was opened, such as the connection when openInputStream failed.
            doClose();
            return false;
        }
    }

    public int getOpenError() {
        return this.bluetoothMissing ? 1 : 0;
    }

    public void doClose() {
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (IOException ignored) {
        }
        // Both references are cleared even when closing throws, so isConnected becomes false.
        this.input = null;
        this.connection = null;
    }

    public boolean isConnected() {
        return this.input != null;
    }

    public byte readByte() throws IOException {
        InputStream in = this.input;
        // A closed stream and the end of the data both end as IOException, never as -1.
        int c = (in == null) ? -1 : in.read();
        if (c < 0) {
            throw new IOException("end of stream");
        }
        return (byte) c;
    }
}
