package unnamed;

public abstract class PacketBase extends ProgressiveDataSink {

    public int retries = 0;

    public PacketBase(short justification, short format, boolean messageClass) {
        super(justification, format, messageClass);
    }
}
