/*
 * Route request model in which requests are known by int ids. Requests can be loaded, updated,
 * retried, acknowledged, held, released or cancelled, with status queries, auto-update control and
 * listeners.
 */
package unnamed;

public interface RouteModel {
    void acknowledge(int id);
    void cancel(int id);
    void setDestination(int id, CoverageArea destination) throws InvalidStateException;

    void startNext();

    int getLastStatus();
    int getLastHttpStatus();
    boolean isPending(int id);
    int retry(int id) throws InvalidStateException;
    void acknowledgeAndWait(int id);
    int requestUpdate() throws InvalidStateException;
    void requestNextBlock(int blockIndex);
    int update(int requestType, CoverageArea destination, boolean interactive);
    int load(boolean ignoreExisting) throws InvalidStateException;
    int takeFailedId();
    int takeSentId();

    void startAutoUpdate();
    void stopAutoUpdate();

    int getLastReportedId();

    void addListener(IntListener aListener);
    void hold(int id);
    void release(int id);
    void reset();
}
