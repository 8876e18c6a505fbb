package unnamed;

import java.util.Hashtable;

/**
 * Keeps a state for each id, which is one of four possible values
 * (0, 1, 2 or 3); ids without a stored state report 3.
*/
public abstract class TriStateManager extends InteractionManager {

    private Hashtable states = new Hashtable(5);

    public final void addDefaultChoice(String label) {
        // State 3 is also what reportChoice reports for labels that have never been set.
        addChoice(label, 3);
    }

    public final void addChoice(String label, int state) {
        checkState(state);
        states.put(label, new Integer(state));
        onChoiceAdded(label);
    }

    /**
     * Sets the state of a given label and calls {@link #onPrimaryChoiceSet(String)}
     * @param label label whose state is being changed
     * @param state new state
     */
    public final void setPrimaryChoice(String label, int state) {
        checkState(state);
        states.put(label, new Integer(state));
        onPrimaryChoiceSet(label);
    }

    public abstract void setText(String text);

    public abstract void onChoiceAdded(String label);

    public abstract void onPrimaryChoiceSet(String label);

    /**
     * Always throws; results are delivered only through reportChoice.
     */
    public final void complete(int retVal, Object obj) {
        throw new RuntimeException();
    }

    /**
     * Reports the state through super.complete rather than returning it, falling back to 3 when
     * none is stored.
     */
    public final void reportChoice(String label) {
        Integer state = (Integer) states.get(label);
        if (state == null) {
            state = new Integer(3);
        }
        super.complete(state.intValue(), label);
    }

    public abstract void setTitle(String title);

    private void checkState(int state) {
        // Only 0 to 3 are allowed.
        if (state != 0 && state != 1 && state != 2 && state != 3)
            throw new IllegalArgumentException();
    }
}
