package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Settings kept in RMS records 1 (primary) and 2 (secondary), read back by slot. */
public class SettingsStoreTest {

    @Before
    public void setUp() throws Exception {
        RmsHost.fresh();
    }

    @Test
    public void savedSettingsComeBackAfterRestartInTheSlotsTheirReadersUse() throws Exception {
        SettingsData data = new SettingsData(true);
        data.setVolume((byte) 40);
        data.setSound((byte) 2);
        data.setLighting((byte) 1);
        data.setRerouteMode((byte) 1);
        data.setColorMode((byte) 1);
        data.save();

        RmsHost.restart();
        SettingsStore store = SettingsStore.getInstance();
        // Tones/VoicePromptPlayer read 2 and 7, MainMenu 3 and 4, ThemeColors primary 8.
        assertEquals(40, store.getSecondaryVolume());
        assertEquals(2, store.getSecondarySound());
        assertEquals(1, store.getSecondaryLighting());
        assertEquals(1, store.getSecondaryRerouteMode());
        assertEquals(1, store.getPrimaryColorMode());
        // A new SettingsData reads the saved values back from the store.
        SettingsData reread = new SettingsData(true);
        assertEquals(40, reread.getVolume());
        assertEquals(2, reread.getSound());
    }

    @Test
    public void saveNotifiesObserversOnlyWhenSomethingChanged() {
        // A one-element array lets the anonymous observer count its calls.
        final int[] calls = new int[1];
        SettingsStore.getInstance().addObserver(new Observer() {
            public void handle(Observable observable, Object arg) {
                calls[0]++;
            }
        });
        SettingsData data = new SettingsData(false);
        // Saving data that has not changed must not notify anyone.
        data.save();
        assertEquals(0, calls[0]);
        // Always differs from the current value: 0 becomes 50, and anything else becomes 0.
        data.setVolume((byte) (data.getVolume() == 0 ? 50 : 0));
        data.save();
        assertEquals(1, calls[0]);
    }

    @Test
    public void routeSetOverwrittenFromSavedSettings() throws Exception {
        SettingsStore store = SettingsStore.getInstance();
        byte saved = store.getPrimaryVolume();
        SettingsData route = new SettingsData(false);
        route.setVolume((byte) (saved + 1));
        route.save();
        // SettingsData(false) saves only the secondary set; the primary volume keeps its value.
        assertEquals(saved, store.getPrimaryVolume());
        assertEquals(saved + 1, store.getSecondaryVolume());

        store.copyPrimaryToSecondary();
        // The restart shows that the copy was written to RMS and not only kept in memory.
        RmsHost.restart();
        assertEquals(saved, SettingsStore.getInstance().getSecondaryVolume());
    }

    @Test
    public void missingOrShortRecordsAreRebuiltFromTheDefaults() throws Exception {
        // This three-byte record 1 is shorter than the defaults. toBytes gives the primary set
        // followed by the secondary set, and both records are rebuilt to the length of the
        // defaults.
        Registry.getInstance().putBytes(1, new byte[] { 7, 7, 7 });
        SettingsStore store = SettingsStore.getInstance();
        byte[] both = store.toBytes();
        for (int i = 0; i < ByteTable.defaults.length; i++) {
            assertEquals(ByteTable.defaults[i], both[i]);
            assertEquals(ByteTable.defaults[i], both[i + ByteTable.defaults.length]);
        }
        assertEquals(ByteTable.defaults.length, Registry.getInstance().getBytes(1).length);
        assertEquals(ByteTable.defaults.length, Registry.getInstance().getBytes(2).length);
    }
}
