/*
 * Holds process-wide objects as static fields behind synchronized accessors. The motion tracker,
 * navigation engine, network service and service response are created on first access, while the
 * voice output and position tracker are injected through setters. It also issues increasing
 * request ids and keeps a clock offset averaged over the last ten server time samples. Further
 * members measure free memory after garbage collection, and shutdown tears the shared objects
 * down.
 */
package unnamed;

/**
 * Provides static data shared throughout the application
 */
public final class AppContext {

    /**
     * Created here when the class loads, and recreated by getRawFixTracker if it is ever null;
     * shutdown clears its observers but keeps the instance.
     */
    private static MotionTracker rawFixTracker = new MotionTracker();

    private static ControlListener voiceOutput;

    private static PositionTracker positionTracker;

    private static MenuListener networkService;

    private static ServiceResponse serviceResponse;

    private static NavEngine navEngine;

    /**
     * Request ids start at 100 and grow by one per call to nextRequestId.
     */
    private static int idCounter = 100;

    private AppContext() {
        //empty private constructor
    }

    public final static synchronized MotionTracker getRawFixTracker() {
        if (rawFixTracker == null) {
            rawFixTracker = new MotionTracker();
        }
        return rawFixTracker;
    }

    public final static synchronized ControlListener getVoiceOutput() {
        return voiceOutput;
    }

    public final static synchronized void setVoiceOutput(ControlListener output) {
        voiceOutput = output;
    }

    public final static synchronized PositionTracker getPositionTracker() {
        return positionTracker;
    }

    public final static synchronized void setPositionTracker(PositionTracker tracker) {
        positionTracker = tracker;
    }

    public final static synchronized NavEngine getNavEngine() {
        if (navEngine == null) {
            // The default engine is a RouteListener; shutdown nulls this field, so the next call
            // builds a fresh one.
            navEngine = new RouteListener();
        }
        return navEngine;
    }

    /**
     * Post-increment returns the value before the increment, so the first call returns 100 and the
     * next returns 101.
     */
    public final static synchronized int nextRequestId() {
        return idCounter++;
    }

    /**
     * getNetworkService and getServiceResponse may each be called first; both make sure the
     * service is told about the service response exactly once.
     */
    public final static synchronized MenuListener getNetworkService() {
        if (networkService == null) {
            networkService = ServiceLocator.networkService;
            if (serviceResponse == null) {
                serviceResponse = new ServiceResponse();
                networkService.setServiceResponse(serviceResponse);
            }
        }
        return networkService;
    }

    public final static synchronized ServiceResponse getServiceResponse() {
        if (serviceResponse == null) {
            serviceResponse = new ServiceResponse();
            if (networkService == null) {
                networkService = ServiceLocator.networkService;
                networkService.setServiceResponse(serviceResponse);
            }
        }
        return serviceResponse;
    }

    //+--------------------------------------------------------------------
    //|   Timer management/synchronization
    //+--------------------------------------------------------------------
    private static final Object timeLock = new Object();
    /**
     * Ring buffer of the last ten offsets, each the server time minus the local time in
     * milliseconds; sampleCount picks the next slot.
     */
    private static long[] samples = new long[10];
    /**
     * Running mean of the buffered samples, added to the local clock by getAdjustedTime; it is
     * written only while timeLock is held.
     */
    private static volatile long timeOffset = 0;
    private static volatile int sampleCount = 0;

    /**
     * gets the current time corrected by the averaged sample offset
     */
    public static final long getAdjustedTime() {
        synchronized (timeLock) {
            return System.currentTimeMillis() + timeOffset;
        }
    }

    public static final void recordSample(long serverTime) {
        // The slot, the count and the mean change together under the lock, so two threads never
        // take the same slot.
        synchronized (timeLock) {
            int ndx = sampleCount % 10;
            // Before the buffer fills, prevSize counts only the samples stored so far; unused
            // slots still hold 0, so subtracting oldSample removes nothing.
            int prevSize = Math.min(sampleCount, 10);

            sampleCount++;
            int curSize = Math.min(sampleCount, 10);

            long oldSample = samples[ndx];
            samples[ndx] = serverTime - System.currentTimeMillis();

            // The mean is updated without re-summing: multiply it back to a sum over prevSize
            // samples, drop the overwritten slot, add the new one and divide by the new size.
            // Example: three samples averaging 30 and a new offset of 70 give (90 - 0 + 70) / 4 =
            // 40. Once ten samples exist, prevSize and curSize both stay 10 and the oldest slot is
            // replaced.
            timeOffset = ((timeOffset * prevSize) - oldSample + samples[ndx]) / curSize;
        }
    }

    //+--------------------------------------------------------------------
    //|   Memory Debugging Code
    //+--------------------------------------------------------------------

    private static long baseMemory = 0;

    /**
     * Records the application's current free memory
     */
    public static final void snapshotMemory() {
        baseMemory = measureFreeMemory();
    }

    /**
     * Runs gc repeatedly until free memory stops growing, at most about 21 rounds, so the reading
     * settles after collection.
     */
    public final static long measureFreeMemory() {
        Runtime rt = Runtime.getRuntime();
        long lastMem = rt.freeMemory(), totalFree = lastMem;
        int numTries = 20;

        do {
            lastMem = totalFree;
            System.gc();
            totalFree = rt.freeMemory();
            --numTries;
        } while (totalFree > lastMem && numTries >= 0);

        return totalFree;
    }

    /**
     * Clears observers and drops references so the lazy getters build new objects on next use; the
     * raw fix tracker keeps its instance and the voice output is left as set.
     */
    public final static void shutdown() {

        if (rawFixTracker != null) {
            rawFixTracker.clearObservers();
        }
        if (navEngine != null) {
            ((Observable) navEngine).clearObservers(); // remove all references to listeners
            navEngine.reset();
            navEngine = null;
        }
        if (positionTracker != null) {
            // The tracker is released and dropped; getPositionTracker returns null until
            // setPositionTracker is called again.
            positionTracker.release();
            positionTracker = null;
        }
        if (serviceResponse != null) {
            serviceResponse.clearObservers();
            serviceResponse = null;
        }
        if (networkService != null) {
            // Only the reference is dropped; the next getNetworkService or getServiceResponse call
            // reads ServiceLocator.networkService again and links a new response to it.
            networkService = null;
        }

    }
}
