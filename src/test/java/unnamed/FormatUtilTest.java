package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Distances as RouteConfirmForm and GPS-Info show them. */
public class FormatUtilTest {

    @Test
    public void distanceRoundsToItsUnit() {
        // Below 1 km, distances round to 50 m (137 to 150). Then they round to tenths of a km,
        // with 1449 giving 1.4 and 1470 giving 1.5. From 10 km there is no decimal.
        assertEquals("150 m", FormatUtil.formatDistance(137));
        assertEquals("1.0 km", FormatUtil.formatDistance(980));
        assertEquals("1.4 km", FormatUtil.formatDistance(1449));
        assertEquals("1.5 km", FormatUtil.formatDistance(1470));
        assertEquals("2.0 km", FormatUtil.formatDistance(1960));
        assertEquals("10 km", FormatUtil.formatDistance(9960));
    }
}
