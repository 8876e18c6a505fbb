package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import routeserver.RouteServer;

/**
 * A route answer of the route server stand-in (RoutePart, one page) goes through RouteListener,
 * NaviController and MessageParser into the route model; GPS fixes through MotionTracker and
 * ResultHandler are matched to it and give the guidance the navigation screen and the voice
 * prompts read from the NavEngine.
 */
public class RouteGuidanceTest {

    /**
     * 131072 units per degree, so 8 E, 50 N is (1048576, 6553600). One unit of latitude is about
     * 0.85 m; one unit of longitude at 50 N is about 0.55 m.
     */
    static final int LON = 8 * 131072, LAT = 50 * 131072;
    // A (start) -> 393 units (~333 m) north -> B, right turn -> 590 units (~322 m) east -> C
    static final int[][] NODES = { { LON, LAT }, { LON, LAT + 393 }, { LON + 590, LAT + 393 } };
    /**
     * In metres: 393 x 0.85 gives about 333, and 590 x 0.55 gives about 322.
     */
    static final int LEG1 = 333, LEG2 = 322;

    private RouteListener engine;
    private RouteServer server;
    private ResultHandler results;
    private ByteArrayOutputStream prompts = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        RmsHost.fresh();
        engine = new RouteListener();
        results = new ResultHandler(engine);
        engine.setRouteOptions(0, 0);
        // Guidance is on before the answer arrives, so the route is taken as the guided route.
        engine.showGuidance();
        // the stand-in's route answer to request 7 (type 2), as RequestManager/ResultHandler pass
        // it on (RouteRequestTest takes the way over HTTP)
        server = new RouteServer(new File("stubs/routeserver/places.txt"),
                new File("stubs/routeserver/server-key.pem"));
        CoverageArea destination = new CoverageArea();
        destination.setStreet("Hauptstrasse");
        byte[] body = server.route(NODES[0], NODES[2], destination).body;
        // True means the chunk was taken. Nothing reaches the route model until finishUpdate.
        assertTrue(engine.handleChunk(7, 2, body, body.length, 37, 1, 1, 1));
        engine.finishUpdate();
    }

    @Test
    public void routeAnswerIsDecodedIntoTheRouteModel() {
        drive(NODES[0][0], NODES[0][1], 0);
        Corridor route = (Corridor) routeDecoder();
        assertEquals("Hauptstrasse", engine.getStringAt(-1));
        assertEquals(1, route.getPageCount());
        TileMap page = route.getPage(0);
        // each leg in three road segments, each leading on to the next
        assertEquals(6, page.getItemCount());
        assertEquals(1, page.getItem(0).getNextRecordIndex());
        // straight on, the turn at the end of the first leg, the destination at the end of the second
        assertFalse(page.getItem(1).isStep());
        assertTrue(page.getItem(2).isStep());
        assertTrue(page.getItem(5).endsAtDestination());
        // One of three segments on the first leg, 333 / 3 = 111 m, within 5 m.
        assertEquals(LEG1 / 3, page.getItem(0).computeLength(page), 5);
        assertTrue(engine.hasBits(7));
    }

    @Test
    public void gpsFixesAlongTheRouteGiveTheTurnTheDistancesAndZielErreicht() {
        int turnPhase = -1, turnMode = -1, turnExit = -1, slotNear = -1, frameNear = -1;
        // Steps of 15 units (about 13 m), stopping just short of the corner at 393.
        for (int y = 0; y <= 390; y += 15) {
            drive(LON, LAT + y, 0);
            // Only the first fix showing the turn ahead is recorded.
            if (engine.getStatus() == 3 && turnPhase < 0) {
                turnPhase = 3;
                turnMode = engine.getTurnMode();
                turnExit = engine.getTurnIcon();
            }
            if (y == 300) {
                slotNear = engine.getStepDistance();
                frameNear = engine.getRemainingDistance();
            }
        }
        assertEquals("turn ahead", 3, turnPhase);
        assertEquals("turn needle (angle mode 1)", 1, turnMode);
        assertEquals("exit to the right", 6, turnExit);
        // 93 units = ~79 m before the turn, ~79 + 322 m before the destination
        assertEquals(79, slotNear, 15);
        assertEquals(79 + LEG2, frameNear, 20);
        // x is capped at 590, so the fixes past the end stay on C until the destination is
        // reported.
        for (int x = 15; x <= 600 && engine.getStatus() != 6; x += 15) {
            drive(LON + Math.min(x, 590), LAT + 393, 90);
        }
        assertEquals("Ziel erreicht", 6, engine.getStatus());
        assertEquals(0, engine.getRemainingDistance());
        byte[] ids = prompts.toByteArray();
        assertEquals("arrival prompt", 17, ids[ids.length - 1]);
    }

    @Test
    public void turnQueuesDistanceAndTurnPrompts() {
        for (int y = 0; y <= 390; y += 15) {
            drive(LON, LAT + y, 0);
        }
        // "in 300 m" + the right turn, then "jetzt" + the right turn (SoundPaths ids)
        assertArrayEquals(new byte[] { 4, 28, 19, 28 }, prompts.toByteArray());
    }

    @Test
    public void leavingTheRouteAsksForANewRoute() {
        for (int y = 0; y <= 240; y += 15) {
            drive(LON, LAT + y, 0);
        }
        assertEquals(0, engine.getState());
        int state = 0;
        // The loop stops at the first fix reporting state 2 and gives up after 10 fixes.
        for (int i = 0; i < 10 && state != 2; i++) {
            // ~500 m east of the road
            drive(LON + 600, LAT + 240 + i * 15, 0);
            state = engine.getState();
        }
        // MainMenu reads state 2 as "request a new route" (RequestManager.load)
        assertEquals(2, state);
        // With no new fix, the next read already gives 3, so state 2 is reported only once.
        assertEquals(3, engine.getState());
    }

    @Test
    public void aNewRouteAnsweredDuringGuidanceIsConfirmedWithItsOwnTimeAndDistance() {
        drive(NODES[0][0], NODES[0][1], 0);
        // Kept to check that discarding the new route brings back the guided route's values.
        int guided = engine.getRouteDistance();
        // a new destination (request 8, type 0) about 5.5 km north, asked for while guided
        byte[] body = server.route(NODES[0], new int[] { LON, LAT + 6500 }, new CoverageArea()).body;
        assertTrue(engine.handleChunk(8, 0, body, body.length, 37, 1, 1, 1));
        engine.finishUpdate();
        drive(NODES[0][0], NODES[0][1] + 15, 0);
        // MainMenu's confirmation reads the NavEngine's route values
        assertEquals(5512, engine.getRouteDistance(), 70);
        assertEquals(7, engine.getRouteMinutes());
        // "Zur\u00fcck" (MainMenu: discardRoute) drops it, and the guided route's values are back
        engine.discardRoute(8);
        assertEquals(guided, engine.getRouteDistance());
    }

    @Test
    public void afterATurnANextStepFarAwayKeepsTheCarOnTheRoad() {
        drive(NODES[0][0], NODES[0][1], 0);
        TileMap page = ((Corridor) routeDecoder()).getPage(0);
        SatelliteRecord turn = page.getItem(2), after = page.getItem(3);
        GuidanceController guidance = new GuidanceController(null);
        guidance.setRoute((Corridor) routeDecoder());
        guidance.update(turn, turn, 6000, 0, NODES[1][0], NODES[1][1] - 15);
        // at the corner, still turning right (45 degrees), the next step 6 km on
        guidance.update(after, after, 6000, 45, NODES[1][0], NODES[1][1]);
        assertTrue(guidance.isOnRoute());
    }

    @Test
    public void aNewTargetWithoutSecondaryNameDropsTheOldCombinedText() throws Exception {
        // Names come back as "Strasse n" and "Ort n" with n = key >> 8. The asserts hold only
        // while encodeKey keeps the index above the low 8 bits.
        Corridor route = new Corridor(new BitReader(new byte[8], "route"), 0) {
            public TileMap getPage(int pageIndex) { return names; }
            public String readDisplayNameAt(int key) { return "Strasse " + (key >> 8); }
            public String readTextAt(int key) { return "Ort " + (key >> 8); }
        };
        // The method is private static, so it is reached by reflection and invoked with a null
        // target.
        Method update = RoadNameResolver.class.getDeclaredMethod("updateTargetText", Corridor.class,
                SatelliteRecord.class, SatelliteRecord.class);
        update.setAccessible(true);
        // detailText is static, so it must be cleared before the first call.
        RoadNameResolver.resetAll();
        update.invoke(null, route, step(-1, -1), step(1, 2));
        assertEquals("Strasse 1>Ort 2", RoadNameResolver.detailText);
        // Without a secondary name, "Ort 2" from the previous target must not remain.
        update.invoke(null, route, step(-1, -1), step(3, -1));
        assertEquals("Strasse 3", RoadNameResolver.detailText);
    }

    private TileMap names;
    {
        try {
            // a page without items whose name offsets are the encoded keys
            names = new TileMap(new RecordHeader(new BitReader(new byte[40], "header")), new BitReader(new byte[40], "page")) {
                public int findExtra(int id) { return encodeKey(id); }
                public int findRange(int id) { return encodeKey(id); }
            };
        } catch (ParseException e) {
            // TileMap's constructor may throw ParseException, which an instance initializer cannot
            // pass on.
            throw new AssertionError(e);
        }
    }

    /** A route step with the given target (alt) and secondary name indices, -1 for none. */
    private static SatelliteRecord step(final int target, final int secondary) throws ParseException {
        return new SatelliteRecord(0, (short) 0, new BitReader(new byte[40], "step")) {
            public short getAltNameIndex() { return (short) target; }
            public short getSecondaryNameIndex() { return (short) secondary; }
        };
    }

    /**
     * The timeout ends the test if the root search fails to finish near the int maximum.
     */
    @Test(timeout = 10000)
    public void integerSqrtNearTheIntMaximum() {
        assertEquals(3, FixedPointMath.integerSqrt(10));
        // 46340² = 2147395600 is within the int range, while 46341² = 2147488281 is not, so the
        // floor root is 46340.
        assertEquals(46340, FixedPointMath.integerSqrt(Integer.MAX_VALUE));
    }

    @Test
    public void ringNeedleAt360DegreesIsDrawnAsAt0() throws Exception {
        UiHost.install();
        ScreenInfo.configure(240, 320);
        NavigationView view = new NavigationView();
        view.configure(ScreenInfo.getInstance());
        // 360 must draw like 0, while 180 must differ, which shows the angle is actually used.
        assertEquals(ring(view, 0), ring(view, 360));
        assertFalse(ring(view, 0).equals(ring(view, 180)));
    }

    /** The triangles the view fills for the ring mode (100) at the angle. */
    private static String ring(NavigationView view, int angle) {
        final StringBuffer drawn = new StringBuffer();
        Painter g = (Painter) Proxy.newProxyInstance(Painter.class.getClassLoader(), new Class[] { Painter.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        // Only the fillTriangle calls are recorded. Other Painter calls return
                        // null, which is fine for void methods.
                        if (m.getName().equals("fillTriangle")) drawn.append(Arrays.toString(args));
                        return null;
                    }
                });
        view.update(100, angle, 0, false);
        view.render(g);
        return drawn.toString();
    }

    private ProgressiveDataSink routeDecoder() {
        try {
            // These private field names (worker, primaryParser) must match, or the lookup fails.
            java.lang.reflect.Field f = RouteListener.class.getDeclaredField("worker");
            f.setAccessible(true);
            Object worker = f.get(engine);
            f = NaviController.class.getDeclaredField("primaryParser");
            f.setAccessible(true);
            return ((MessageParser) f.get(worker)).getDecoder();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** One fix at 100 dm/s, through MotionTracker and ResultHandler; collects queued prompts. */
    private void drive(int x, int y, int course) {
        MotionTracker tracker = MotionTracker.getInstance();
        tracker.update(FixedTrig.toFixed(x), FixedTrig.toFixed(y), 1000L, course, 100, true);
        results.handle(tracker, null);
        byte[] buf = new byte[10];
        // readInto returns how many prompt ids it copied, and only those are kept.
        int n = engine.readInto(buf);
        prompts.write(buf, 0, n);
    }
}
