package unnamed;

/**
 * Empty callbacks so subclasses override only what they need.
 */
public abstract class NoOpListener implements NavigationListener {
    public void onOpen() {
    }

    public void onKeyRepeat(int key) {
    }

    public void onKeyUp(int key) {
    }

    public void onKeyPress(int key) {
    }

    public void onReset() {
    }

    public void onDismiss() {
    }
}
