package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The timer behind the 60 s auto start, the 45 s wait notice and the auto update. */
public class TimeoutSchedulerTest {

    @Test
    public void firesInDueOrderWithItsIdAndHonoursCancelAndReschedule() throws Exception {
        final Vector fired = new Vector();
        TimeoutListener l = new TimeoutListener() {
            public void onTimeout(int id) {
                synchronized (fired) {
                    fired.addElement(Integer.valueOf(id));
                    fired.notifyAll();
                }
            }
        };
        // Rescheduling moves "moved" from 50 ms to 200 ms, between early (100) and late (300),
        // while "cancelled" must never fire.
        int late = TimeoutScheduler.schedule(300, l, "late");
        int early = TimeoutScheduler.schedule(100, l, "early");
        int cancelled = TimeoutScheduler.schedule(150, l, "cancelled");
        int moved = TimeoutScheduler.schedule(50, l, "moved");
        assertTrue(TimeoutScheduler.cancel(cancelled));
        assertTrue(TimeoutScheduler.reschedule(moved, 200));
        synchronized (fired) {
            long end = System.currentTimeMillis() + 3000;
            while (fired.size() < 3 && System.currentTimeMillis() < end) {
                // The bounded wait keeps polling even if a notify is missed; the whole wait ends
                // after 3 s.
                fired.wait(100);
            }
        }
        // The extra pause lets any timeout fired after the third one show up as a fourth entry.
        Thread.sleep(100);
        assertEquals(3, fired.size());
        assertEquals(Integer.valueOf(early), fired.elementAt(0));
        assertEquals(Integer.valueOf(moved), fired.elementAt(1));
        assertEquals(Integer.valueOf(late), fired.elementAt(2));
        // A timeout that has already fired can no longer be cancelled.
        assertFalse(TimeoutScheduler.cancel(early));
    }
}
