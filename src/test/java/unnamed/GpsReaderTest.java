package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NMEA RMC sentences go as bytes through the program's line reader (NonBlockingRecordReader) and
 * GpsReaderThread into the raw tracker, on through PositionTracker (joined as at start-up) to the
 * display tracker that GpsLocator and the GPS-Info screen (CommandScreen) observe. Further cases
 * take the parts one by one: the line reader, the screen's route target, its compass, and the
 * motion history (GestureDetector) that PositionTracker keeps.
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
            // The wait gives up after 5 s. The exact assertion also fails on too many updates.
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
        AppContext.getRawFixTracker().finishSample();
        // The raw tracker feeds the PositionTracker as at start-up. Without this, no fix reaches
        // the display tracker.
        PositionTracker tracker = new PositionTracker(MotionTracker.getInstance());
        AppContext.getRawFixTracker().addObserver(tracker);
        AppContext.setPositionTracker(tracker);
        locator = new GpsLocator();
        screen = new InfoScreen();
        PipeReader source = new PipeReader();
        out = new PipedOutputStream(source.in);
        reader = new GpsReaderThread("test");
        // The pipe takes the place of the Bluetooth link, so doOpen never connects to anything.
        reader.source = source;
        reader.start();
        // Sentences are sent only once the reader has left state 0.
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
            // ORing with 0x100 keeps two hex digits. A sum of 0x0A gives "10A", then "0A".
            checksum = Integer.toHexString(0x100 | sum).substring(1).toUpperCase();
        }
        // A sentence is "$", the body, "*", the checksum and CRLF.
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
        // With n unchanged the wait above returned at once. This exact count of n+1 would catch an
        // update from the bad line.
        send("GPRMC,123519,A,4807.038,N,01131.000,E,012.0,084.4,230394,003.1,W", null, n + 1);
        send("GPRMC,123520,A,4807.040,N,01131.002,E,012.0,084.4,230394,003.1,W", null, n + 2);
        send("GPRMC,123521,A,4807.042,N,01131.004,E,012.0,084.4,230394,003.1,W", null, n + 3);

        assertTrue(locator.hasFix());
        assertTrue(locator.hasStableFix());
        assertTrue(screen.hasGpsData());
        // The time and date come from the last good sentence, 123521 and 230394.
        assertEquals("23.03.1994 12:35:21", FormatUtil.formatDateTime(screen.getGpsTime(), true));
        // 0.004 minutes is 0.24 seconds, shown as 00.2.
        assertEquals("E 011°31'00.2''", FormatUtil.formatCoordinate(screen.getLongitude(), true));
        // 0.042 minutes is 2.52 seconds, shown as 02.5.
        assertEquals("N 48°07'02.5''", FormatUtil.formatCoordinate(screen.getLatitude(), false));
        assertEquals(22, screen.getSpeedKmh()); // 12 knots in km/h
        assertEquals(84, screen.getCourse()); // course

        // status V: the fix is no longer valid and the stable streak ends
        send("GPRMC,123522,V,4807.044,N,01131.006,E,012.0,084.4,230394,003.1,W", null, n + 4);
        assertFalse(screen.hasGpsData());
        assertFalse(locator.hasStableFix());
    }

    @Test
    public void southAndWestAreNegative() throws Exception {
        int n = screen.updates;
        send("GPRMC,081500.00,A,3352.1280,S,07015.0000,W,20.0,180.0,010125,,", null, n + 1);
        assertTrue(screen.getLatitude() < 0);
        assertTrue(screen.getLongitude() < 0);
        // 0.128 minutes is 7.68 seconds, shown as 07.6 and not rounded up.
        assertEquals("S 33°52'07.6''", FormatUtil.formatCoordinate(screen.getLatitude(), false));
        assertEquals("W 070°15'00.0''", FormatUtil.formatCoordinate(screen.getLongitude(), true));
        // The date 010125 is shown with a four-digit year, 2025.
        assertEquals("01.01.2025 08:15:00", FormatUtil.formatDateTime(screen.getGpsTime(), true));
    }

    @Test
    public void storedDeviceWithoutBluetoothFailsTheAdapter() throws Exception {
        // The store starts empty, so no device is configured.
        RmsHost.fresh();
        GpsLocator gps = new GpsLocator();
        assertFalse(gps.isConfigured());
        // Slot 0 of the Registry holds the receiver's URL.
        Registry.getInstance().putString(0, "btspp://0B1000000001:1;authenticate=false;encrypt=false;master=false");
        assertTrue(gps.isConfigured());
        // No Bluetooth stack in this JVM: the reader ends in state 4, which the fix wait reports
        // as "Bluetooth ist nicht verfügbar".
        gps.startAdapter();
        assertTrue(gps.isBluetoothUnavailable());
        // The failed adapter is taken out of the cache, so later tests build their own.
        KeyValueCache.put("GPS-Adapter", null);
    }

    /** A receiver sending one sentence after another, as long as the port is open. */
    static class RepeatingReader extends NonBlockingRecordReader {
        final byte[] line = "$GPRMC,123519,A,4807.038,N,01131.000,E,012.0,084.4,230394,003.1,W*6D\r\n".getBytes();
        volatile boolean connected;
        int pos;

        public boolean doOpen(String url) {
            connected = true;
            return true;
        }

        public void doClose() {
            connected = false;
        }

        public boolean isConnected() {
            return connected;
        }

        public byte readByte() throws IOException {
            // After close every read fails, so no data outlives the port.
            if (!connected) {
                throw new IOException("closed");
            }
            // After each whole line the reader waits 20 ms before starting the next.
            if (pos == line.length) {
                pos = 0;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
            }
            return line[pos++];
        }
    }

    @Test
    public void readerOpensAgainAfterClose() throws Exception {
        RepeatingReader port = new RepeatingReader();
        byte[] line = new byte[128];
        assertTrue(port.open("first"));
        // Each open must deliver a full sentence again, not just a failure.
        assertTrue(port.read(line) > 60);
        port.close();
        assertTrue(port.open("again"));
        assertTrue(port.read(line) > 60);
        port.close();
    }

    /** A navigation engine whose flags, route index and target areas the test sets. */
    static class Engine extends RouteListener {
        int flags;
        int index = -1;
        CoverageArea route;
        CoverageArea shown;

        public int getFlags() {
            return flags;
        }

        public int getIndex() {
            return index;
        }

        public int getStatus() {
            return 1; // guidance on
        }

        public CoverageArea getDataAt(int i) {
            // -1 gives the target on show, the route index gives the route followed, and anything
            // else gives null.
            return i == -1 ? shown : (i == index ? route : null);
        }
    }

    /** A target area at the given longitude and latitude (in degrees times 10000). */
    static CoverageArea target(final int lon, final int lat) {
        return new CoverageArea() {
            public long getLongitude() {
                // Degrees times 10000 are turned into coordinate units: lon * 549755813888 /
                // 10000.
                return lon * 549755813888L / 10000;
            }

            public long getLatitude() {
                return lat * 549755813888L / 10000;
            }
        };
    }

    /** A screen with the car at E 11.5, N 48.1 whose target the test's engine announces. */
    static InfoScreen screenAtCar() {
        InfoScreen s = new InfoScreen();
        MotionTracker car = new MotionTracker();
        // The car is at E 11.5 and N 48.1, with the same scale as target().
        car.update(115000 * 549755813888L / 10000, 481000 * 549755813888L / 10000, 0, 90, 100, true);
        s.handle(car, null);
        return s;
    }

    static void drop(InfoScreen s) {
        // The screen is removed from both sources, so it gets no updates in later tests.
        MotionTracker.getInstance().removeObserver(s);
        ((Observable) AppContext.getNavEngine()).removeObserver(s);
    }

    @Test
    public void routeChannelChangesOnlyWithTheRouteFlag() {
        InfoScreen s = screenAtCar();
        Engine e = new Engine();
        e.index = 3;
        e.route = target(115100, 481000); // about 740 m east
        e.shown = e.route;
        e.flags = 4 | 0x10;
        s.handle(e, null);
        assertTrue(s.getTargetDistance() > 700 && s.getTargetDistance() < 800);
        // a notice of a state change only, while the engine has no route index at hand
        e.index = -1;
        e.flags = 1;
        s.handle(e, null);
        // The distance is unchanged, so an update with flags 1 alone does not look up the route.
        assertTrue(s.getTargetDistance() > 700 && s.getTargetDistance() < 800);
        drop(s);
    }

    @Test
    public void targetIsReadOnlyWithTheRangeFlag() {
        InfoScreen s = screenAtCar();
        Engine e = new Engine();
        e.index = 3;
        e.route = target(115100, 481000);
        e.flags = 4 | 0x10;
        s.handle(e, null);
        // a notice of a state change only, while the route's target is not at hand
        e.route = null;
        e.flags = 1;
        s.handle(e, null);
        assertTrue(s.getTargetDistance() > 700 && s.getTargetDistance() < 800);
        drop(s);
    }

    @Test
    public void refreshReadsTheTargetOfTheRouteFollowed() throws Exception {
        InfoScreen s = screenAtCar();
        Engine e = new Engine();
        e.index = 3;
        e.route = target(115100, 481000); // the route followed
        // The shown target lies about 3.7 km away, so a distance of 700 to 800 m proves the
        // followed route was read.
        e.shown = target(115500, 481000); // another route shown for confirmation
        e.flags = 4;
        s.handle(e, null);
        Field engine = AppContext.class.getDeclaredField("navEngine");
        engine.setAccessible(true);
        Object real = engine.get(null);
        // The static engine is swapped in for refreshTarget and restored in finally, so other
        // tests keep the real one.
        engine.set(null, e);
        try {
            s.refreshTarget();
        } finally {
            engine.set(null, real);
        }
        assertTrue(s.getTargetDistance() > 700 && s.getTargetDistance() < 800);
        drop(s);
    }

    /** The strings a compass paints. */
    static Vector paintedStrings(CompassView view) {
        final Vector strings = new Vector();
        // The proxy records the first argument of each drawString and returns null for everything
        // else. A Painter method with a primitive return would throw NullPointerException here.
        Painter g = (Painter) Proxy.newProxyInstance(Painter.class.getClassLoader(), new Class[] { Painter.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    if (m.getName().equals("drawString")) {
                        strings.addElement(args[0]);
                    }
                    return null;
                }
            });
        view.paint(g);
        return strings;
    }

    @Test
    public void compassShowsScaleWhileSignalIsThere() throws Exception {
        UiHost.install();
        CompassView view = new CompassView();
        view.setHeading(90);
        view.setTargetBearing(-1);
        view.setGpsLost(false);
        Vector strings = paintedStrings(view);
        assertTrue(strings.contains("E"));
        assertFalse(strings.contains("Kein GPS-Signal "));
        view.setGpsLost(true);
        strings = paintedStrings(view);
        // With the signal lost, the notice is the only string drawn, trailing space included.
        assertEquals(1, strings.size());
        assertEquals("Kein GPS-Signal ", strings.elementAt(0));
    }

    @Test
    public void gpsInfoShowsCompassWithFix() throws Exception {
        UiHost.install();
        GpsInfoScreen info = new GpsInfoScreen();
        MotionTracker car = new MotionTracker();
        car.update(115000 * 549755813888L / 10000, 481000 * 549755813888L / 10000, 0, 90, 100, true);
        info.handle(car, null);
        info.execute();
        // The compass is reached through reflection, so renaming that field breaks this test.
        Field compass = GpsInfoScreen.class.getDeclaredField("compassView");
        compass.setAccessible(true);
        CompassView view = (CompassView) compass.get(info);
        assertTrue(paintedStrings(view).contains("E"));
        info.cleanup();
        MotionTracker.getInstance().removeObserver(info);
        ((Observable) AppContext.getNavEngine()).removeObserver(info);
    }

    /** A fix on the equator, metres east of longitude 0, with the given course. */
    static Sample fix(int metresEast, int course) {
        Sample s = new Sample();
        // one degree of longitude is 111111 m to the distance measure
        s.set(metresEast * 549755813888L / 111111, 0, metresEast, course, 100, true);
        return s;
    }

    @Test
    public void turnWithinTheLastMetresIsNoStraightMove() {
        GestureDetector g = new GestureDetector();
        g.update(fix(0, 90));
        g.update(fix(10, 90));
        // The turn comes 15 m before the last fix.
        g.update(fix(20, 0)); // turned left
        g.update(fix(35, 0));
        // the turn 15 m back still counts: no start of a straight move, only the position
        HistoryEntry[] events = g.getEvents();
        assertNotNull(events);
        assertEquals(1, events.length);
        // There is only the single position entry, and no entry for the start of a straight move.
        assertEquals(99, events[0].kind);
    }

    @Test
    public void gestureListenerIsTold() {
        GestureDetector g = new GestureDetector();
        final Vector told = new Vector();
        g.setListener(new Observer() {
            public void handle(Observable source, Object arg) {
                told.addElement(source);
            }
        });
        // A reset alone must tell the listener exactly once.
        g.reset(fix(0, 90));
        assertEquals(1, told.size());
    }
}
