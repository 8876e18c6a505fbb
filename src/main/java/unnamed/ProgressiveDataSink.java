package unnamed;

/**
 * Base for the decoders of received messages; byteSource stays null until set. process() decodes
 * a part, and the ready flag tells once that the message is complete.
 */
public abstract class ProgressiveDataSink
{
  private final short      type;
  private final short      flags;
  private final boolean    retry;

  public ByteReader byteSource;  

  protected boolean ready;

  public ProgressiveDataSink(short type, short flags, boolean retry)
  {
    this.type = type;
    this.flags = flags;
    this.retry = retry;
    this.byteSource = null;
  }

  public abstract void execute();

  public abstract int process() throws ParseException;

  public boolean isInterruptible()
  {
    return retry;
  }

  public int getProgressStep() throws ParseException
  {
    return 0;
  }

  public boolean consumeCancelled()
  {
    boolean wasReady = ready;
    ready = false;
    return wasReady;
  }

  public boolean writeChunk(byte[] buffer, int offset, int length, int index)
  {
    return false;
  }

}
