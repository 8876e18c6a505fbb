/*
 * Converts an array of CoverageArea objects to bytes and back. serialize writes each non-null
 * element to one BitWriter in array order. deserialize reads areas from a BitReader until
 * CoverageArea.fromStream returns null, then returns them as a new array.
 */
package unnamed;

import java.util.Vector;

/**
 * a serializer for addresses.
 */
public final class AddressSerializer
        implements Serializer, Deserializer {

    public byte[] serialize(Object obj) throws StoreException {
        if (obj == null) {
            throw new NullPointerException();
        }
        if (!(obj instanceof CoverageArea[])) {
            throw new StoreException("unable to serialize objects other than 'CoverageArea[]'");
        }
        CoverageArea[] addrs = (CoverageArea[]) obj;
        BitWriter bw = new BitWriter("AddressSerializer");
        for (int i = 0; i < addrs.length; i++) {
            // Null slots are skipped, so after a round trip the array can be shorter and holds no
            // nulls.
            if (addrs[i] != null) {
                addrs[i].writeTo(bw);
            }
        }
        return bw.toByteArray();
    }

    public Object deserialize(byte[] bytes) throws StoreException {
        if (bytes == null) {
            throw new NullPointerException();
        }
        try {
            BitReader br = new BitReader(bytes, "AddressSerializer");
            CoverageArea addr;
            Vector addrs = new Vector(11, 10);
            while ((addr = CoverageArea.fromStream(br)) != null) {
                addrs.addElement(addr);
            }
            CoverageArea[] ret = new CoverageArea[addrs.size()];
            addrs.copyInto(ret);
            return ret;
        } catch (Exception e) {
            throw new StoreException("unable to parse addresses from data:" + e.toString());
        }
    }
}
