package unnamed;

/**
 * Base for outgoing requests; payload stays null until set.
 */
public abstract class Request
{
  private final short      type;
  private final short      flags;
  private final boolean    retry;

  public ByteReader payload;  


  public Request(short type, short flags, boolean retry)
  {
    this.type = type;
    this.flags = flags;
    this.retry = retry;
    this.payload = null;
  }

  public abstract void execute();

}
