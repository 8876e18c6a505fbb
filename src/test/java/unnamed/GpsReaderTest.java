package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NMEA RMC sentences go as bytes through the program's line reader (NonBlockingRecordReader) and
 * GpsReaderThread into the raw tracker, on through PositionTracker (joined as at start-up) to the
 * display tracker that GpsLocator and the GPS-Info screen (CommandScreen) observe.
 */
public class GpsReaderTest {

    /** The line reader over a pipe the test writes to, in place of the Bluetooth link. */
    static class PipeReader extends NonBlockingRecordReader {
        final PipedInputStream in = new PipedInputStream();

        public boolean doOpen(String url) {
            return true;
        }

        public void doClose() {
        }

        public boolean isConnected() {
            return true;
        }

        public byte readByte() throws IOException {
            int c;
            try {
                c = in.read();
            } catch (InterruptedIOException e) {
                c = -1;
            }
            if (c < 0) {
                throw new IOException("end of stream");
            }
            return (byte) c;
        }
    }

    /** What the GPS-Info screen reads, and a count of the fixes it was told about. */
    static class InfoScreen extends CommandScreen {
        int updates;

        public synchronized void onResult(Object item) {
            updates++;
            notifyAll();
        }

        public void onSuspendChanged(boolean suspended) {
        }

        public void execute() {
        }

        public void cleanup() {
        }

        synchronized void awaitUpdates(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (updates < count && System.currentTimeMillis() < end) {
                wait(100);
            }
            assertEquals(count, updates);
        }
    }

    private static PipedOutputStream out;
    private static GpsReaderThread reader;
    private static GpsLocator locator;
    private static InfoScreen screen;

    @BeforeClass
    public static void startReader() throws Exception {
        RmsHost.install();
        // as at program start: no fix yet
        AppContext.getMainManager().finishSample();
        PositionTracker tracker = new PositionTracker(MotionTracker.getInstance());
        AppContext.getMainManager().addObserver(tracker);
        AppContext.setCurrentMenu(tracker);
        locator = new GpsLocator();
        screen = new InfoScreen();
        PipeReader source = new PipeReader();
        out = new PipedOutputStream(source.in);
        reader = new GpsReaderThread("test");
        reader.source = source;
        reader.start();
        while (reader.getStatus() == 0) {
            Thread.sleep(10);
        }
    }

    @AfterClass
    public static void stopReader() throws Exception {
        reader.stopAndWait();
        out.close();
    }

    /** Sends one sentence (the checksum is computed unless given) and waits for the screen. */
    private static void send(String body, String checksum, int expectedUpdates) throws Exception {
        if (checksum == null) {
            int sum = 0;
            for (int i = 0; i < body.length(); i++) {
                sum ^= body.charAt(i);
            }
            checksum = Integer.toHexString(0x100 | sum).substring(1).toUpperCase();
        }
        out.write(("$" + body + "*" + checksum + "\r\n").getBytes("US-ASCII"));
        out.flush();
        screen.awaitUpdates(expectedUpdates);
        // the reader takes a line only when it is newer than its last read
        Thread.sleep(20);
    }

    @Test
    public void fixesReachLocatorAndInfoScreen() throws Exception {
        int n = screen.updates;
        // a sentence with a wrong checksum is dropped; the next good one is the only update
        send("GPRMC,123519,A,4807.038,N,01131.000,E,012.0,084.4,230394,003.1,W", "00", n);
        send("GPRMC,123519,A,4807.038,N,01131.000,E,012.0,084.4,230394,003.1,W", null, n + 1);
        send("GPRMC,123520,A,4807.040,N,01131.002,E,012.0,084.4,230394,003.1,W", null, n + 2);
        send("GPRMC,123521,A,4807.042,N,01131.004,E,012.0,084.4,230394,003.1,W", null, n + 3);

        assertTrue(locator.hasFix());
        assertTrue(locator.hasStableFix());
        assertTrue(screen.isReady());
        assertEquals("23.03.1994 12:35:21", FormatUtil.formatDateTime(screen.getTotalTime(), true));
        assertEquals("E 011°31'00.2''", FormatUtil.formatCoordinate(screen.getEarliestValue(), true));
        assertEquals("N 48°07'02.5''", FormatUtil.formatCoordinate(screen.getLatestValue(), false));
        assertEquals(22, screen.getPercent()); // 12 knots in km/h
        assertEquals(84, screen.getSampleCount()); // course

        // status V: the fix is no longer valid and the stable streak ends
        send("GPRMC,123522,V,4807.044,N,01131.006,E,012.0,084.4,230394,003.1,W", null, n + 4);
        assertFalse(screen.isReady());
        assertFalse(locator.hasStableFix());
    }

    @Test
    public void southAndWestAreNegative() throws Exception {
        int n = screen.updates;
        send("GPRMC,081500.00,A,3352.1280,S,07015.0000,W,20.0,180.0,010125,,", null, n + 1);
        assertTrue(screen.getLatestValue() < 0);
        assertTrue(screen.getEarliestValue() < 0);
        assertEquals("S 33°52'07.6''", FormatUtil.formatCoordinate(screen.getLatestValue(), false));
        assertEquals("W 070°15'00.0''", FormatUtil.formatCoordinate(screen.getEarliestValue(), true));
        assertEquals("01.01.2025 08:15:00", FormatUtil.formatDateTime(screen.getTotalTime(), true));
    }

    @Test
    public void storedDeviceWithoutBluetoothFailsTheAdapter() throws Exception {
        RmsHost.fresh();
        GpsLocator gps = new GpsLocator();
        assertFalse(gps.isConfigured());
        Registry.getInstance().putString(0, "btspp://0B1000000001:1;authenticate=false;encrypt=false;master=false");
        assertTrue(gps.isConfigured());
        // No Bluetooth stack in this JVM: the reader ends in state 4, which the fix wait reports
        // as "Bluetooth ist nicht verfügbar".
        gps.startAdapter();
        assertTrue(gps.isAdapterFailed());
        KeyValueCache.put("GPS-Adapter", null);
    }
}
