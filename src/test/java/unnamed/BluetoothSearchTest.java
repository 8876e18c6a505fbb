package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.bluetooth.LocalDevice;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import gpsreceiver.GpsReceiver;

/**
 * The device search on BlueCove's emulated stack finds the stand-in GPS receiver and its serial
 * port URL, and the reader opened on that URL delivers fixes. A search asked for again that cannot
 * start ends the device list.
 */
public class BluetoothSearchTest implements ResultListener {

    private NamedValue[] found;
    private int progress;
    /**
     * 2 means the search is still running. Any other code ends the wait below.
     */
    private int code = 2;

    public synchronized void onResults(NamedValue[] devices, int resultCode) {
        // Reports with code 2 only count progress. Any other report stores the devices and wakes
        // the waiting test.
        if (resultCode == 2) {
            progress++;
        } else {
            found = devices;
            code = resultCode;
            notifyAll();
        }
    }

    @Test
    public void searchFindsReceiverAndReaderGetsFixes() throws Exception {
        RmsHost.install();
        System.setProperty("bluecove.emulator.properties", "stubs/gpsreceiver/emulator.properties");
        EmulatorTestsHelper.startInProcessServer();
        GpsReaderThread reader = null;
        try {
            EmulatorTestsHelper.useThreadLocalEmulator();
            BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
            EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
                public void run() {
                    try {
                        GpsReceiver.main(new String[] { "-speed", "60", "52.5200,13.4050", "52.5300,13.4200" });
                    } catch (java.io.IOException e) {
                        // the stack went down at the end of the test
                    }
                }
            });
            // This gives the emulated receiver time to come up before the search starts.
            Thread.sleep(500);

            new BluetoothScanner().process(this);
            synchronized (this) {
                // Wait at most 20 s, checking every 200 ms, for a final result.
                long end = System.currentTimeMillis() + 20000;
                while (code == 2 && System.currentTimeMillis() < end) {
                    wait(200);
                }
            }
            assertEquals(1, code);
            assertTrue(progress > 0);
            assertEquals(1, found.length);
            assertEquals("NMEA GPS Stub", found[0].getLabel());
            assertTrue(KeyValueCache.get("BT-LocalDevice") instanceof LocalDevice);

            reader = new GpsReaderThread(found[0].getValue());
            reader.start();
            Sample fix = new Sample();
            long end = System.currentTimeMillis() + 5000;
            // 52 * 549755813888 is latitude 52 in the units the target() helper uses. The loop
            // waits for a fix from the receiver's track, not a stale one, and gives up after 5 s.
            while (!(AppContext.getRawFixTracker().snapshot(fix) && fix.getLatitude() > 52 * 549755813888L)
                    && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertEquals(1, reader.getStatus());
            assertTrue(fix.isFixValid());
            // 52.52 degrees is 52° and 0.52 × 60 = 31.2 minutes, so the text starts with "N
            // 52°31'".
            assertTrue(FormatUtil.formatCoordinate(fix.getLatitude(), false).startsWith("N 52°31'"));
        } finally {
            if (reader != null) {
                reader.stopAndWait();
            }
            // Stack, server and system properties are undone even when an assertion fails, so
            // later tests start without them.
            BlueCoveImpl.shutdownThreadBluetoothStack();
            BlueCoveImpl.setDefaultThreadBluetoothStackID(null);
            EmulatorTestsHelper.stopInProcessServer();
            System.clearProperty("bluecove.deviceAddress");
            System.clearProperty("bluecove.emulator.properties");
        }
    }

    /** A search that finds the receiver once; after that Bluetooth is off and it cannot start. */
    static class OneSearch implements ResponseHandler {
        int searches;

        public void process(ResultListener listener) throws NaviException {
            // The first search reports the receiver with code 1. Any later search throws.
            if (++searches > 1) {
                throw new NaviException("Bluetooth");
            }
            listener.onResults(new NamedValue[] { new DiscoveredDevice("NMEA GPS Stub", "btspp://0B1000000001:1") }, 1);
        }

        public void finish() {
        }
    }

    @Test
    public void searchAgainThatCannotStartEndsTheDeviceList() throws Exception {
        UiHost.install();
        // The static active manager is cleared before and after, so no manager from another test
        // takes part.
        Field root = InteractionManager.class.getDeclaredField("activeManager");
        root.setAccessible(true);
        root.set(null, null);
        DefaultCorridorSource lister = new DefaultCorridorSource();
        Field connection = DefaultCorridorSource.class.getDeclaredField("deviceSearch");
        connection.setAccessible(true);
        // The device search is swapped for OneSearch, so no Bluetooth stack is needed.
        connection.set(lister, new OneSearch());
        final int[] result = { 0 };
        lister.setCallback(new InteractionCallback() {
            public void onEvent(InteractionManager s, int r, Object data) {
                result[0] = r;
            }
        });
        lister.start();
        Field list = DefaultCorridorSource.class.getDeclaredField("deviceList");
        list.setAccessible(true);
        Field search = DefaultCorridorSource.class.getDeclaredField("searchCommand");
        search.setAccessible(true);
        // the user picks "Suche" in the device list
        lister.onCommandEvent((Component) list.get(lister), 0, search.get(lister));
        // The second search throws, and the callback is told 2.
        assertEquals(2, result[0]);
        root.set(null, null);
    }
}
