package unnamed;

/**
 * Handler for the three MIDlet lifecycle calls forwarded by NaviGate.
 */
public interface ViewActions extends Observer {

        /**
         * Called when the MIDlet is started for the first time.
         */
        public void start ();

        /**
         * Called when the MIDlet is paused.
         */
        public void pause ();

        /**
         * Called when the MIDlet is started again after a pause.
         */
        public void resume ();
}
