package unnamed;

import java.io.IOException;

/**
 * Reads RMC sentences from a Bluetooth source and passes each fix to the listener. State is 0
 * idle, 1 reading, 2 or 4 failed to open, 3 read error.
 */
public class GpsReaderThread extends Thread implements Disposable {
    public RecordChannel source;
    public String label;
    private MotionTracker listener;
    private volatile int state;
    private volatile boolean stopRequested;

    public GpsReaderThread(final String label) {
        this.label = (label == null) ? "<null>" : label;
        this.resetSource();
        this.setListener(AppContext.getMainManager());
        this.state = ((this.source != null) ? 0 : 2);
        this.stopRequested = false;
    }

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

    public synchronized void start() {
        if (null == this.listener) {
            throw new NullPointerException();
        }
        super.start();
    }

    public void run() {
        try {
            // Only the thread itself runs the loop, so a direct call to run() does nothing.
            if (Thread.currentThread() != this) {
                return;
            }
            if (this.state != 0) {
                return;
            }
            if (!this.source.open(this.label)) {
                if (this.source.available() == 1) {
                    this.state = 4;
                } else {
                    this.state = 2;
                }
                this.listener.finishSample();
                this.source.close();
                return;
            }
            this.state = 1;
            ExecutionFramework.getInstance().addTask(this);
            final byte[] array = new byte[128];
            while (!this.stopRequested) {
                int read = -1;
                try {
                    read = this.source.read(array);
                }
                catch (IOException ex) {
                    AppConfig.defaultConfig.log("GPS: I/O Exception while reading RMC record.");
                    this.state = 3;
                    this.listener.finishSample();
                    break;
                }
                this.parseSentence(array, read);
            }
            // The flag is reset so the same thread object can be started again.
            this.stopRequested = false;
            this.source.close();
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

    private void parseSentence(final byte[] array, final int n) {
        if (n == -1) {
            this.listener.finishSample();
            return;
        }
        int n2 = 7;
        boolean b = true;
        long n3 = 0L;
        long n4 = 0L;
        long n5 = 0L;
        int n6 = 0;
        int n7 = 0;
        if (!NmeaParser.hasRmcHeader(array, n)) {
            return;
        }
        if (!NmeaParser.verifyChecksum(array, n)) {
            return;
        }
        n2 = findFieldEnd(array, n2, n);
        b = (b & NmeaParser.isStatusActive(array, n2));
        n2 = findFieldEnd(array, n2, n);
        final long coordinate = NmeaParser.parseCoordinate(array, n2, 'S');
        n2 = findFieldEnd(array, n2, n);
        n2 = findFieldEnd(array, n2, n);
        final long coordinate2 = NmeaParser.parseCoordinate(array, n2, 'W');
        n2 = findFieldEnd(array, n2, n);
        n2 = findFieldEnd(array, n2, n);
        final int speedKmh = NmeaParser.parseSpeedKmh(array, n2);
        n2 = findFieldEnd(array, n2, n);
        final int speedKnots = NmeaParser.parseSpeedKnots(array, n2);
        n2 = findFieldEnd(array, n2, n);
        // A fix of exactly 0,0 is treated as invalid.
        if (coordinate2 == 0L && coordinate == 0L) {
            b = false;
        }
        long time = 0L;
        if (b) {
            time = NmeaParser.parseTime(array, n2);
        }
        if (b) {
            AppContext.recordSample(time);
        }
        final long currentTimeMillis = System.currentTimeMillis();
        try {
            this.listener.update(coordinate2, coordinate, time, speedKnots, speedKmh, b);
        }
        catch (Throwable t) {
            AppConfig.defaultConfig.log(new StringBuffer().append("GpsUpdate: uncaught Trowable: ").append(t).toString());
            AppConfig.defaultConfig.log(t);
        }
        final long elapsed = System.currentTimeMillis() - currentTimeMillis;
    }

    public int getStatus() {
        return this.state;
    }

    /**
     * Waits one second, asks the loop to stop, then polls every 10 ms until it leaves states 1 and
     * 3 or about three seconds have passed since the call.
     */
    public void stopAndWait() {
        final long currentTimeMillis = System.currentTimeMillis();
        try {
            Thread.sleep(1000L);
        }
        catch (InterruptedException ex) {}
        this.stopRequested = true;
        while (this.state == 1 || this.state == 3) {
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException ex2) {}
            if (System.currentTimeMillis() - currentTimeMillis > 3000L) {
                break;
            }
        }
    }

    /**
     * Returns the index just after the next ',' or '*' starting at i, or n when neither is found
     * before n.
     */
    public static int findFieldEnd(final byte[] array, int i, final int n) {
        while (i < n) {
            if (array[i] == 42 || array[i] == 44) {
                ++i;
                break;
            }
            ++i;
        }
        return i;
    }

    public void dispose() {
        this.stopAndWait();
    }
}
