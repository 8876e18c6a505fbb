package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Recent places (RMS record 4) and home (record 5) through RecentPlaceStore. */
public class RecentPlaceStoreTest {

    /**
     * Every test starts from an empty store with fresh singletons, so no data is carried over from
     * an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        RmsHost.fresh();
    }

    private static CoverageArea place(String street, String city) {
        CoverageArea a = new CoverageArea();
        a.setStreet(street);
        a.setHouseNumber("1");
        a.setCity(city);
        a.setPostalCode("10115");
        a.setCountryCode("D");
        return a;
    }

    @Test
    public void placesAndHomeAreKeptApartAcrossRestart() throws Exception {
        CoverageArea a = place("Hauptstra\u00dfe", "Berlin");
        CoverageArea b = place("Ring", "K\u00f6ln");
        CoverageArea home = place("Gartenweg", "Bonn");
        RecentPlaceStore.getInstance().setPlaces(new CoverageArea[] { a, b });
        RecentPlaceStore.getInstance().setHome(home);

        // Dropping the singletons makes the reads below come from the stored records, not from
        // memory.
        RmsHost.restart();
        CoverageArea[] places = RecentPlaceStore.getInstance().getPlaces();
        assertEquals(2, places.length);
        assertEquals(a, places[0]);
        assertEquals(b, places[1]);
        assertEquals(home, RecentPlaceStore.getInstance().getHome());
    }

    @Test
    public void emptyStoreGivesNoPlacesAndNoHome() {
        assertEquals(0, RecentPlaceStore.getInstance().getPlaces().length);
        assertNull(RecentPlaceStore.getInstance().getHome());
    }

    @Test
    public void removePlaceDropsOnlyTheMatchAndIsStored() throws Exception {
        CoverageArea a = place("A-Weg", "Berlin");
        CoverageArea b = place("B-Weg", "Berlin");
        RecentPlaceStore.getInstance().setPlaces(new CoverageArea[] { a, b });
        // Home is the same place as a, so the removal below must not touch record 5.
        RecentPlaceStore.getInstance().setHome(a);
        // A new object with equal fields is passed, so matching is by equality, not identity.
        CoverageArea[] left = RecentPlaceStore.getInstance().removePlace(place("A-Weg", "Berlin"));
        assertEquals(1, left.length);
        assertEquals(b, left[0]);

        RmsHost.restart();
        assertEquals(1, RecentPlaceStore.getInstance().getPlaces().length);
        assertEquals(a, RecentPlaceStore.getInstance().getHome());
    }

    @Test
    public void clearingHomeRemovesItsRecord() throws Exception {
        RecentPlaceStore.getInstance().setHome(place("Gartenweg", "Bonn"));
        RecentPlaceStore.getInstance().setHome(null);
        // A null home deletes record 5 rather than storing an empty entry.
        assertFalse(Registry.getInstance().exists(5));
        RmsHost.restart();
        assertNull(RecentPlaceStore.getInstance().getHome());
    }
}
