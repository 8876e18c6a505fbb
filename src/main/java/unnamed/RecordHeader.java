package unnamed;

/**
 * The optional 276-bit header extension of a route message; TileMap asks it only for its length.
 */
public class RecordHeader {

    private int length;

    public RecordHeader(BitReader reader) throws ParseException {
        int start = reader.bitPosition();
        // The extension is not decoded. Skipping it leaves the reader at the following field.
        reader.skipBits(276);
        length = reader.bitPosition() - start;
    }

    public int getLength() {
        return length;
    }
}
