/*
 * Tracks whether a GPS fix is recent and stable by observing the MotionTracker singleton and
 * managing a GpsReaderThread built from a device URL kept in record 0 of the Registry store. Each
 * tracker notification fills a reused Sample, stamps lastFixTime when both coordinates are
 * present, and counts consecutive valid fixes. The reader thread is shared through KeyValueCache
 * under "GPS-Adapter", so every instance picks up a thread another instance started. awaitFix and
 * startAdapter poll every 100 ms, and cancelWait, called from another thread, ends either wait
 * early.
 */
package unnamed;

public class GpsLocator implements Observer {
    /**
     * Epoch milliseconds of the last notification with both coordinates set; 0 until then. Written
     * under the instance lock.
     */
    private volatile long lastFixTime = 0L;
    private String deviceUrl = null;
    private Sample lastStatus = null;
    /**
     * Consecutive notifications whose sample and fix were both valid; any other notification
     * resets it to zero.
     */
    private volatile int goodFixCount = 0;
    /**
     * Set only by cancelWait and cleared when a wait starts, so callers on other threads can end
     * the polling loops.
     */
    private volatile boolean cancelled = false;
    private GpsReaderThread adapterThread = null;

    public GpsLocator() {
        MotionTracker.getInstance().addObserver(this);
        this.lastStatus = new Sample();
        this.goodFixCount = 0;

        this.ensureAdapter();
    }

    private void ensureAdapter() {
        // Loads from the shared cache only when this instance holds no thread, so an adapter
        // started elsewhere is reused.
        if (adapterThread == null)
            this.adapterThread = (GpsReaderThread) KeyValueCache.get("GPS-Adapter");
    }

    private void saveAdapter() {
        KeyValueCache.put("GPS-Adapter", this.adapterThread);
    }

    public boolean isConfigured() {
        BinaryRecordStore store = Registry.getInstance();

        try {
            this.deviceUrl = store.getString(0);
        } catch (ProtocolException pex) {
            // A ProtocolException drops record 0, so later calls do not read the same bad record
            // again; an ApplicationException leaves it in place.
            store.removeRecord(0);
            this.deviceUrl = null;
        } catch (ApplicationException ignored) {
            this.deviceUrl = null;
        }

        return this.deviceUrl != null;
    }

    public boolean hasFix() {
        return isFixRecent();
    }

    public boolean isFixRecent() {
        synchronized (this) {
            // With a fix stamped at t, the check passes up to t+25000 and fails from t+25001.
            return ((System.currentTimeMillis() - this.lastFixTime) <= 25000);
        }
    }

    public boolean isAdapterReady() {
        this.ensureAdapter();

        if (this.adapterThread == null)
            return false;

        // isConfigured also reloads deviceUrl as a side effect.
        return (this.isConfigured() && this.adapterThread.getStatus() == 1);
    }

    public boolean isBluetoothUnavailable() {
        this.ensureAdapter();

        if (this.adapterThread == null)
            return false;

        return this.adapterThread.getStatus() == 4;
    }

    public boolean isAdapterDown() {
        // A missing thread counts as down.
        if (this.isBluetoothUnavailable() || (this.adapterThread == null))
            return true;

        return this.adapterThread.getStatus() == 2;
    }

    public boolean awaitFix(long timeoutMillis) {
        // The timeout counts from here, so time spent in startAdapter uses it up; with a timeout
        // of 0 the loop body still runs once.
        long startTime = System.currentTimeMillis();

        if (!this.isConfigured())
            throw new IllegalStateException("not configured");

        if (this.hasFix())
            return true;

        // Clears any earlier cancel so that only cancelWait calls made after this point end this
        // wait.
        this.cancelled = false;

        if (this.isBluetoothUnavailable())
            return false;

        if (!this.hasFix()) {
            if (!this.isAdapterReady())
                this.startAdapter();

            // A cancel during startAdapter's wait returns at once, without entering the loop.
            if (this.cancelled)
                return this.hasFix();

            do {
                if (this.hasFix() || this.cancelled)
                    break;

                if (this.isAdapterDown())
                    break;

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {}
            } while ((System.currentTimeMillis() - startTime) < timeoutMillis);
        }

        return this.hasFix();
    }

    public void startAdapter() {
        if (!this.isConfigured())
            throw new IllegalStateException("not configured");

        // Stops any existing thread first, so at most one reader runs per device.
        this.stopAdapter();
        this.adapterThread = new GpsReaderThread(this.deviceUrl);
        this.adapterThread.start();
        this.cancelled = false;
        this.goodFixCount = 0;
        // Publishes the new thread so other instances find it through ensureAdapter.
        this.saveAdapter();

        // wait until the adapter leaves its initial status
        while ((this.adapterThread.getStatus() == 0) && !this.cancelled) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {}
        }
    }

    public void stopAdapter() {
        this.ensureAdapter();

        if (this.adapterThread != null) {
            this.adapterThread.stopAndWait();

            try {
                // Fixed pause after stopAndWait, so each stop with an adapter present takes at
                // least 1.5 s.
                Thread.sleep(1500L);
            } catch (InterruptedException ignored) {}

            this.adapterThread = null;
            this.saveAdapter();
        }

        this.goodFixCount = 0;
    }

    @Override
    public void handle(Observable observable, Object o) {
        // Notifications from any other observable are ignored.
        if (!(observable instanceof MotionTracker))
            return;

        ((MotionTracker) observable).snapshot(this.lastStatus);

        // Long.MAX_VALUE in either coordinate leaves lastFixTime unchanged.
        if ((this.lastStatus != null) && (this.lastStatus.getLongitude() != Long.MAX_VALUE) && (this.lastStatus.getLatitude() != Long.MAX_VALUE)) {
            synchronized (this) {
                this.lastFixTime = System.currentTimeMillis();
            }
        }

        if (this.lastStatus != null && this.lastStatus.isValid() && this.lastStatus.isFixValid())
            ++this.goodFixCount;
        else
            this.goodFixCount = 0;

        // An invalid sample while the thread is in status 2 or 3 restarts the adapter on the
        // notifying thread, which then blocks through stopAdapter's pause and startAdapter's wait.
        if (this.lastStatus != null && !this.lastStatus.isValid() && this.adapterThread != null && (this.adapterThread.getStatus() == 3 || this.adapterThread.getStatus() == 2))
            this.startAdapter();
    }

    public boolean hasStableFix() {
        // For example, valid, valid, invalid, valid leaves the count at 1, which is not stable.
        return this.goodFixCount >= 3;
    }

    public void cancelWait() {
        this.cancelled = true;
        this.goodFixCount = 0;
    }
}
