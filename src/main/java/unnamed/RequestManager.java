/*
 * Coordinates route requests sent through a network service so that one request runs at a time,
 * tracked by state, where 0 means idle. Requests that cannot start yet wait in slots
 * (queuedRequest, queuedId, deferredId, pendingSecondary), and startNext() launches them one per
 * call. handle() receives replies from ServiceResponse, which clear pendingIds, record status,
 * return state to 0 and restart the auto-update timer. It also receives MotionTracker samples,
 * which count valid fixes that gate new requests, and settings changes, which reset the interval.
 * reset() disposes the manager; most methods then return early until update() is called with type
 * 10 or 0.
 */
package unnamed;

import java.util.Vector;

public class RequestManager implements Observer, RouteModel, TimeoutListener {
    private boolean active;
    /**
     * Counts consecutive MotionTracker samples that are both fix-valid and valid; any other sample
     * resets it to 0. isBlockedFor() needs it to be at least 3.
     */
    private volatile int validFixCount;
    /**
     * Set by hold(). While it is not -1, startNext() and requestNextBlock() start nothing;
     * release() clears it only for the same id.
     */
    private int holdId;
    /**
     * Tid of the latest type-1 update sent by requestUpdate() or startNext(). cancel(-99) cancels
     * that id and clears the field.
     */
    private volatile int delayedId;
    private MenuListener networkService;
    private IntListener listener;
    /**
     * Id given to acknowledge(); handle() consumes a reply with this id without any other effect.
     */
    private int reportedId;
    private Object timerLock;
    /**
     * Set by onTimeout(), or by applyInterval() when the interval has already passed; startNext()
     * consumes it to send a timed update.
     */
    private volatile boolean timeoutFired;
    private boolean running;
    /**
     * Set with activeRequest and activeAddress when the first request is sent or when a request is
     * validated. Timed and type-1 updates reuse activeAddress.
     */
    private boolean hasActive;
    private CoverageArea activeAddress;
    private RouteRequest activeRequest;
    private int lastStatus;
    private CoverageArea pendingAddress;
    private int lastHttpStatus;
    /**
     * Request most recently sent, or parked when nothing was current; replies in handle() are
     * matched against its tid.
     */
    private RouteRequest currentRequest;
    /**
     * 0 means idle. Otherwise it records what is running: 1 a load, 2 an update or queued request,
     * 3 a timed update, 4 a type-1 update from requestUpdate() or queuedId, 5 a type-10 update, 6
     * a type-15 block request.
     */
    private byte state;
    /**
     * Id whose reply handle() passes to the listener as onLoadComplete() or onLoadFailed().
     */
    private int pendingStart;
    /**
     * Tid of the latest request started by update(). Deferred and secondary requests wait while it
     * is set, and validateRequest() clears it.
     */
    private int targetId;
    /**
     * Time in milliseconds from which the current interval is counted. It is set by a successful
     * reply, or by the first interval change if still 0.
     */
    private long autoStartTime;
    /**
     * Id reserved by requestUpdate() when it could not send at once; startNext() later sends a
     * type-1 request under this id.
     */
    private int queuedId;
    /**
     * Block argument saved by requestNextBlock() until startNext() can send the type-15 request.
     */
    private int deferredId;
    private boolean hasQueued;
    private CoverageArea queuedAddress;
    private RouteRequest queuedRequest;
    /**
     * pollId, pollAddress and pollRequest hold the request that retry() resends: a failed one
     * handed out by takeFailedId() or the current one.
     */
    private int pollId;
    private CoverageArea pollAddress;
    private RouteRequest pollRequest;
    /**
     * stateLock guards intervalMs changes. timerLock guards timerHandle and is always taken inside
     * stateLock when both are needed.
     */
    private Object stateLock;
    /**
     * Auto-update period in milliseconds; 0 disables timed updates.
     */
    private long intervalMs;
    /**
     * Handle from TimeoutScheduler; Integer.MIN_VALUE means no timer is scheduled.
     */
    private int timerHandle;
    /**
     * Set when an interactive request's reply reports failure; takeFailedId() hands that request
     * out once.
     */
    private boolean hasPollable;
    /**
     * Tid that takeSentId() returns once; -1 when there is none.
     */
    private int notifyId;
    private CoverageArea nextAddress;
    /**
     * Id of a load() request waiting for targetId to clear or for its type to be unblocked.
     */
    private int pendingSecondary;
    private RouteRequest nextRequest;
    /**
     * Reused buffer that MotionTracker fills on each notification.
     */
    private Sample fix;
    /**
     * Integer tids that were sent and have not been answered or cancelled. The same id can be
     * added twice, so every removal loops until no copy is left.
     */
    private Vector pendingIds;
    private volatile boolean disposed;
    /**
     * -1, the tid of the last answered interactive request or unmatched reply, or -2 after a
     * type-15 block reply.
     */
    private volatile int lastReportedId;
    
    /**
     * Calling applyInterval() with b2 true only sets intervalMs from the stored setting; no timer
     * is scheduled until startAutoUpdate(). The manager then registers for replies, motion samples
     * and settings changes.
     */
    public RequestManager() {
        this.active = true;
        this.validFixCount = 0;
        this.holdId = -1;
        this.deferredId = -1;
        this.pendingSecondary = -1;
        this.stateLock = new Object();
        this.timerLock = new Object();
        this.fix = new Sample();
        this.pendingIds = new Vector(5, 5);
        this.disposed = false;
        this.delayedId = -1;
        this.lastReportedId = -1;
        this.hasQueued = false;
        this.timeoutFired = false;
        this.lastHttpStatus = -1;
        this.queuedId = -1;
        this.hasPollable = false;
        this.running = false;
        this.targetId = -1;
        this.notifyId = -1;
        this.timerHandle = Integer.MIN_VALUE;
        this.hasPollable = false;
        this.networkService = AppContext.getNetworkService();
        this.autoStartTime = 0L;
        this.state = 0;
        this.reportedId = -1;
        this.pendingStart = -1;
        this.listener = null;
        final SettingsStore prefs = SettingsStore.getInstance();
        this.applyInterval(prefs.getSecondaryInterval(), true);
        AppContext.getServiceResponse().addObserver(this);
        MotionTracker.getInstance().addObserver(this);
        prefs.addObserver(this);
    }
    
    /**
     * Validates the id, ignoring an InvalidStateException, and records it in reportedId so its
     * reply is absorbed. If it is the current request, types 0 and 4 also set pendingStart;
     * handle() checks pendingStart before reportedId, so the listener is told about that reply.
     * The current request is then treated as finished.
     */
    public final void acknowledge(final int id) {
        if (this.disposed) {
            return;
        }
        try {
            this.validateRequest(id);
        }
        catch (InvalidStateException ex) {}
        this.reportedId = id;
        this.networkService.sendAcknowledgement(id);
        if (this.currentRequest != null && this.currentRequest.getTid() == id) {
            if (this.currentRequest.getRequestType() == 0 || this.currentRequest.getRequestType() == 4) {
                this.pendingStart = id;
            }
            this.state = 0;
        }
    }
    
    /**
     * The value -99 means "the last type-1 update": delayedId is used and cleared, and nothing
     * happens if it is -1. Otherwise the id is released, cancelled, removed from pendingIds and
     * cleared from every slot that refers to it. If it was current, the manager becomes idle.
     */
    public final void cancel(final int n) {
        if (this.disposed) {
            return;
        }
        int delayedId = n;
        if (n == -99) {
            if (this.delayedId == -1) {
                return;
            }
            delayedId = this.delayedId;
            this.delayedId = -1;
        }
        this.release(delayedId);
        this.networkService.cancelRequest(delayedId);
        final Integer n2 = new Integer(delayedId);
        while (this.pendingIds.contains(n2)) {
            this.pendingIds.removeElement(n2);
        }
        synchronized (this) {
            if (this.targetId == delayedId) {
                this.targetId = -1;
            }
            if (this.hasActive && this.activeRequest.getTid() == delayedId) {
                this.hasActive = false;
            }
            if (this.hasQueued && this.queuedRequest.getTid() == delayedId) {
                this.hasQueued = false;
            }
            if (this.queuedId == delayedId) {
                this.queuedId = -1;
            }
            if (this.pendingSecondary == delayedId) {
                this.pendingSecondary = -1;
            }
            if (this.currentRequest != null && this.currentRequest.getTid() == delayedId) {
                this.state = 0;
            }
        }
    }
    
    /**
     * Clears the hold only when the id matches the one passed to hold().
     */
    public void release(final int n) {
        if (this.disposed) {
            return;
        }
        if (this.holdId == -1) {
            return;
        }
        if (this.holdId != n) {
            return;
        }
        this.holdId = -1;
    }
    
    /**
     * If n is the current tid and that request has an address, it becomes the active request and
     * state returns to 0. Otherwise n must already be the active tid, or the exception is thrown.
     * Validating the target id also drops targetId and any reserved queuedId.
     */
    public final void validateRequest(final int n) throws InvalidStateException {
        if (this.disposed) {
            return;
        }
        if (this.currentRequest.getTid() == n && this.pendingAddress != null) {
            this.activeRequest = this.currentRequest;
            this.activeAddress = this.pendingAddress;
            this.hasActive = true;
            this.state = 0;
        }
        else if (this.activeRequest.getTid() != n) {
            throw new InvalidStateException();
        }
        if (this.targetId == n) {
            this.targetId = -1;
            this.queuedId = -1;
        }
    }
    
    /**
     * After validation, the address is copied in as both pending and active. Every waiting slot
     * (queued, poll, next, queuedId, deferredId, pendingSecondary) is emptied so none of them
     * starts later with the old address.
     */
    public final void setDestination(final int n, final CoverageArea coverageArea) throws InvalidStateException {
        if (this.disposed) {
            return;
        }
        this.validateRequest(n);
        this.pendingAddress = ((coverageArea == null) ? null : coverageArea.copy());
        this.activeAddress = this.pendingAddress;
        if (this.queuedRequest != null) {
            this.queuedRequest.clearLabel();
            this.queuedRequest = null;
        }
        this.queuedAddress = null;
        if (this.pollRequest != null) {
            this.pollRequest.clearLabel();
            this.pollRequest = null;
        }
        this.nextAddress = null;
        if (this.nextRequest != null) {
            this.nextRequest.clearLabel();
            this.nextRequest = null;
        }
        this.pollAddress = null;
        this.queuedId = -1;
        this.hasQueued = false;
        this.deferredId = -1;
        this.pendingSecondary = -1;
    }
    
    /**
     * Starts at most one waiting request per call, in priority order: queued request, queued id,
     * deferred id, secondary request, then the auto-update timeout; it does nothing while a
     * request runs (state != 0) or holdId is set.
     */
    public final void startNext() {
        if (this.disposed) {
            return;
        }
        if (this.state != 0 || this.holdId != -1) {
            return;
        }
        // A request parked by update() takes the first turn, and the first one sent becomes the
        // active request when there is none.
        if (this.hasQueued && !this.isBlocked(this.queuedRequest)) {
            this.hasQueued = false;
            this.pendingAddress = this.queuedAddress;
            this.currentRequest = this.queuedRequest;
            PooledRequest.obtainSimple(this.queuedAddress, this.queuedRequest);
            if (!this.hasActive) {
                this.activeRequest = this.currentRequest;
                this.activeAddress = this.pendingAddress;
                this.hasActive = true;
            }
            this.networkService.sendRequest(this.queuedRequest.getTid());
            this.pendingIds.addElement(new Integer(this.queuedRequest.getTid()));
            this.state = 2;
            this.hasQueued = false;
        }
        else if (this.queuedId != -1 && !this.isBlockedFor(1)) {
            if (this.hasActive) {
                this.currentRequest = new RouteRequest(this.queuedId, 1, "cOBN#IP#1.2.41 (Nokia 6280)", 2, 0, false);
                this.delayedId = this.queuedId;
                this.pendingAddress = this.activeAddress;
                PooledRequest.obtainSimple(this.pendingAddress, this.currentRequest);
                this.networkService.sendRequest(this.currentRequest.getTid());
                this.pendingIds.addElement(new Integer(this.currentRequest.getTid()));
                this.state = 4;
                this.pendingSecondary = -1;
            }
            this.queuedId = -1;
        }
        else if (this.deferredId != -1 && this.targetId == -1 && !this.isBlockedFor(15)) {
            this.currentRequest = new RouteRequest(AppContext.nextRequestId(), 15, "cOBN#IP#1.2.41 (Nokia 6280)", 2, this.deferredId, false);
            PooledRequest.obtainSimple(null, this.currentRequest);
            this.networkService.sendRequest(this.currentRequest.getTid());
            this.pendingIds.addElement(new Integer(this.currentRequest.getTid()));
            this.state = 6;
            this.deferredId = -1;
        }
        else if (this.pendingSecondary != -1 && this.targetId == -1 && !this.isBlocked(this.nextRequest)) {
            this.currentRequest = this.nextRequest;
            this.pendingAddress = this.nextAddress;
            PooledRequest.obtainSimple(this.pendingAddress, this.currentRequest);
            this.networkService.sendRequest(this.currentRequest.getTid());
            this.pendingIds.addElement(new Integer(this.currentRequest.getTid()));
            this.state = 1;
            this.pendingSecondary = -1;
            this.queuedId = -1;
            this.deferredId = -1;
            this.hasQueued = false;
        }
        else if (this.running && this.timeoutFired && !this.isBlockedFor(1)) {
            this.timeoutFired = false;
            if (this.hasActive) {
                AppConfig.defaultConfig.play(3);
                this.currentRequest = new RouteRequest(AppContext.nextRequestId(), 1, "cOBN#IP#1.2.41 (Nokia 6280)", 2, 0, false);
                this.pendingAddress = this.activeAddress;
                PooledRequest.obtainSimple(this.pendingAddress, this.currentRequest);
                this.delayedId = this.currentRequest.getTid();
                this.networkService.sendRequest(this.currentRequest.getTid());
                this.pendingIds.addElement(new Integer(this.currentRequest.getTid()));
                this.state = 3;
            }
            if (this.intervalMs > 0L) {
                synchronized (this.timerLock) {
                    boolean b = false;
                    if (this.timerHandle != Integer.MIN_VALUE) {
                        b = TimeoutScheduler.reschedule(this.timerHandle, this.intervalMs);
                    }
                    if (!b) {
                        this.timerHandle = TimeoutScheduler.schedule(this.intervalMs, this, "AutoUpdate");
                    }
                }
            }
        }
    }
    
    public final int getLastStatus() {
        return this.lastStatus;
    }
    
    public int getLastHttpStatus() {
        return this.lastHttpStatus;
    }
    
    /**
     * True while the id has been sent and neither its reply nor a cancel has removed it.
     */
    public final boolean isPending(final int n) {
        final Integer n2 = new Integer(n);
        return this.pendingIds.contains(n2);
    }
    
    private boolean isBlocked(final RouteRequest routeRequest) {
        return this.isBlockedFor(routeRequest.getRequestType());
    }
    
    private boolean isBlockedFor(final int n) {
        if (n == 10 || n == 15) {
            return false;
        }
        if (this.state == 1 && (n == 9 || n == 2)) {
            return true;
        }
        // Except for request types 10 and 15, new requests are held back until validFixCount
        // reaches 3, and types 9 and 2 are also held back while state is 1.
        return this.validFixCount < 3;
    }
    
    /**
     * Blocks startNext() and requestNextBlock() until release() is called with the same id or
     * reset() runs.
     */
    public void hold(final int holdId) {
        if (this.disposed) {
            return;
        }
        this.holdId = holdId;
    }
    
    /**
     * Sets disposed first, so the other public methods return early from then on. It stops
     * auto-update, cancels a running request, clears the labels of every held request and empties
     * every slot. intervalMs and any scheduled timer are left as they are.
     */
    public void reset() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        this.stopAutoUpdate();
        if (this.state != 0) {
            this.networkService.cancelRequest(this.currentRequest.getTid());
        }
        if (this.currentRequest != null) {
            this.currentRequest.clearLabel();
            this.currentRequest = null;
        }
        this.pendingAddress = null;
        if (this.activeRequest != null) {
            this.activeRequest.clearLabel();
            this.activeRequest = null;
        }
        this.activeAddress = null;
        if (this.queuedRequest != null) {
            this.queuedRequest.clearLabel();
            this.queuedRequest = null;
        }
        this.queuedAddress = null;
        if (this.pollRequest != null) {
            this.pollRequest.clearLabel();
            this.pollRequest = null;
        }
        this.pollAddress = null;
        if (this.nextRequest != null) {
            this.nextRequest.clearLabel();
            this.nextRequest = null;
        }
        this.nextAddress = null;
        if (this.pendingIds != null) {
            this.pendingIds.removeAllElements();
        }
        this.targetId = -1;
        this.hasActive = false;
        this.queuedId = -1;
        this.hasQueued = false;
        this.holdId = -1;
        this.deferredId = -1;
        this.delayedId = -1;
        this.state = 0;
    }
    
    /**
     * Resends request n, either the current one or the one last handed out by takeFailedId(), and
     * returns the new id, or -1 for an unlisted type. Type 1 goes through requestUpdate(). Types 2
     * and 9 go through update() if interactive; otherwise type 2 uses load(true) and type 9 falls
     * through with b false to load(false). Types 0, 4, 10 and 15 go through update() with the same
     * type and address. The current tid and targetId follow the new id.
     */
    public final int retry(final int n) throws InvalidStateException {
        if (this.disposed) {
            return -1;
        }
        if (this.reportedId == n) {
            this.acknowledge(n);
        }
        if (this.currentRequest.getTid() == n) {
            this.pollRequest = this.currentRequest;
            this.pollAddress = this.pendingAddress;
        }
        else if (this.pollId != n || -1 == n) {
            throw new InvalidStateException();
        }
        int n2 = -1;
        boolean b = true;
        switch (this.pollRequest.getRequestType()) {
            case 1: {
                this.networkService.cancelRequest(n);
                n2 = this.requestUpdate();
                break;
            }
            case 9: {
                b = false;
            }
            case 2: {
                this.networkService.cancelRequest(n);
                if (this.pollRequest.isInteractive()) {
                    n2 = this.update(this.pollRequest.getRequestType(), this.pollAddress, true);
                    break;
                }
                n2 = this.load(b);
                break;
            }
            case 0:
            case 4:
            case 10:
            case 15: {
                this.networkService.cancelRequest(n);
                n2 = this.update(this.pollRequest.getRequestType(), this.pollAddress, this.pollRequest.isInteractive());
                break;
            }
        }
        this.pollId = -1;
        this.currentRequest.setTid(n2);
        if (this.targetId == n) {
            this.targetId = n2;
        }
        return n2;
    }
    
    /**
     * Sends an acknowledgement and marks n as pending. Its reply goes to the listener through
     * pendingStart, and takeSentId() reports n once.
     */
    public void acknowledgeAndWait(final int n) {
        if (this.disposed) {
            return;
        }
        this.pendingIds.addElement(new Integer(n));
        this.notifyId = n;
        this.pendingStart = n;
        this.networkService.sendAcknowledgement(n);
    }
    
    /**
     * Needs an active request. It drops the queued, deferred and secondary slots. When idle and
     * unblocked, it sends a type-1 update for the active address at once and enters state 4;
     * otherwise it reserves an id in queuedId for startNext(). Either way the id is returned.
     */
    public final int requestUpdate() throws InvalidStateException {
        if (this.disposed) {
            return -1;
        }
        int queuedId = -1;
        if (!this.hasActive) {
            throw new InvalidStateException();
        }
        this.hasQueued = false;
        this.deferredId = -1;
        this.pendingSecondary = -1;
        if (this.state == 0 && !this.isBlockedFor(1)) {
            queuedId = AppContext.nextRequestId();
            this.currentRequest = new RouteRequest(queuedId, 1, "cOBN#IP#1.2.41 (Nokia 6280)", 2, 0, false);
            PooledRequest.obtainSimple(this.pendingAddress = this.activeAddress, this.currentRequest);
            this.delayedId = queuedId;
            this.networkService.sendRequest(this.currentRequest.getTid());
            this.pendingIds.addElement(new Integer(this.currentRequest.getTid()));
            this.state = 4;
        }
        else {
            queuedId = (this.queuedId = AppContext.nextRequestId());
        }
        return queuedId;
    }
    
    /**
     * Negative values are ignored. The type-15 request is sent with no address at once when idle,
     * with no target and no hold (isBlockedFor never blocks type 15). Otherwise the value waits in
     * deferredId, replacing any earlier one.
     */
    public final void requestNextBlock(final int deferredId) {
        if (this.disposed) {
            return;
        }
        if (deferredId < 0) {
            return;
        }
        if (this.state == 0 && this.targetId == -1 && this.holdId == -1 && !this.isBlockedFor(15)) {
            this.currentRequest = new RouteRequest(AppContext.nextRequestId(), 15, "cOBN#IP#1.2.41 (Nokia 6280)", 2, deferredId, false);
            PooledRequest.obtainSimple(null, this.currentRequest);
            this.networkService.sendRequest(this.currentRequest.getTid());
            this.pendingIds.addElement(new Integer(this.currentRequest.getTid()));
            this.state = 6;
        }
        else {
            this.deferredId = deferredId;
        }
    }
    
    /**
     * Starts a request of type n for a copy of coverageArea, where b marks it interactive, and
     * returns its id; -1 is returned only when disposal refuses the type. The first request sent
     * becomes the active one when none exists.
     */
    public final int update(final int n, final CoverageArea coverageArea, final boolean b) {
        // After disposal only request types 10 and 0 are accepted, and they bring the manager back
        // to use.
        if (this.disposed) {
            if (n != 10 && n != 0) {
                return -1;
            }
            this.disposed = false;
        }
        int requestId = -1;
        // the running request is abandoned before a new one is started (cases fall through)
        switch (this.state) {
            case 3: {
                AppConfig.defaultConfig.play(4);
            }
            case 2:
            case 4:
            case 5:
            case 6: {
                this.networkService.cancelRequest(this.currentRequest.getTid());
            }
            case 0: {
                if (!this.isBlockedFor(n)) {
                    this.hasQueued = false;
                    requestId = AppContext.nextRequestId();
                    this.currentRequest = new RouteRequest(requestId, n, "cOBN#IP#1.2.41 (Nokia 6280)", 2, 0, b);
                    this.pendingAddress = ((coverageArea == null) ? null : coverageArea.copy());
                    PooledRequest.obtainSimple(this.pendingAddress, this.currentRequest);
                    if (!this.hasActive) {
                        this.activeRequest = this.currentRequest;
                        this.activeAddress = this.pendingAddress;
                        this.hasActive = true;
                    }
                    this.networkService.sendRequest(requestId);
                    this.pendingIds.addElement(new Integer(requestId));
                    // An interactive request is reported once through takeSentId().
                    if (b) {
                        this.notifyId = requestId;
                    }
                    // state still holds the old value here. Replacing a type-1 update (state 4)
                    // reserves a fresh queuedId, so startNext() sends another later. Replacing a
                    // timed update (state 3) pushes the timer to 120000 ms, two minutes, when
                    // auto-update is on.
                    if (this.state == 4) {
                        this.delayedId = -1;
                        this.queuedId = AppContext.nextRequestId();
                    }
                    else if (this.state == 3) {
                        synchronized (this.stateLock) {
                            if (this.intervalMs > 0L) {
                                synchronized (this.timerLock) {
                                    boolean b2 = false;
                                    if (this.timerHandle != Integer.MIN_VALUE) {
                                        b2 = TimeoutScheduler.reschedule(this.timerHandle, 120000L);
                                    }
                                    if (!b2) {
                                        this.timerHandle = TimeoutScheduler.schedule(120000L, this, "AutoUpdate-Delay");
                                    }
                                }
                            }
                        }
                        this.delayedId = -1;
                    }
                    this.state = ((n == 10) ? (byte) 5 : (byte) 2);
                    // Marks this request as the target; deferred and secondary requests wait until
                    // validateRequest() clears it.
                    this.targetId = requestId;
                    this.deferredId = -1;
                    this.pendingSecondary = -1;
                    break;
                }
            }
            // Reached by fall-through when case 0 was blocked, or directly in state 1; a blocked
            // request is parked in queuedRequest for startNext() to start later.
            case 1: {
                requestId = AppContext.nextRequestId();
                // The test reduces to n != 4, so request type 4 always goes to the queue while state
                // is 1.
                if (n == 0 || n != 4) {
                    this.networkService.cancelRequest(this.currentRequest.getTid());
                    this.targetId = requestId;
                    this.deferredId = -1;
                    this.pendingSecondary = -1;
                    // Also reached after state 0 was blocked. In that case the request is blocked
                    // again and parks below, even though the running request was already
                    // cancelled.
                    if (!this.isBlockedFor(n)) {
                        this.currentRequest = new RouteRequest(requestId, n, "cOBN#IP#1.2.41 (Nokia 6280)", 2, 0, b);
                        this.pendingAddress = ((coverageArea == null) ? null : coverageArea.copy());
                        PooledRequest.obtainSimple(this.pendingAddress, this.currentRequest);
                        if (!this.hasActive) {
                            this.activeRequest = this.currentRequest;
                            this.activeAddress = this.pendingAddress;
                            this.hasActive = true;
                        }
                        this.networkService.sendRequest(requestId);
                        this.pendingIds.addElement(new Integer(requestId));
                        if (b) {
                            this.notifyId = requestId;
                        }
                        this.state = 2;
                        break;
                    }
                }
                // The returned id belongs to this parked request. It becomes current only if
                // nothing was, so notifyId gets the parked id only in that case and otherwise the
                // running request's tid.
                this.queuedRequest = new RouteRequest(requestId, n, "cOBN#IP#1.2.41 (Nokia 6280)", 2, 0, b);
                this.queuedAddress = ((coverageArea == null) ? null : coverageArea.copy());
                this.hasQueued = true;
                if (this.currentRequest == null) {
                    this.currentRequest = this.queuedRequest;
                    this.pendingAddress = this.queuedAddress;
                }
                if (b) {
                    this.notifyId = this.currentRequest.getTid();
                    break;
                }
                break;
            }
        }
        return requestId;
    }
    
    /**
     * Needs an active request and drops queuedId and deferredId. A running type-1 update is
     * cancelled; for a timed update the next timer is also pushed to 120000 ms. The returned id is
     * sent at once or waits in pendingSecondary.
     */
    public final int load(final boolean b) throws InvalidStateException {
        if (this.disposed) {
            return -1;
        }
        if (!this.hasActive) {
            throw new InvalidStateException();
        }
        this.queuedId = -1;
        this.deferredId = -1;
        final int requestId = AppContext.nextRequestId();
        switch (this.state) {
            case 4: {
                this.networkService.cancelRequest(this.currentRequest.getTid());
                break;
            }
            case 3: {
                synchronized (this.stateLock) {
                    if (this.intervalMs > 0L) {
                        synchronized (this.timerLock) {
                            boolean b2 = false;
                            if (this.timerHandle != Integer.MIN_VALUE) {
                                b2 = TimeoutScheduler.reschedule(this.timerHandle, 120000L);
                            }
                            if (!b2) {
                                this.timerHandle = TimeoutScheduler.schedule(120000L, this, "AutoUpdate-Delay");
                            }
                        }
                    }
                }
                this.networkService.cancelRequest(this.currentRequest.getTid());
                break;
            }
        }
        // b chooses request type 2, otherwise 9; the request waits in pendingSecondary while
        // another target is running or the request type is blocked.
        this.nextRequest = new RouteRequest(requestId, b ? 2 : 9, "cOBN#IP#1.2.41 (Nokia 6280)", 2, 0, false);
        this.nextAddress = this.activeAddress;
        if (this.targetId != -1 || this.isBlocked(this.nextRequest)) {
            this.pendingSecondary = requestId;
        }
        else {
            PooledRequest.obtainSimple(this.pendingAddress = this.nextAddress, this.currentRequest = this.nextRequest);
            this.networkService.sendRequest(requestId);
            this.pendingIds.addElement(new Integer(requestId));
            this.state = 1;
            this.pendingSecondary = -1;
        }
        return requestId;
    }
    
    public void addListener(final IntListener listener) {
        this.listener = listener;
    }
    
    /**
     * Converts the setting in minutes to milliseconds, for example 15 to 900000 (15 × 60000).
     * Values not listed leave intervalMs unchanged. Setting 0 disables auto-update and, except
     * during construction (b2 true), cancels the timer.
     */
    private void applyInterval(final byte b, final boolean b2) {
        synchronized (this.stateLock) {
            final long intervalMs = this.intervalMs;
            switch (b) {
                case 15: {
                    this.intervalMs = 900000L;
                    break;
                }
                case 30: {
                    this.intervalMs = 1800000L;
                    break;
                }
                case 45: {
                    this.intervalMs = 2700000L;
                    break;
                }
                case 60: {
                    this.intervalMs = 3600000L;
                    break;
                }
                case 120: {
                    this.intervalMs = 7200000L;
                    break;
                }
                case 0: {
                    if (!b2) {
                        synchronized (this.timerLock) {
                            if (this.timerHandle != Integer.MIN_VALUE) {
                                TimeoutScheduler.cancel(this.timerHandle);
                                this.timerHandle = Integer.MIN_VALUE;
                            }
                        }
                    }
                    this.intervalMs = 0L;
                    break;
                }
            }
            // After a real change, the timer is set for what remains of the new interval counted
            // from autoStartTime. For example, a new 1800000 ms interval with 600000 ms already
            // passed waits 1200000 ms. An interval that has already run out sets timeoutFired at
            // once instead.
            if (this.intervalMs > 0L && intervalMs != this.intervalMs && !b2) {
                synchronized (this.timerLock) {
                    boolean b3 = false;
                    if (this.autoStartTime == 0L) {
                        this.autoStartTime = System.currentTimeMillis();
                    }
                    final long n = this.intervalMs - (System.currentTimeMillis() - this.autoStartTime);
                    if (n <= 0L) {
                        if (this.timerHandle != Integer.MIN_VALUE) {
                            TimeoutScheduler.cancel(this.timerHandle);
                        }
                        this.timerHandle = Integer.MIN_VALUE;
                        this.timeoutFired = true;
                    }
                    else {
                        if (this.timerHandle != Integer.MIN_VALUE) {
                            b3 = TimeoutScheduler.reschedule(this.timerHandle, n);
                        }
                        if (!b3) {
                            this.timerHandle = TimeoutScheduler.schedule(n, this, "AutoUpdate");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Applying 0 first cancels the timer and zeroes intervalMs, so the second call always sees a
     * change and arms a timer when the stored setting is non-zero.
     */
    public void startAutoUpdate() {
        this.running = true;
        this.applyInterval((byte)0, false);
        this.applyInterval(SettingsStore.getInstance().getSecondaryInterval(), false);
    }
    
    public void stopAutoUpdate() {
        this.running = false;
    }
    
    /**
     * Only the currently stored handle counts, so a timeout from a handle that has since been
     * replaced is ignored. The flag takes effect on the next startNext().
     */
    public void onTimeout(final int timerHandle) {
        if (timerHandle == this.timerHandle) {
            this.timeoutFired = true;
            synchronized (this.timerLock) {
                this.timerHandle = Integer.MIN_VALUE;
            }
        }
    }
    
    public final void handle(final Observable observable, final Object arg) {
        if (this.disposed) {
            return;
        }
        // Each sample either extends the run of valid fixes or resets it to 0.
        if (observable instanceof MotionTracker) {
            ((MotionTracker)observable).snapshot(this.fix);
            if (this.fix.isFixValid() && this.fix.isValid()) {
                ++this.validFixCount;
            }
            else {
                this.validFixCount = 0;
            }
            return;
        }
        if (observable instanceof SettingsStore) {
            this.applyInterval(((SettingsStore)observable).getSecondaryInterval(), false);
            return;
        }
        if (observable instanceof ServiceResponse) {
            final ServiceResponse serviceResponse = (ServiceResponse)observable;
            final int id = serviceResponse.getRequestId();
            this.lastStatus = serviceResponse.getResult();
            this.lastHttpStatus = serviceResponse.getHttpStatus();
            final Integer n = new Integer(id);
            while (this.pendingIds.contains(n)) {
                this.pendingIds.removeElement(n);
            }
            // Replies are matched in order: an acknowledgeAndWait() id, then an acknowledge() id,
            // then the current request; any other id is only recorded for getLastReportedId().
            if (id == this.pendingStart) {
                this.pendingStart = -1;
                if (this.lastStatus != 1) {
                    if (this.listener != null) {
                        this.listener.onLoadFailed(id);
                    }
                }
                else if (this.listener != null) {
                    this.listener.onLoadComplete(id);
                }
                return;
            }
            if (id == this.reportedId) {
                this.reportedId = -1;
                return;
            }
            if (id == this.currentRequest.getTid()) {
                this.lastReportedId = (this.currentRequest.isInteractive() ? id : -1);
                // Status 6 makes the manager idle and releases a hold kept for this id, without
                // arming the timer.
                if (this.lastStatus == 6) {
                    this.state = 0;
                    if (this.holdId == id) {
                        this.release(id);
                    }
                    return;
                }
                // Any other failure makes the manager idle. If the request was interactive,
                // takeFailedId() can then hand it to retry().
                if (this.lastStatus != 1) {
                    this.hasPollable = this.currentRequest.isInteractive();
                    this.state = 0;
                    return;
                }
                // After a successful reply to a load, update or type-1 request, the auto-update
                // interval restarts from now. The reserved queuedId is dropped only when
                // auto-update is on.
                if (this.state == 3 || this.state == 4 || this.state == 1 || this.state == 2) {
                    synchronized (this.stateLock) {
                        if (this.intervalMs != 0L) {
                            this.autoStartTime = System.currentTimeMillis();
                            synchronized (this.timerLock) {
                                boolean b = false;
                                if (this.timerHandle != Integer.MIN_VALUE) {
                                    b = TimeoutScheduler.reschedule(this.timerHandle, this.intervalMs);
                                }
                                if (!b) {
                                    this.timerHandle = TimeoutScheduler.schedule(this.intervalMs, this, "AutoUpdate");
                                }
                            }
                            this.timeoutFired = false;
                            this.queuedId = -1;
                        }
                    }
                    this.state = 0;
                }
                if (this.state == 6) {
                    this.state = 0;
                    this.lastReportedId = -2;
                }
            }
            else {
                this.lastReportedId = id;
            }
        }
    }
    
    /**
     * Hands out a failed interactive request once and copies it into the poll slots, so retry()
     * with the returned id can resend it.
     */
    public final int takeFailedId() {
        if (this.disposed) {
            return -1;
        }
        if (this.hasPollable) {
            this.pollId = this.currentRequest.getTid();
            this.pollAddress = this.pendingAddress;
            this.pollRequest = this.currentRequest;
            this.hasPollable = false;
            return this.pollId;
        }
        return -1;
    }
    
    /**
     * Returns the pending notifyId once and resets it to -1.
     */
    public final int takeSentId() {
        if (this.disposed) {
            return -1;
        }
        if (this.notifyId != -1) {
            final int notifyId = this.notifyId;
            this.notifyId = -1;
            return notifyId;
        }
        return -1;
    }
    
    public int getLastReportedId() {
        return this.lastReportedId;
    }
}
