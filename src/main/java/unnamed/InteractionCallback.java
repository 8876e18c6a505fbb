package unnamed;

/**
 * NaviMainScreen implements this to receive the results of its sub interactions.
 */
public interface InteractionCallback {
    /**
     * Delivers a result code and its payload from the given manager.
     */
    void onEvent(InteractionManager source, int result, Object data);
}
