package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * A route answer (RoutePart, one page) goes through RouteListener/NaviController/MessageParser into
 * the route model; GPS fixes through MotionTracker and ResultHandler are matched to it and give the
 * guidance the navigation screen and the voice prompts read from the NavEngine.
 */
public class RouteGuidanceTest {

    static final int LON = 8 * 131072, LAT = 50 * 131072;
    // A (start) -> 393 units (~333 m) north -> B, right turn -> 590 units (~322 m) east -> C
    static final int[][] NODES = { { LON, LAT }, { LON, LAT + 393 }, { LON + 590, LAT + 393 } };
    static final int LEG1 = 333, LEG2 = 322;

    private RouteListener engine;
    private ResultHandler results;
    private ByteArrayOutputStream prompts = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        RmsHost.fresh();
        engine = new RouteListener();
        results = new ResultHandler(engine);
        engine.setRange(0, 0);
        engine.commit();
        // the route answer to request 7 (type 2), as RequestManager/ResultHandler pass it on
        byte[] body = routePart();
        assertTrue(engine.handleChunk(7, 2, body, body.length, 37, 1, 1, 1));
        engine.finishUpdate();
    }

    @Test
    public void routeAnswerIsDecodedIntoTheRouteModel() {
        drive(NODES[0][0], NODES[0][1], 0);
        Corridor route = (Corridor) routeDecoder();
        assertEquals(4711L, route.getTimestamp());
        assertEquals("Hauptstrasse", engine.getStringAt(-1));
        assertEquals(1, route.getPageCount());
        TileMap page = route.getPage(0);
        assertEquals(2, page.getItemCount());
        assertEquals(1, page.getItem(0).getTimeValue());
        assertTrue(page.getItem(0).hasFlag2());
        assertTrue(page.getItem(1).hasFlag4000());
        assertEquals(LEG1, page.getItem(0).computeScore(page), 5);
        // the confirmation screen's "Strecke" and "Reisezeit"
        assertEquals(LEG1 + LEG2, engine.getTotal(), 10);
        assertEquals(1, engine.getKind());
        assertTrue(engine.hasBits(7));
    }

    @Test
    public void gpsFixesAlongTheRouteGiveTheTurnTheDistancesAndZielErreicht() {
        int turnPhase = -1, turnMode = -1, slotNear = -1, frameNear = -1;
        for (int y = 0; y <= 390; y += 15) {
            drive(LON, LAT + y, 0);
            if (engine.getStatus() == 3 && turnPhase < 0) {
                turnPhase = 3;
                turnMode = engine.getLevel();
            }
            if (y == 300) {
                slotNear = engine.getSlot();
                frameNear = engine.getFrame();
            }
        }
        assertEquals("turn ahead", 3, turnPhase);
        assertEquals("right turn needle (angle mode 1)", 1, turnMode);
        // 93 units = ~79 m before the turn, ~79 + 322 m before the destination
        assertEquals(79, slotNear, 15);
        assertEquals(79 + LEG2, frameNear, 20);
        for (int x = 15; x <= 600; x += 15) {
            drive(LON + Math.min(x, 590), LAT + 393, 90);
        }
        assertEquals("Ziel erreicht", 6, engine.getStatus());
        assertEquals(0, engine.getFrame());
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
        assertEquals(0, engine.getBitCount());
        int state = 0;
        for (int i = 0; i < 10 && state != 2; i++) {
            // ~500 m east of the road
            drive(LON + 600, LAT + 240 + i * 15, 0);
            state = engine.getBitCount();
        }
        // MainMenu reads state 2 as "request a new route" (RequestManager.load)
        assertEquals(2, state);
        assertEquals(3, engine.getBitCount());
    }

    private ProgressiveDataSink routeDecoder() {
        try {
            java.lang.reflect.Field f = RouteListener.class.getDeclaredField("worker");
            f.setAccessible(true);
            Object worker = f.get(engine);
            f = NaviController.class.getDeclaredField("blocks");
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
        int n = engine.readInto(buf);
        prompts.write(buf, 0, n);
    }

    static byte[] routePart() {
        BitWriter w = new BitWriter("RoutePart");
        w.writeBits(7, 5);
        w.writeBits(1, 0);
        w.writeBits(8, 36);
        w.writeBoolean(true);
        for (int i = 0; i < 276; i += 23) w.writeBits(Math.min(23, 276 - i), 0);
        w.writeLongBits(32, 4711);
        w.writeBits(10, timeCode(50));
        w.writeBits(10, distanceCode(LEG1 + LEG2));
        w.writeBits(1, 0);
        Codec.writeString(w, "Hauptstrasse");
        w.writeBits(3, 0);
        w.writeBoolean(false);
        w.writeBits(3, 1);
        w.writeBoolean(false);
        w.writeBoolean(false);
        w.writeBoolean(false);
        w.writeBoolean(false);
        w.writeBits(8, 1);
        BitWriter page = new BitWriter("TileMap");
        page.writeBits(8, 0);
        page.writeBits(8, 0);
        page.writeBits(20, 2);
        page.writeBits(20, 0);
        // the turn at the end of the first segment: angle mode 1, exit sector 6 (right)
        segment(page, 1, 0, true, 2, LEG1, LEG1 + LEG2);
        segment(page, 0xFFFFF, 1, false, 0x4000, LEG2, LEG2);
        page.writeBits(16, 3);
        page.writeBits(16, 0);
        for (int i = 0; i < 3; i++) {
            page.writeBits(2, 3);
            page.writeBits(26, NODES[i][0]);
            page.writeBits(26, NODES[i][1]);
        }
        page.writeBits(20, 0);
        page.writeBits(10, 0);
        page.writeBits(8, 0);
        page.writeBits(10, 0);
        page.writeBits(10, 0);
        byte[] pageBytes = page.toByteArray();
        w.writeLongBits(32, pageBytes.length * 8L);
        w.writeBytes(pageBytes);
        w.writeBytes(new byte[16]);
        return w.toByteArray();
    }

    static void segment(BitWriter w, int next, int from, boolean turn, int modeBits, int toStep, int toGoal) {
        w.writeBits(20, next);
        w.writeBoolean(false);
        w.writeBits(16, from);
        w.writeBits(16, from + 1);
        for (int i = 0; i < 5; i++) w.writeBoolean(false);
        w.writeBits(4, turn ? 1 : 0);
        if (turn) {
            w.writeBits(8, 0x8A);
            w.writeBits(3, 4);
            w.writeBits(3, 6);
            w.writeBits(5, 0);
            w.writeBits(5, 0);
            w.writeBits(5, 0);
        }
        w.writeBoolean(false);
        w.writeBits(10, distanceCode(toStep));
        w.writeBits(2, 0);
        w.writeBoolean(false);
        w.writeBoolean(false);
        w.writeBits(3, 0);
        w.writeBits(2, 2);
        w.writeBits(16, modeBits);
        w.writeBoolean(false);
        w.writeBits(10, timeCode(toGoal / 14));
        w.writeBits(10, distanceCode(toGoal));
        for (int i = 0; i < 4; i++) w.writeBoolean(false);
        w.writeBits(3, 0);
    }

    static int timeCode(double seconds) {
        return (int) Math.round(Math.log(1 + seconds / 100) / Math.log(1.01));
    }

    static int distanceCode(double meters) {
        return (int) Math.round(Math.log(1 + meters / 40) / Math.log(1.0125));
    }
}
