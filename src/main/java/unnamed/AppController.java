/*
 * Connects a MIDlet to the execution framework. At initialization it puts the display manager on
 * the MIDlet's display, shows a welcome screen, stores the MIDlet in the key-value cache under
 * "Midlet" and installs a component factory. On exit, finishExit waits until a deadline set four
 * seconds after initialization has passed, then hands over to the base class. terminate logs any
 * error and tells the MIDlet it is destroyed.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Main app controller.
 */
public final class AppController
extends ExecutionFramework {

    private static final Object lock = new Object();

    private MIDlet midlet = null;
    /**
     * Set by onInitialized and polled by finishExit, so an exit within four seconds of
     * initialization is held until then. While it is zero, before initialization, exit proceeds at
     * once.
     */
    private volatile long shutdownDeadline = 0;

    public AppController(MIDlet aMIDlet) {
        super();
        if (aMIDlet == null) {
            throw new NullPointerException("aMIDlet must not be null");
        }
        this.midlet = aMIDlet;
    }

    public void finishExit(Throwable anError) {
        Throwable error = anError;
        try {
            // Polls every 100 ms and swallows interrupts, so the wait still lasts until the
            // deadline. Any other throwable ends the wait and is passed on, but only when no error
            // was given.
            while (System.currentTimeMillis() < this.shutdownDeadline) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException anException) {
                }
            }
        } catch (Throwable e) {
            if (error == null) {
                error = e;
            }
        }
        super.finishExit(error);
    }

    public void terminate(Throwable anError) {
        if (anError != null) {
            AppConfig.defaultConfig.log(new StringBuffer().append("Throwable caught while shutting down: ").append(anError).toString());
            anError.printStackTrace();
        }
        this.midlet.notifyDestroyed();
    }

    public void onInitialized() {
        this.shutdownDeadline = System.currentTimeMillis() + 4000;
        DisplayManager.getInstance().show(Display.getDisplay(this.midlet));
        DisplayManager.getInstance().setModal(new WelcomeScreen(true), true);
        KeyValueCache.put("Midlet", this.midlet);
        Application.setInstance(new ComponentFactory());
    }

    public void showError(String aMessage) {
        // The alert stays until it is dismissed and then returns to whatever screen was current.
        // The calling thread is blocked for three seconds afterward.
        Alert alert = new Alert("Fehler!", aMessage, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Displayable current = Display.getDisplay(this.midlet).getCurrent();
        Display.getDisplay(this.midlet).setCurrent(alert, current);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException anException) {
        }
    }

    public void prepare() {
        DisplayManager.getInstance().setModal(new WelcomeScreen(false), true);
    }
}
