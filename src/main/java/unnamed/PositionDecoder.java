/*
 * Decodes a stream of positions: one absolute header, then updates that are deltas or new absolute
 * values. The current point and the bounding box of all points seen since the last header are held
 * in static fields, so only one stream can be decoded at a time. decodeHeader() must run first to
 * reset the bounds. Each call returns X; Y is read via getCurrentY() or getY().
 */
package unnamed;

public class PositionDecoder {

    /**
     * Holds the 2-bit type of the last record read.
     */
    private static int updateType;
    private static int currentX;
    private static int currentY;
    
    private static int minX;
    private static int minY;
    private static int maxX;
    private static int maxY;

    
    public static int decodeHeader(BitReader src) throws ParseException {
        
        // reset min/max
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;

        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;

        // A header must be absolute (type 3); any other type throws a DecodeException with a fixed
        // code.
        updateType = (int) src.readBits(2);
        if (updateType == UPD_ABSOLUTE) {
            currentX = (int) src.readSignedBits(LEN_ABS_XY);
            currentY = (int) src.readSignedBits(LEN_ABS_XY);
        } else {
            throw new DecodeException(-2147483392);
        }

        // update min/max
        if (currentX < minX) {
            minX = currentX;
        }
        if (currentX > maxX) {
            maxX = currentX;
        }

        if (currentY < minY) {
            minY = currentY;
        }
        if (currentY > maxY) {
            maxY = currentY;
        }

        return currentX;
    }

    public static int getCurrentY() {
        return currentY;
    }

    /**
     * Applies one record to the current point. Example: from (1000, 2000), a type 0 record with dx
     * -5 and dy 3 gives (995, 2003); minX becomes 995 and maxX stays 1000.
     */
    public static int decodeUpdate(BitReader src) throws ParseException {

        updateType = (int) src.readBits(2);

        // All four 2-bit values have a case, so every record changes the point.
        switch (updateType) {
            case UPD_SHORT:
                currentX += (int) src.readSignedBits(LEN_SHORT_XY);
                currentY += (int) src.readSignedBits(LEN_SHORT_XY);
                break;

            case UPD_MEDIUM:
                currentX += (int) src.readSignedBits(LEN_MEDIUM_XY);
                currentY += (int) src.readSignedBits(LEN_MEDIUM_XY);
                break;

            case UPD_LONG:
                currentX += (int) src.readSignedBits(LEN_LONG_XY);
                currentY += (int) src.readSignedBits(LEN_LONG_XY);
                break;

            case UPD_ABSOLUTE:
                // An absolute record replaces the point, but the bounds still include the earlier
                // points.
                currentX = (int) src.readSignedBits(LEN_ABS_XY);
                currentY = (int) src.readSignedBits(LEN_ABS_XY);
                break;
        }

        // update min/max
        if (currentX < minX) {
            minX = currentX;
        }
        if (currentX > maxX) {
            maxX = currentX;
        }
        if (currentY < minY) {
            minY = currentY;
        }
        if (currentY > maxY) {
            maxY = currentY;
        }

        return currentX;
    }

    /**
     * Returns the same value as getCurrentY().
     */
    public static int getY() {
        return currentY;
    }

    public static int getMaxY() {
        return maxY;
    }

    public static int getMaxX() {
        return maxX;
    }

    public static int getMinY() {
        return minY;
    }

    public static int getMinX() {
        return minX;
    }

    
    
    // ---------- Constants ----------
    // Update types
    private static final int    UPD_SHORT           = 0;
    private static final int    UPD_MEDIUM          = 1;
    private static final int    UPD_LONG            = 2;
    private static final int    UPD_ABSOLUTE        = 3;

    // number of bits to unpack for each coordinate
    private static final int    LEN_SHORT_XY        = 10;
    private static final int    LEN_MEDIUM_XY       = 12;
    private static final int    LEN_LONG_XY         = 14;
    private static final int    LEN_ABS_XY          = 26;

}
