/*
 * Receives events a component did not handle, with the event code and data.
 */
package unnamed;

public interface PointerListener {

    void onUnhandledEvent(Component item, int action, int eventData);
}
