/*
 * Returns a new BluetoothScanner, typed as a ResponseHandler, on each call.
 */
package unnamed;

public class DisplayFactory {
	public static final ResponseHandler createBluetoothScanner() {
		return new BluetoothScanner();
	}
}
