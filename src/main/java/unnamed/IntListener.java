/*
 * Callback that receives a request id when its load fails or completes.
 */
package unnamed;

public interface IntListener {
    void onLoadFailed(int requestId);
    void onLoadComplete(int requestId);
}
