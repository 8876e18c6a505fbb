/*
 * Constant table of seventeen byte values shared through the interface.
 */
package unnamed;

/**
 * Fixed byte table.
 */
public interface PacketTemplate {
    /**
     * Interface fields are implicitly static and final; the array reference is fixed, but its
     * elements can still be changed.
     */
    byte[] requestReasons = new byte[]{
            0,
            1,
            2,
            -128,
            4,
            -128,
            -128,
            -128,
            -128,
            0x2,
            0x0,
            0x0,
            0x2,
            -128,
            -128,
            0x2,
            -128
    };
}
