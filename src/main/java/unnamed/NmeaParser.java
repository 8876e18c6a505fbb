package unnamed;

/**
 * Field readers for NMEA 0183 RMC sentences. Positions are degrees in fixed point (2^39 per
 * degree), speed is in 0.1 m/s, course in whole degrees and time in UTC milliseconds.
 */
public final class NmeaParser {

    private NmeaParser() {
    }

    public static boolean hasRmcHeader(byte[] b, int n) {
        return n >= 6 && b[0] == '$' && b[3] == 'R' && b[4] == 'M' && b[5] == 'C';
    }

    /**
     * The XOR of all bytes between '$' and '*' must equal the two hex digits after '*'.
     */
    public static boolean verifyChecksum(byte[] b, int n) {
        int sum = 0;
        for (int i = 1; i < n; i++) {
            if (b[i] == '*') {
                // Any non-hex or missing digit gives -1, which never equals the sum of a
                // well-formed sentence.
                return hexValue(b, i + 1, n) == sum;
            }
            // The sum starts after the '$' at index 0 and stops at '*', so neither is included.
            sum ^= b[i];
        }
        return false;
    }

    private static int hexValue(byte[] b, int p, int n) {
        if (p + 2 > n) {
            return -1;
        }
        int hi = Character.digit((char) b[p], 16);
        int lo = Character.digit((char) b[p + 1], 16);
        return (hi < 0 || lo < 0) ? -1 : (hi << 4) | lo;
    }

    public static boolean isStatusActive(byte[] b, int p) {
        return p < b.length && b[p] == 'A';
    }

    /**
     * Reads ddmm.mmmm or dddmm.mmmm; negative when the following field holds negative (S or W).
     * An empty field gives Long.MAX_VALUE.
     */
    public static long parseCoordinate(byte[] b, int p, char negative) {
        long whole = 0;
        long fraction = 0;
        long scale = 1;
        boolean any = false;
        boolean inFraction = false;
        int i = p;
        for (; i < b.length && b[i] != ',' && b[i] != '*'; i++) {
            if (b[i] == '.') {
                inFraction = true;
            } else if (b[i] >= '0' && b[i] <= '9') {
                any = true;
                if (!inFraction) {
                    whole = whole * 10 + (b[i] - '0');
                } else if (scale < 100000) {
                    fraction = fraction * 10 + (b[i] - '0');
                    scale *= 10;
                }
            }
        }
        if (!any) {
            return Long.MAX_VALUE;
        }
        // For "4807.038": whole 4807, fraction 38, scale 1000. That gives 48 degrees plus 7038
        // thousandths of a minute.
        long minutes = (whole % 100) * scale + fraction;
        long value = (whole / 100) * 549755813888L + minutes * 549755813888L / (60 * scale);
        // i stops at the comma ending the number, so i + 1 is the first byte of the hemisphere
        // field.
        if (i + 1 < b.length && b[i] == ',' && b[i + 1] == negative) {
            value = -value;
        }
        return value;
    }

    /**
     * Speed over ground in knots, returned in 0.1 m/s (1 knot = 5.144 units).
     */
    public static int parseSpeed(byte[] b, int p) {
        long thousandths = parseFixed(b, p, 1000);
        // Rounded to the nearest unit. For example, 10 knots is 10000 thousandths, and (51440000 +
        // 500000) / 1000000 = 51, i.e. 5.1 m/s.
        return thousandths < 0 ? 0 : (int) ((thousandths * 5144 + 500000) / 1000000);
    }

    /**
     * Course over ground in whole degrees, or -1 when the field is empty.
     */
    public static int parseCourse(byte[] b, int p) {
        long degrees = parseFixed(b, p, 1);
        // The fraction is dropped because unit 1 keeps no decimals. 360 wraps to 0.
        return degrees < 0 ? -1 : (int) (degrees % 360);
    }

    /**
     * Reads the decimal field at p scaled by unit (e.g. 1000 keeps three decimals); -1 if empty.
     */
    private static long parseFixed(byte[] b, int p, int unit) {
        long value = 0;
        int fractionUnit = 0;
        boolean any = false;
        for (int i = p; i < b.length && b[i] != ',' && b[i] != '*'; i++) {
            // Only the first '.' starts the fraction. Digits beyond the unit's precision are
            // ignored, e.g. "12.5" with unit 1000 gives 12500.
            if (b[i] == '.' && fractionUnit == 0) {
                value *= unit;
                fractionUnit = unit;
            } else if (b[i] >= '0' && b[i] <= '9') {
                any = true;
                if (fractionUnit == 0) {
                    value = value * 10 + (b[i] - '0');
                } else if (fractionUnit > 1) {
                    fractionUnit /= 10;
                    value += (b[i] - '0') * fractionUnit;
                }
            }
        }
        if (!any) {
            return -1;
        }
        return (fractionUnit == 0) ? value * unit : value;
    }

    /**
     * p points at the date field ddmmyy; the time hhmmss.ss is the first field, at index 7.
     * Returns UTC milliseconds since 1970.
     */
    public static long parseTime(byte[] b, int p) {
        int day = twoDigits(b, p);
        int month = twoDigits(b, p + 2);
        int year = twoDigits(b, p + 4);
        // A malformed date gives 0. A missing time counts as midnight.
        if (day < 0 || month < 0 || year < 0) {
            return 0L;
        }
        // Two-digit years 80..99 map to 19xx, and 00..79 to 20xx.
        year += (year < 80) ? 2000 : 1900;
        // days since 1970-01-01 of the civil date
        int y = (month <= 2) ? year - 1 : year;
        int era = y / 400;
        int yoe = y - era * 400;
        int doy = (153 * (month + ((month > 2) ? -3 : 9)) + 2) / 5 + day - 1;
        int doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        // Check: 1970-01-01 gives y 1969, era 4, yoe 369, doy 306, doe 135080, and 4*146097 +
        // 135080 - 719468 = 0.
        long days = era * 146097L + doe - 719468L;
        long millis = parseFixed(b, 7, 1000);
        if (millis < 0) {
            millis = 0;
        }
        long hhmmss = millis / 1000;
        // "123519" gives 12*3600000 + 35*60000 + 19*1000 = 45319000 ms.
        long ms = (hhmmss / 10000) * 3600000L + ((hhmmss / 100) % 100) * 60000L + (hhmmss % 100) * 1000L + millis % 1000;
        return days * 86400000L + ms;
    }

    private static int twoDigits(byte[] b, int p) {
        if (p + 1 >= b.length || b[p] < '0' || b[p] > '9' || b[p + 1] < '0' || b[p + 1] > '9') {
            return -1;
        }
        return (b[p] - '0') * 10 + (b[p + 1] - '0');
    }
}
