/*
 * Runs timeout callbacks on one background thread that starts when the class is initialised.
 * schedule and reschedule put TimeoutEvents with absolute due times into a shared SparseQueue and
 * notify it. run waits on that queue until the earliest event is due, removes it, calls its
 * target's onTimeout with the event id and then releases the event. cancel removes a waiting event
 * by id, and shutdown sets a flag and wakes the thread so it exits.
 */
package unnamed;

public final class TimeoutScheduler extends Thread {

    private static final SparseQueue queue = new SparseQueue();
    /**
     * Ids are pre-incremented from Integer.MIN_VALUE, so the first id issued is MIN_VALUE + 1.
     */
    private static int lastId = Integer.MIN_VALUE;

    /**
     * Building this singleton starts the worker thread as soon as the class is initialised.
     */
    private static final TimeoutScheduler scheduler = new TimeoutScheduler();

    private volatile boolean stopped = false;

    private TimeoutScheduler() {
        super();
        setPriority(Thread.NORM_PRIORITY);
        start();
    }

    public void run() {
        // run is public through Thread; a call from any other thread returns at once, so callbacks
        // run only on the scheduler thread.
        if (currentThread() != this) {
            return;
        }

        TimeoutEvent pending;
        while (!stopped) {
            pending = null;

            synchronized (queue) {
                // With an empty queue, remain stays Long.MAX_VALUE and the thread waits until it
                // is notified.
                long remain = Long.MAX_VALUE;
                if ((pending = queue.peekSmallest()) != null) {
                    remain = pending.getTime() - System.currentTimeMillis();
                }

                if (remain > 0) {
                    // sleep until the current event is triggered or an
                    // event that hasn't triggered is scheduled earlier
                    try {
                        // wait releases the queue lock so schedule, reschedule and cancel can
                        // proceed, and their notifyAll ends the wait early so the earliest event
                        // is checked again.
                        queue.wait(remain);
                    } catch (InterruptedException e) {
                        // this is OK, just check loop conditions
                    }
                    if (stopped) {
                        return;
                    }
                    continue;
                } else if (pending.getTime() > System.currentTimeMillis() && pending != queue.peekSmallest()) {
                    // it isn't time to trigger this event however, queue has been modified so we should restart
                    continue;
                }
                // timeout is ready to trigger
                queue.removeSmallest();
            }

            // Callbacks run while holding the scheduler's own lock, which schedule and reschedule
            // also take first, so other threads scheduling wait until the callback returns; the
            // queue lock is already free here.
            synchronized (this) {
                try {
                    pending.getTarget().onTimeout(pending.getId());
                } catch (Throwable t) {
                    // catch everything - this should be a very infrequent call
                    AppConfig.defaultConfig.log("Uncaught Throwable on timeout callback: " + t.toString());
                    t.printStackTrace();
                }
            }
            // The event left the queue before its callback ran, so cancelling its id from then on
            // returns false.
            pending.release();
            pending = null;
        }
    }

    public final static void shutdown() {
        scheduler.stopped = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    public final static int schedule(long millis, TimeoutListener cb, String label) {
        // Zero or negative delays are rejected.
        if (millis <= 0) {
            throw new IllegalArgumentException("timeout must be a positive integer!");
        }
        if (cb == null) {
            throw new NullPointerException();
        }

        int id;
        synchronized (scheduler) {
            synchronized (queue) {
                id = ++lastId;
                TimeoutEvent event = TimeoutEvent.obtain();
                event.setLabel(label);
                event.setTarget(cb);
                event.setId(id);
                // Stored as an absolute due time: a 500 ms delay at local time 1000 gives 1500.
                event.setTime(System.currentTimeMillis() + millis);
                queue.add(event);
                // Wakes the worker so that an event due earlier than the one it is waiting for is
                // not missed.
                queue.notifyAll();
            }
        }

        return id;
    }

    public final static boolean cancel(int id) {
        synchronized (queue) {
            // Returns false once the worker has taken the event for firing, even if its callback
            // has not run yet.
            TimeoutEvent existing = queue.removeById(id);
            if (existing != null) {
                existing.release();
                existing = null;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * millis is a delay counted from now, not an absolute time; the event keeps its id.
     */
    public final static boolean reschedule(int id, long millis) {
        if (millis <= 0) {
            throw new IllegalArgumentException("timeout must be a positive integer!");
        }

        TimeoutEvent existing = null;
        synchronized (scheduler) {
            synchronized (queue) {
                existing = queue.removeById(id);
                if (existing == null) {
                    return false;
                }
                // The event is removed and added again so that the queue orders it by its new
                // time.
                existing.setTime(System.currentTimeMillis() + millis);
                queue.add(existing);
                queue.notifyAll();
                return true;
            }
        }
    }
}
