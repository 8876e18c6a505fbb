/*
 * Background thread that opens a record channel to url, reads lines of up to 128 bytes, and turns
 * each RMC sentence with a correct checksum into a position update for a MotionTracker listener.
 * The constructor sets up the source and listener, start() runs run() on this thread, and
 * stopAndWait() (also reached through dispose) sets a flag and waits for the read loop to end.
 * While reading, the thread is registered with ExecutionFramework. The state field reports
 * progress: 0 ready or stopped, 1 reading, 2 failed, 3 read error while winding down, 4 open
 * failure with error code 1.
 */
package unnamed;

import java.io.IOException;

public class GpsReaderThread extends Thread implements Disposable {
    public RecordChannel source;
    public String url;
    private MotionTracker listener;
    /**
     * Read by other threads through getStatus() and stopAndWait(), so it is volatile; run() makes
     * every change to it after construction.
     */
    private volatile int state;
    /**
     * Set by stopAndWait() and checked once per read in run(); run() clears it again after the
     * loop ends.
     */
    private volatile boolean stopRequested;

    public GpsReaderThread(final String url) {
        // A null url is replaced by the text "<null>", and open() receives that text later.
        this.url = (url == null) ? "<null>" : url;
        this.resetSource();
        this.setListener(AppContext.getRawFixTracker());
        // resetSource() has just assigned a new source, so a new thread starts in state 0, the
        // only state from which run() reads.
        this.state = ((this.source != null) ? 0 : 2);
        this.stopRequested = false;
    }

    /**
     * Closes any earlier channel before replacing it. run() opens whatever source is set when it
     * starts, so this must happen before start().
     */
    public void resetSource() {
        if (this.source != null) {
            this.source.close();
        }
        this.source = new BluetoothInputStream();
    }

    public void setListener(final MotionTracker listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        this.listener = listener;
    }

    /**
     * Checks the listener before the thread begins, because run() reports every sample and every
     * failure to it.
     */
    public synchronized void start() {
        if (null == this.listener) {
            throw new NullPointerException();
        }
        super.start();
    }

    public void run() {
        try {
            // A direct call to run() from another thread does nothing; the work happens only on
            // this thread.
            if (Thread.currentThread() != this) {
                return;
            }
            if (this.state != 0) {
                return;
            }
            // On an open failure the channel's error code 1 maps to state 4 and any other code
            // maps to 2. The listener's sample is finished so it does not wait for data.
            if (!this.source.open(this.url)) {
                if (this.source.getOpenError() == 1) {
                    this.state = 4;
                } else {
                    this.state = 2;
                }
                this.listener.finishSample();
                this.source.close();
                return;
            }
            this.state = 1;
            // Registered only while the loop runs; it is removed again after the channel closes.
            ExecutionFramework.getInstance().addTask(this);
            final byte[] line = new byte[128];
            while (!this.stopRequested) {
                int read = -1;
                try {
                    read = this.source.read(line);
                }
                catch (IOException ex) {
                    AppConfig.defaultConfig.log("GPS: I/O Exception while reading RMC record.");
                    this.state = 3;
                    this.listener.finishSample();
                    break;
                }
                this.parseSentence(line, read);
            }
            this.stopRequested = false;
            this.source.close();
            // A normal stop returns state 1 to 0. A read failure turns 3 into the final failed
            // state 2. States 2 and 4 cannot reach this point.
            switch (this.state) {
                case 1: {
                    this.state = 0;
                    break;
                }
                case 3: {
                    this.state = 2;
                    break;
                }
            }
            ExecutionFramework.getInstance().removeTask(this);
        }
        catch (Throwable t) {
            AppConfig.defaultConfig.log(new StringBuffer().append("GPS-Adapter: uncaught throwable: ").append(t).toString());
            t.printStackTrace();
        }
    }

    /**
     * A read count of -1 only finishes the listener's sample and sends no update. Parsing starts
     * at index 7, just past the six-character RMC header and its comma, where the time field
     * begins.
     */
    private void parseSentence(final byte[] line, final int length) {
        if (length == -1) {
            this.listener.finishSample();
            return;
        }
        int pos = 7;
        boolean valid = true;
        if (!NmeaParser.hasRmcHeader(line, length)) {
            return;
        }
        if (!NmeaParser.verifyChecksum(line, length)) {
            return;
        }
        // Steps through the standard RMC fields in order: status, latitude, its hemisphere,
        // longitude, its hemisphere, speed, course, and then the field after course, where pos is
        // left for parseTime().
        pos = nextFieldStart(line, pos, length);
        valid = (valid & NmeaParser.isStatusActive(line, pos));
        pos = nextFieldStart(line, pos, length);
        final long latitude = NmeaParser.parseCoordinate(line, pos, 'S');
        pos = nextFieldStart(line, pos, length);
        pos = nextFieldStart(line, pos, length);
        final long longitude = NmeaParser.parseCoordinate(line, pos, 'W');
        pos = nextFieldStart(line, pos, length);
        pos = nextFieldStart(line, pos, length);
        final int speed = NmeaParser.parseSpeed(line, pos);
        pos = nextFieldStart(line, pos, length);
        final int course = NmeaParser.parseCourse(line, pos);
        pos = nextFieldStart(line, pos, length);
        // A position of exactly zero in both coordinates counts as no fix.
        if (longitude == 0L && latitude == 0L) {
            valid = false;
        }
        long time = 0L;
        // Time is parsed and recorded only for a valid sentence. An invalid one still reaches the
        // listener, with time 0 and valid false.
        if (valid) {
            time = NmeaParser.parseTime(line, pos);
        }
        if (valid) {
            AppContext.recordSample(time);
        }
        // Exceptions from the listener are logged and not rethrown, so one bad update does not end
        // the read loop.
        try {
            this.listener.update(longitude, latitude, time, course, speed, valid);
        }
        catch (Throwable t) {
            AppConfig.defaultConfig.log(new StringBuffer().append("GpsUpdate: uncaught Trowable: ").append(t).toString());
            AppConfig.defaultConfig.log(t);
        }
    }

    public int getStatus() {
        return this.state;
    }

    /**
     * Waits 1000 ms before asking the loop to stop, then polls every 10 ms while the state is 1 or
     * 3. The 3000 ms limit is measured from before that first sleep, so polling lasts about 2000
     * ms at most. The method may return while the thread is still running.
     */
    public void stopAndWait() {
        final long startTime = System.currentTimeMillis();
        try {
            Thread.sleep(1000L);
        }
        catch (InterruptedException ignored) {}
        this.stopRequested = true;
        while (this.state == 1 || this.state == 3) {
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException ignored) {}
            if (System.currentTimeMillis() - startTime > 3000L) {
                break;
            }
        }
    }

    /**
     * Returns the index just after the next ',' or '*' at or after i, or n if there is none. For
     * example, with "$GPRMC,123,A" and i = 7 it passes '1', '2' and '3', meets ',' at 10 and
     * returns 11.
     */
    public static int nextFieldStart(final byte[] line, int i, final int n) {
        while (i < n) {
            if (line[i] == '*' || line[i] == ',') {
                ++i;
                break;
            }
            ++i;
        }
        return i;
    }

    /**
     * Disposal is the same bounded stop-and-wait and does not wait indefinitely for the thread.
     */
    public void dispose() {
        this.stopAndWait();
    }
}
