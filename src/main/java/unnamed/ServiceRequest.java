package unnamed;

// Service request data
public class ServiceRequest
{
  // Request id
  public int requestId;

  // Request type, -1 for an acknowledgement
  public int requestType = -1;

  // Optional: request url (resp. null if not set)
  public String url = null;

  // Optional: request header names (resp. null if not set)
  public String[] headerNames = null;

  // Optional: request header values (resp. null if not set)
  public String[] headerValues = null;

  // Optional: request body, sent by POST (a GET without one)
  public byte[] body = null;

  // Encrypted: state of encrypted flag
  public boolean encrypted = false;

  // Names of the response headers to collect
  public String[] responseHeaderNames = null;

  // Constructor
  public ServiceRequest(int requestId)
  {
    // Only the id is set here. requestType stays -1, encrypted stays false and the optional fields stay null.
    this.requestId = requestId;
  }

}
