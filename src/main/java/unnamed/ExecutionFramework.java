package unnamed;

import java.util.Vector;

/**
 * Base of the application controller: holds the one running instance, the tasks disposed at exit
 * and the exit sequence itself.
 */
public abstract class ExecutionFramework {

    /**
     * Set by launch; null until then.
     */
    private static ExecutionFramework instance = null;

    /**
     * Every access locks the vector, so shutdown can copy it while tasks register.
     */
    private final Vector tasks = new Vector(5, 5);

    private Disposable cleanupHandler = null;

    /**
     * Makes the framework the running instance, creates the settings store (a fresh start: the
     * route settings from the saved ones) before the UI thread or the main logic reads it, and lets
     * the framework initialise itself.
     */
    public static void launch(ExecutionFramework aFramework) {
        instance = aFramework;
        SettingsStore.create(true);
        aFramework.onInitialized();
    }

    public static ExecutionFramework getInstance() {
        return instance;
    }

    /**
     * Creates and joins the parts of the program (launch has already called onInitialized) and
     * returns the main logic, which observes the navigation engine and the settings.
     */
    public ViewActions initialize() {
        RouteListener route = (RouteListener) AppContext.getNavEngine();
        // Without the voice output the main logic reports the missing audio files and exits.
        try {
            DataViewController output = new DataViewController();
            AppContext.setVoiceOutput(output);
            output.onStart();
            // Added only when the voice output was created.
            route.addObserver(output);
        } catch (SceneException e) {
            AppConfig.defaultConfig.log(e);
        }
        // The raw GPS fixes are corrected by the tracker and passed on to the display tracker.
        PositionTracker tracker = new PositionTracker(MotionTracker.getInstance());
        AppContext.getRawFixTracker().addObserver(tracker);
        AppContext.setPositionTracker(tracker);
        route.setBlockListener(tracker);
        // Starts the request worker, then feeds server responses and fixes to the route.
        AppContext.getNetworkService().startWorker();
        ResultHandler results = new ResultHandler(route);
        AppContext.getServiceResponse().addObserver(results);
        MotionTracker.getInstance().addObserver(results);
        MainMenu menu = new MainMenu();
        route.addObserver(menu);
        SettingsStore.getInstance().addObserver(menu);
        return menu;
    }

    public void addTask(Disposable aTask) {
        synchronized (tasks) {
            // A task added twice is disposed only once.
            if (!tasks.contains(aTask)) {
                tasks.addElement(aTask);
            }
        }
    }

    public void removeTask(Disposable aTask) {
        synchronized (tasks) {
            tasks.removeElement(aTask);
        }
    }

    /**
     * The handler is disposed after all tasks, so tasks can still use it while they shut down.
     */
    public void setCleanupHandler(Disposable aHandler) {
        cleanupHandler = aHandler;
    }

    /**
     * Ends the application on a new thread, so callers on the UI or a worker thread return first.
     */
    public void exit() {
        new Thread() {
            public void run() {
                shutdown();
            }
        }.start();
    }

    /**
     * Shows the message, then ends the application.
     */
    public void exitWithError(String aMessage) {
        // The message is shown on the caller's thread, before the exit thread starts.
        showError(aMessage);
        exit();
    }

    public int getMode() {
        return 0;
    }

    /**
     * Last step of the exit: hands the first error met while shutting down (or null) on.
     */
    public void finishExit(Throwable anError) {
        terminate(anError);
    }

    private void shutdown() {
        Throwable error = null;
        try {
            // A failure in prepare is kept, and the tasks are still disposed.
            prepare();
        } catch (Throwable t) {
            error = t;
        }
        Object[] current;
        // Copied and cleared under the lock, then disposed outside it, so a dispose calling
        // removeTask or addTask only changes the emptied list.
        synchronized (tasks) {
            current = new Object[tasks.size()];
            tasks.copyInto(current);
            tasks.removeAllElements();
        }
        for (int i = 0; i < current.length; i++) {
            try {
                ((Disposable) current[i]).dispose();
            } catch (Throwable t) {
                // Only the first error is kept.
                if (error == null) {
                    error = t;
                }
            }
        }
        // One try for all three: a throw in AppContext.shutdown skips the scheduler and the
        // cleanup handler.
        try {
            AppContext.shutdown();
            TimeoutScheduler.shutdown();
            if (cleanupHandler != null) {
                cleanupHandler.dispose();
            }
        } catch (Throwable t) {
            if (error == null) {
                error = t;
            }
        }
        // Reached whether or not an error occurred.
        finishExit(error);
    }

    public abstract void terminate(Throwable anError);

    public abstract void onInitialized();

    public abstract void showError(String aMessage);

    public abstract void prepare();
}
