/*
 * Gives empty bodies to six NavigationListener callbacks, so subclasses override only those they
 * need.
 */
package unnamed;

public abstract class NoOpListener implements NavigationListener {
    public void onHide() {
    }

    public void onKeyRepeat(int key) {
    }

    public void onKeyUp(int key) {
    }

    public void onKeyPress(int key) {
    }

    public void onPaint() {
    }

    public void onShow() {
    }
}
