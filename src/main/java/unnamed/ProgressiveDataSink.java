package unnamed;

/**
 * Base for the decoders of received messages; byteSource stays null until set. process() decodes
 * a part, and the ready flag tells once that the message is complete.
 */
public abstract class ProgressiveDataSink
{
  private final short      protocolVersion;
  private final short      messageType;
  private final boolean    interruptible;

  public ByteReader byteSource;  

  protected boolean ready;

  public ProgressiveDataSink(short protocolVersion, short messageType, boolean interruptible)
  {
    this.protocolVersion = protocolVersion;
    this.messageType = messageType;
    this.interruptible = interruptible;
    this.byteSource = null;
  }

  public abstract void release();

  public abstract int process() throws ParseException;

  public boolean isInterruptible()
  {
    return interruptible;
  }

  public int continueDecoding() throws ParseException
  {
    // Sinks that do not decode in steps keep this default of 0.
    return 0;
  }

  public boolean consumeReady()
  {
    // Reading clears the flag, so each completion is reported only once. Later calls return false
    // until a subclass sets ready again.
    boolean wasReady = ready;
    ready = false;
    return wasReady;
  }

  public boolean writeChunk(byte[] buffer, int offset, int length, int index)
  {
    // By default no chunk is accepted. Subclasses that take chunks override this.
    return false;
  }

}
