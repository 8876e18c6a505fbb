package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class NavigateStore implements Disposable {

        /** Singleton object. Null after dispose. */
        private static NavigateStore instance = new NavigateStore();

        /** the RMS RecordStore object. */
        private static RecordStore recordStore = null;

        /**
         * Opens the record store if needed and returns a wrapper for it.
         *
         * @return a BinaryRecordStore object, or null on error
         */
        public static final BinaryRecordStore openStore () {
                if (recordStore == null) {
                        try {
                                // Opens or creates the store once; later calls reuse the open
                                // handle.
                                recordStore = RecordStore.openRecordStore("Navigate", /* createIfNecessary */ true);

                        } catch (Exception e) {
                                AppConfig.defaultConfig.log("Unexpected Exception caught creating opening record store: "
                                                + e.toString());

                                recordStore = null;
                                return null;
                        }
                }
                // Each call returns a new wrapper around the same shared record store.
                return new RecordIntMap(recordStore);
        }

        /**
         * Creates a new Navigate object and registers it for cleanup.
         */
        public NavigateStore () {
                // add singleton to cleanup list

                ExecutionFramework frame = ExecutionFramework.getInstance();
                // The constructor runs for the static instance, so disposal is registered when the
                // class loads.
                frame.setCleanupHandler(this);
        }

        /**
         * Closes the record store and releases the singleton.
         */
        public void dispose () {
                try {
                        if (recordStore != null)
                                recordStore.closeRecordStore();

                } catch (RecordStoreException rse) {
                        // ignore
                }

                // Cleared even if closing failed, so the next openStore reopens the store.
                recordStore = null;
                instance = null;
        }
}
