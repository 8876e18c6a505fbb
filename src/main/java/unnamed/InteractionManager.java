/*
 * Runs nested user interactions as a chain, whose root is kept in a static field guarded by a
 * shared lock. Starting an interaction while another is running attaches it at the deepest
 * suspended level, which suspends its parent. When the child completes, it hands control back to
 * the parent. complete() delivers the result once to the callback and then to the parent. It then
 * calls cleanup() and can restart execute() if resume() was called meanwhile. Subclasses supply
 * execute(), cleanup() and onSuspendChanged(), and a callback must be set before starting.
 */
package unnamed;

public abstract class InteractionManager {

    private final static Object    lock             = new Object();

    // root of the chain of active managers
    private static InteractionManager activeManager   = null;

    /**
     * Must be set before doStart() or complete() runs; both fail without it.
     */
    private InteractionCallback           callback         = null;

    // Defines the state of the manager.
    private int                    state            = STATE_IDLE;

    /**
     * STOPPED outside complete(). ENTERING while complete() is delivering results. RESUME once
     * resume() was called during that span.
     */
    private volatile int           phase            = PHASE_STOPPED;

    // current active sub Manager.
    private InteractionManager subManager       = null;

    // the parent interaction manager.
    private InteractionManager  parent           = null;

    /**
     * Ensures the callback fires at most once per run; doStart() and resume() clear it.
     */
    private volatile boolean       finished         = false;

    
    public void complete(int result, Object aCompletionVO) {
        if (callback == null) { throw new NullPointerException(); }

        // A stopped manager keeps STATE_STOPPED, so stop() followed by complete() is still
        // reported as stopped.
        if (state != STATE_STOPPED) {
            state = STATE_FINISHED;
        }

        // Only the root releases the global slot; a sub manager finishing leaves its root in
        // place.
        synchronized (lock) {
            if (activeManager == this) {
                activeManager = null;
            }
        }

        // From here on, resume() is accepted, whether called from the callback or from the
        // parent's handler.
        phase = PHASE_ENTERING;

        try {
            if (!finished) {
                finished = true;
                callback.onEvent(this, result, aCompletionVO);
            }

        } catch (Throwable ex) {
            AppConfig.defaultConfig.log("Uncaught Throwable while executing interactionComplete() callback!");
            ex.printStackTrace();
        }

        // Notify the parent, if one is set.
        if (parent != null) {
            // The parent link is cleared after notifying, so a later complete() cannot notify the
            // same parent twice.
            parent.onSubInteractionComplete(this, result, aCompletionVO);
            parent = null;
        }

        cleanup();

        // Reached only if resume() ran during this complete(). Example: the callback calls
        // resume(), phase becomes RESUME, and execute() runs again after cleanup().
        if (phase == PHASE_RESUME) {
            try {
                execute();
            } catch (InteractionException ex) {
                AppConfig.defaultConfig.log("***ERROR*** Interaction Manager Restart failed!!!");
            }
        }

        // Finally reset phase.
        phase = PHASE_STOPPED;
    }

    public final InteractionCallback getCallback() {
        return callback;
    }

    /**
     * Only valid while complete() is in progress; at any other time phase is STOPPED and this
     * throws.
     */
    public final void resume() throws DialogException {
        if (phase == PHASE_STOPPED) { throw new DialogException(); }

        phase = PHASE_RESUME;
        finished = false;
    }

    public synchronized void onSubInteractionComplete(InteractionManager aSubManager, int result, Object aCompletionVO) {

        // Reports from a manager that is no longer this one's current sub are ignored.
        if (aSubManager != subManager) { return; }

        aSubManager.cleanup();

        // A stopped parent stays stopped; stop() sets STATE_STOPPED before stopping its sub, so no
        // resume happens here.
        if (state == STATE_SUSPENDED) {
            state = STATE_RUNNING;
            onSuspendChanged(false);
        }
    }

    /**
     * With no root, the manager starts and becomes the root through doStart(false). Otherwise it
     * is handed to the root, which passes it down the chain.
     */
    public final static void startInteraction(InteractionManager aSubManager) throws InteractionException {
        
        synchronized (lock) {
            if (aSubManager == null) { throw new NullPointerException("aSubManager must not be null"); }

            if (activeManager == null) {
                try {
                    aSubManager.start();
                } catch (InteractionException e) {
                    throw e;
                }
            } else {
                try {
                    activeManager.addSubManager(aSubManager);
                } catch (InteractionException e) {
                    throw e;
                }
            }
        }
    }

    public final static boolean isRunning(InteractionManager aManager) {
        if (activeManager == null) { return false; }

        // True only if aManager is reachable from the root by identity and is running or
        // suspended.
        return activeManager.isInChain(aManager);
    }

    private final boolean isInChain(InteractionManager aManager) {

        // Intended. Don't use .equals here.
        if (this == aManager) {
            if (state == STATE_RUNNING || state == STATE_SUSPENDED) {
                return true;
            } else {
                return false;
            }
        }

        if (subManager == null)
            return false;

        return subManager.isInChain(aManager);
    }

    /**
     * Attaches a new sub at the leaf of the chain. Each suspended manager forwards the request to
     * its current sub until a running one accepts it.
     */
    public final synchronized void addSubManager( InteractionManager aSubManager )
        throws InteractionException {

        if (aSubManager == null)
            throw new NullPointerException();

        if (aSubManager == this) {
            throw new DialogException("Cannot be my own sub manager");
        } else if (state == STATE_SUSPENDED) {

            subManager.addSubManager(aSubManager);
        } else if (state == STATE_IDLE) {
            throw new DialogException("Tried to start sub interaction on idle manager");
        } else if (state == STATE_STOPPED) {
            throw new DialogException("Tried to start sub interaction on stopped manager");
        } else if (state == STATE_FINISHED) {
            throw new DialogException("Tried to start sub interaction on finished manager");
        } else if (aSubManager.getCallback() == null) {
            // The callback is checked only once the target is running, after all state checks.
            throw new NamedItem("sub manager has no callback target: "
                + aSubManager);
        } else {

            subManager = aSubManager;
            subManager.setParent(this);

            // The parent is told of its suspension and marked suspended before the sub's execute()
            // runs, so a sub completing synchronously can switch it back to running.
            onSuspendChanged(true);
            state = STATE_SUSPENDED;
            subManager.doStart(true);
        }
    }

    private void setParent(InteractionManager aParent) {
        if (aParent == null) { throw new NullPointerException(); }

        parent = aParent;
    }

    public final void setCallback( InteractionCallback aControl ) {

        if (aControl == null)
            throw new NullPointerException("Callback target must not be null.");
        callback = aControl;
    }

    public abstract void onSuspendChanged(boolean isSuspended);

    public abstract void execute() throws InteractionException;

    /**
     * Starts as a top-level interaction. If another root is already running or suspended,
     * doStart() attaches this manager under it instead.
     */
    public final synchronized void start() throws InteractionException {

        doStart(false);
    }

    private final synchronized void doStart(boolean isSubmanager)
        throws InteractionException {

        if (callback == null) { throw new NamedItem( "No callback target for: "
            + this); }

        if (state == STATE_RUNNING || state == STATE_SUSPENDED) { throw new DialogException(
            "Running."); }

        synchronized (lock) {

            if (!isSubmanager) {

                // If another manager holds the root but is neither running nor suspended, this one
                // runs without taking the root.
                if (activeManager != null && activeManager != this) {
                    if (activeManager.state == STATE_RUNNING
                        || activeManager.state == STATE_SUSPENDED) {
                        activeManager.addSubManager(this);
                        return;
                    }

                } else {
                    activeManager = this;
                }

            } else {
                if (activeManager == null) {
                    // A sub started while no root is registered makes its parent the root.
                    activeManager = parent;
                }
            }
        }

        state = STATE_RUNNING;
        // Cleared before execute(), so a complete() called synchronously inside execute() stays
        // the run's only callback.
        finished = false;
        execute();
    }

    public abstract void cleanup();

    /**
     * Stopping a suspended manager stops its sub too, then completes itself with RESULT_STOPPED.
     * Both cases are handled the same way through complete().
     */
    public final void stop() throws DialogException {
        boolean hasSub = false;

        synchronized (this) {
            if (state == STATE_IDLE) { throw new DialogException("Not started."); }

            if (state == STATE_STOPPED) { throw new DialogException("Already stopped."); }

            if (state == STATE_SUSPENDED) {
                hasSub = subManager != null;
                cleanup();
            }

            state = STATE_STOPPED;
        }

        // The sub's own complete() calls back into onSubInteractionComplete(), which sees this
        // manager as stopped and leaves it so.
        if (hasSub) {
            try {
                subManager.stop();
            } catch (InteractionException ex) {
            }
        }

        complete(RESULT_STOPPED, null);
    }

    public String toString() {

        // For example, InteractionManager[some.pkg.MyDialog].
        StringBuffer sb = new StringBuffer("InteractionManager[");
        sb.append(getClass().getName()).append("]");
        return sb.toString();
    }

    // phases
    private final static int   PHASE_STOPPED     = 0;
    private final static int   PHASE_ENTERING    = 1;
    private final static int   PHASE_RESUME      = 2;

    // states
    private final static int    STATE_IDLE        = 100;
    private final static int    STATE_RUNNING     = 101;
    private final static int    STATE_SUSPENDED   = 102;
    private final static int    STATE_STOPPED     = 103;
    private final static int    STATE_FINISHED    = 104;

    // result passed to complete() when the interaction has been stopped
    private final static int    RESULT_STOPPED      = -99;

}
