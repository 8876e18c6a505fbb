package unnamed;

import java.util.Hashtable;

/**
 * Keeps a state for each id, which is one of four possible values
 * (0, 1, 2 or 3); ids without a stored state report 3.
*/
public abstract class TriStateManager extends InteractionManager {

    private Hashtable states = new Hashtable(5);

    public final void setDefaultState(String id) {
        // State 3 is also what getState reports for ids that have never been set.
        setStateAndNotify(id, 3);
    }

    public final void setStateAndNotify(String id, int state) {
        checkState(state);
        states.put(id, new Integer(state));
        onStateSet(id);
    }

    /**
     * Sets the state of a given id and calls {@link #onStateChanged(String)}
     * @param id id whose state is being changed
     * @param state new state
     */
    public final void setStateSilently(String id, int state) {
        checkState(state);
        states.put(id, new Integer(state));
        onStateChanged(id);
    }

    public abstract void onSilentChange(String id);

    public abstract void onStateSet(String id);

    public abstract void onStateChanged(String id);

    /**
     * Always throws; results are delivered only through getState.
     */
    public final void complete(int retVal, Object obj) {
        throw new RuntimeException();
    }

    /**
     * Reports the state through super.complete rather than returning it, falling back to 3 when
     * none is stored.
     */
    public final void getState(String id) {
        Integer state = (Integer) states.get(id);
        if (state == null) {
            state = new Integer(3);
        }
        super.complete(state.intValue(), id);
    }

    public abstract void onStateRemoved(String id);

    private void checkState(int state) {
        // Only 0 to 3 are allowed.
        if (state != 0 && state != 1 && state != 2 && state != 3)
            throw new IllegalArgumentException();
    }
}
