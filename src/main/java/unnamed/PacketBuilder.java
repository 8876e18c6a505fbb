/*
 * Turns a route request into a byte array by writing fixed-width bit fields through a BitWriter in
 * a fixed order. The order is header constants, the timestamp and client name, then either a start
 * area or a waypoint track, then route options, the destination, the request type and flags,
 * trailing strings and parameters, and an optional 32-bit route id. Request types 10 and 15 drop
 * the start, the track and the destination, and type 15 forces the route id. Each helper writes a
 * presence field before its optional section. The order and width of every writeBits call set the
 * byte layout, so moving or resizing any field changes all the bits after it.
 */
package unnamed;

public class PacketBuilder {

    public static byte[] encode(long time, String clientName, short requestType,
            CoverageArea start, HistoryEntry[] track, short routeMode,
            short routeFlags, short flags, CoverageArea destination, String label,
            short parameter2, short blockIndex, long routeId) {
        BitWriter writer = new BitWriter(null);
        writer.writeBits(7, 5);
        writer.writeBits(1, 0);
        writer.writeBits(8, 33);
        Codec.writeTimestamp(writer, time);
        writer.writeBits(1, 0);
        writer.writeBits(1, 0);
        Codec.writeString(writer, clientName);
        writer.writeBits(2, 0);

        // A start and a track are exclusive: the track is written only when start is null.
        if (start != null) {
            writeStartArea(writer, requestType, start);
        } else {
            writeWaypoints(writer, requestType, track);
        }

        writer.writeBits(4, routeMode);
        writer.writeBits(8, routeFlags);
        // The destination is not written for request types 10 and 15.
        writeDestinationArea(writer, requestType, destination);
        writer.writeBits(4, requestType);
        writer.writeBits(4, flags);

        writer.writeBits(2, 2);
        writer.writeBits(2, 0);
        writer.writeBits(1, 0);
        writer.writeBits(1, 0);
        writer.writeBits(1, 0);
        Codec.writeString(writer, null);
        Codec.writeString(writer, label);
        writer.writeBits(4, parameter2);
        writer.writeBits(8, blockIndex);
        writeOptionalLong(writer, requestType, routeId);

        // toByteArray is called before close, and the bytes are returned.
        byte[] output = writer.toByteArray();
        writer.close();
        writer = null;
        return output;
    }

    private static void writeWaypoints(BitWriter writer, short requestType, HistoryEntry[] track) {
        // The presence field is 2 bits wide, 1 with a track and 0 otherwise; types 10 and 15, or a
        // null or empty track, give 0.
        boolean hasWaypoints = true;
        switch (requestType) {
            case 10:
                hasWaypoints = false;
                break;
            case 15:
                hasWaypoints = false;
                break;
            default:
                break;
        }
        if (track == null || track.length == 0) {
            hasWaypoints = false;
        }
        writer.writeBits(2, hasWaypoints ? 1 : 0);

        if (hasWaypoints) {
            // at most 16 entries fit in the 4-bit count field
            int count = track.length;
            if (count > 16) {
                count = 16;
            }
            // The count is stored minus one so that 1 to 16 entries fit 0 to 15; a track of 20
            // entries writes 15, and only its first 16 entries are sent.
            writer.writeBits(4, count - 1);
            writer.writeBits(10, 0);

            // Each entry takes its coordinates plus 59 bits: 12 distance, 8 speed, three 9-bit
            // values and three 4-bit flags.
            for (int i = 0; i < count; i++) {
                HistoryEntry entry = track[i];
                Codec.writeCoordinates(writer, entry.longitude, entry.latitude);

                // Values are clamped to their field maximum, 4095 for 12 bits and 255 for 8 bits;
                // heading, peak, trough and the flags are not clamped.
                int distance = entry.distance;
                if (distance > 4095) {
                    distance = 4095;
                }
                writer.writeBits(12, distance);

                int speed = entry.speed;
                if (speed > 255) {
                    speed = 255;
                }
                writer.writeBits(8, speed);
                writer.writeBits(9, entry.heading);
                writer.writeBits(9, entry.peak);
                writer.writeBits(9, entry.trough);
                writer.writeBits(4, entry.flagA);
                writer.writeBits(4, entry.flagB);
                writer.writeBits(4, entry.flagC);
            }

            writer.writeBits(1, 0);
        }
    }

    /**
     * Types 10 and 15 suppress the start, writing mode 0 even when one is given.
     */
    private static void writeStartArea(BitWriter writer, short requestType, CoverageArea start) {
        int mode = 2;
        switch (requestType) {
            case 10:
                mode = 0;
                break;
            case 15:
                mode = 0;
                break;
            default:
                break;
        }
        // A null start also gives mode 0, and only mode 2 writes the area body.
        if (start == null) {
            mode = 0;
        }
        writer.writeBits(2, mode);
        if (mode == 2) {
            start.writeTo(writer);
        }
    }

    private static void writeDestinationArea(BitWriter writer, short requestType, CoverageArea destination) {
        boolean hasDestination = true;
        switch (requestType) {
            case 10:
                hasDestination = false;
                break;
            case 15:
                hasDestination = false;
                break;
            default:
                break;
        }
        if (destination == null) {
            hasDestination = false;
        }
        // A 3-bit presence field holding 1 or 0, followed by the area only when it is 1.
        writer.writeBits(3, hasDestination ? 1 : 0);
        if (hasDestination) {
            destination.writeTo(writer);
        }
    }

    private static void writeOptionalLong(BitWriter writer, short requestType, long value) {
        // A zero value is left out except for type 15, which always writes the flag and 32 bits,
        // even for 0.
        boolean hasValue = value != 0L;
        switch (requestType) {
            case 15:
                hasValue = true;
                break;
            default:
                break;
        }
        writer.writeBoolean(hasValue);
        if (hasValue) {
            writer.writeLongBits(32, value);
        }
    }

}
