package unnamed;

/**
 * Handler for three selectable actions.
 */
public interface ViewActions extends Observer {

        /**
         * Called when first action is selected.
         */
        public void first ();

        /**
         * Called when second action is selected.
         */
        public void second ();

        /**
         * Called when third action is selected.
         */
        public void third ();
}
