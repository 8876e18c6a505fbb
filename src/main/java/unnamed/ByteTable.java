package unnamed;

/**
 * Default values of the nine setting bytes, by slot: route type, update interval (minutes),
 * volume, lighting, off-route request, toll, unused, sound options, colour mode.
 */
public interface ByteTable {
    /**
     * Indexed by slot: update interval 15 minutes, volume 100, the rest 0.
     */
    public static final byte[] defaults = { 0, 15, 100, 0, 0, 0, 0, 0, 0 };
}
