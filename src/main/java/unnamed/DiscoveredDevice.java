package unnamed;

/**
 * A Bluetooth device found by BluetoothScanner: its friendly name and the connection URL of its
 * serial port service (null until the service search found one).
 */
public class DiscoveredDevice implements NamedValue {
    private String label;
    private String value;

    public DiscoveredDevice(String label, String value) {
        this.label = label;
        // value is null in the progress reports (code 2) and the service URL in the final list.
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
