package unnamed;

public class PacketBuilder {

    /**
     * Field order and bit widths form the wire layout; reordering or resizing any write changes
     * every later field.
     */
    public static byte[] encode(long sessionId, String payload, short payloadType,
            CoverageArea destination, HistoryEntry[] waypoints, short resolution,
            short channel, short flags, CoverageArea origin, String label,
            short parameter2, short parameter3, long parameter4) {
        BitWriter writer = new BitWriter(null);
        writer.writeBits(7, 5);
        writer.writeBits(1, 0);
        writer.writeBits(8, 33);
        Codec.writeTimestamp(writer, sessionId);
        writer.writeBits(1, 0);
        writer.writeBits(1, 0);
        Codec.writeString(writer, payload);
        writer.writeBits(2, 0);

        // A destination and waypoints are exclusive: waypoints are written only when destination
        // is null.
        if (destination != null) {
            writeDestination(writer, payloadType, destination);
        } else {
            writeWaypoints(writer, payloadType, waypoints);
        }

        writer.writeBits(4, resolution);
        writer.writeBits(8, channel);
        // The origin is not written for payload types 10 and 15.
        writeOptionalNode(writer, payloadType, origin);
        writer.writeBits(4, payloadType);
        writer.writeBits(4, flags);

        writer.writeBits(2, 2);
        writer.writeBits(2, 0);
        writer.writeBits(1, 0);
        writer.writeBits(1, 0);
        writer.writeBits(1, 0);
        Codec.writeString(writer, null);
        Codec.writeString(writer, label);
        writer.writeBits(4, parameter2);
        writer.writeBits(8, parameter3);
        writeOptionalLong(writer, payloadType, parameter4);

        byte[] output = writer.toByteArray();
        writer.close();
        writer = null;
        return output;
    }

    private static void writeWaypoints(BitWriter writer, short payloadType, HistoryEntry[] waypoints) {
        boolean hasWaypoints = true;
        switch (payloadType) {
            case 10:
                hasWaypoints = false;
                break;
            case 15:
                hasWaypoints = false;
                break;
            default:
                break;
        }
        if (waypoints == null || waypoints.length == 0) {
            hasWaypoints = false;
        }
        writer.writeBits(2, hasWaypoints ? 1 : 0);

        if (hasWaypoints) {
            // at most 16 entries fit in the 4-bit count field
            int count = waypoints.length;
            if (count > 16) {
                count = 16;
            }
            // Count is stored minus one, so 1 to 16 entries map to 0 to 15; an empty list never
            // reaches here.
            writer.writeBits(4, count - 1);
            writer.writeBits(10, 0);

            for (int i = 0; i < count; i++) {
                HistoryEntry entry = waypoints[i];
                Codec.writeCoordinates(writer, entry.startValue, entry.endValue);

                // Values are clamped to their field maximum, 4095 for 12 bits and 255 for 8 bits;
                // angle, peak, trough and the flags are not clamped.
                int delta = entry.duration;
                if (delta > 4095) {
                    delta = 4095;
                }
                writer.writeBits(12, delta);

                int duration = entry.width;
                if (duration > 255) {
                    duration = 255;
                }
                writer.writeBits(8, duration);
                writer.writeBits(9, entry.angle);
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
     * Types 10 and 15 suppress the destination, writing mode 0 even when one is given.
     */
    private static void writeDestination(BitWriter writer, short payloadType, CoverageArea destination) {
        int mode = 2;
        switch (payloadType) {
            case 10:
                mode = 0;
                break;
            case 15:
                mode = 0;
                break;
            default:
                break;
        }
        if (destination == null) {
            mode = 0;
        }
        writer.writeBits(2, mode);
        if (mode == 2) {
            destination.writeTo(writer);
        }
    }

    private static void writeOptionalNode(BitWriter writer, short payloadType, CoverageArea origin) {
        boolean hasPayload = true;
        switch (payloadType) {
            case 10:
                hasPayload = false;
                break;
            case 15:
                hasPayload = false;
                break;
            default:
                break;
        }
        if (origin == null) {
            hasPayload = false;
        }
        writer.writeBits(3, hasPayload ? 1 : 0);
        if (hasPayload) {
            origin.writeTo(writer);
        }
    }

    /**
     * Type 15 always writes the value, even zero; otherwise zero is sent as absent, so a real zero
     * cannot be sent.
     */
    private static void writeOptionalLong(BitWriter writer, short payloadType, long value) {
        boolean hasValue = value != 0L;
        switch (payloadType) {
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
