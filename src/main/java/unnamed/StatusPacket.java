/*
 * Parses a status packet from a bit reader: it skips a timestamp, reads an 8-bit status and a text
 * message, then marks itself ready. release closes the reader and drops the message. getStatus
 * returns the last value read, which is zero before process runs.
 */
package unnamed;

public class StatusPacket extends ProgressiveDataSink {

    private BitReader source;
    private int status;
    private String message;

    public StatusPacket(BitReader aSource) {
        super((short)2, (short)3, false);
        this.source = aSource;
        this.byteSource = aSource.getByteSource();
    }

    public void release() {
        if (this.source != null) {
            this.source.close();
            this.source = null;
        }
        this.message = null;
    }

    public int process() throws ParseException {
        Codec.skipTimestamp(this.source);
        this.status = (int) this.source.readBits(8);
        this.message = Codec.readText(this.source);
        ready = true;
        return 0;
    }

    public int getStatus() {
        return this.status;
    }
}
