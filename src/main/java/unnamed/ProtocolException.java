/*
 * Application exception for protocol errors, built with or without a message.
 */
package unnamed;

public class ProtocolException extends ApplicationException
{

  public ProtocolException()
  {
    super();
  }

  public ProtocolException(String msg)
  {
    super(msg);
  }
}
