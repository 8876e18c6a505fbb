/*
 * Progressive data sink with a public parse-state field that starts at zero.
 */
package unnamed;

public abstract class PacketBase extends ProgressiveDataSink {

    public int parseState = 0;

    public PacketBase(short protocolVersion, short messageType, boolean interruptible) {
        super(protocolVersion, messageType, interruptible);
    }
}
