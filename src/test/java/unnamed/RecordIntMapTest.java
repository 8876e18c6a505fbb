package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The "Navigate" RMS store: keys mapped to records by the "*DIR" record. */
public class RecordIntMapTest {

    @Before
    public void setUp() throws Exception {
        RmsHost.fresh();
    }

    @Test
    public void stringRewrittenUnderItsKeySurvivesReopen() throws Exception {
        BinaryRecordStore store = Registry.getInstance();
        store.putString(0, "btspp://000000000001:1");
        // The second put replaces the first under key 0. The record count below shows no extra
        // record is added.
        store.putString(0, "btspp://00000000000A:1;Ger\u00e4t");
        store.putBytes(3, new byte[] { 1, 2 });

        RmsHost.restart();
        RecordStore rms = RecordStore.openRecordStore("Navigate", false);
        assertEquals(3, rms.getNumRecords()); // the map and one record per key
        assertEquals("btspp://00000000000A:1;Ger\u00e4t", Registry.getInstance().getString(0));
        assertArrayEquals(new byte[] { 1, 2 }, Registry.getInstance().getBytes(3));
    }

    @Test
    public void removedOrMissingKeyIsReportedAsServiceException() throws Exception {
        BinaryRecordStore store = Registry.getInstance();
        store.putBytes(3, new byte[] { 9 });
        // After removal, reading the key fails with ServiceException rather than returning null.
        store.removeRecord(3);
        assertFalse(store.exists(3));
        try {
            store.getBytes(3);
            fail();
        } catch (ServiceException expected) {
        }
    }

    @Test
    public void storeWithoutItsMapIsWiped() throws Exception {
        RecordStore rms = RecordStore.openRecordStore("Navigate", true);
        rms.addRecord(new byte[] { 5 }, 0, 1);
        // The store has a record but no "*DIR" map, so opening it wipes the store. Key 1 is then
        // absent even though record 1 existed.
        BinaryRecordStore store = new RecordIntMap(rms);
        assertEquals(1, rms.getNumRecords());
        assertFalse(store.exists(1));
        store.putBytes(1, new byte[] { 4 });
        // A second map over the same store finds the map written by the first one.
        assertArrayEquals(new byte[] { 4 }, new RecordIntMap(rms).getBytes(1));
        rms.closeRecordStore();
    }
}
