package unnamed;

public interface EventSink2 {
    /**
     * Delivers a result code and its payload from the given manager.
     */
    void onEvent(InteractionManager s, int RESULT, Object data);
}
