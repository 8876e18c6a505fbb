package unnamed;

import java.util.Random;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

// Builds an identifier for this device, preferably from its Bluetooth address
public class DeviceIdGenerator extends Random {

    // cached id; the marker value means "not yet built"
    private static String deviceId = "__NO_EQID__";
    /**
     * Single shared generator used only by randomString.
     */
    private static DeviceIdGenerator generator = new DeviceIdGenerator();

    public static final synchronized String getDeviceId() {

        // Identity comparison works only because deviceId holds the same literal it was
        // initialised with; a copied or rebuilt equal string would not match.
        if (deviceId == "__NO_EQID__") {
            // build new device id

            // try cache
            LocalDevice cached = (LocalDevice) KeyValueCache.get("BT-LocalDevice");
            // A cached LocalDevice avoids another call into the Bluetooth stack.
            if (cached != null) {
                deviceId = "bt_" + cached.getBluetoothAddress();
            } else {
                try {
                    // or get it directly from the Bluetooth stack
                    LocalDevice device = LocalDevice.getLocalDevice();
                    deviceId = "bt_" + device.getBluetoothAddress();
                } catch (BluetoothStateException e) {
                    // not available!
                    deviceId = "tmp_" + randomString(32);
                }
            }
        }
        return deviceId;
    }

    private static String randomString(int length) {
        // Random string
        StringBuffer result = new StringBuffer(length);
        String num = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

        // init SEED
        generator.setSeed(System.currentTimeMillis());
        for (int i = 0; i < length; i++) {
            // 62 allowed characters; randomBelow keeps each one equally likely.
            result.append(num.charAt(generator.randomBelow(num.length())));
        }
        return result.toString();
    }

    // uniformly distributed value in [0, n)
    private int randomBelow(int n) {
        // Zero or negative bounds have no valid result.
        if (n <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        // A power of two isolates its lowest set bit; e.g. 64 & -64 == 64.
        if ((n & -n) == n) // i.e., n is a power of 2
        {
            // Takes the top bits of a 31-bit sample, e.g. n=64 gives next(31)*64 >> 31, a value in
            // 0..63.
            return (int) ((n * (long) next(31)) >> 31);
        }

        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }
}
