package unnamed;

// Service request data
public class ServiceRequest
{
  // Service type
  public int type;

  // Id of element within item list, -1 if not set
  public int slot = -1;

  // Optional: list item label (resp. null if not set)
  public String label = null;

  // Optional: service names (resp. null if not set)
  public String[] names = null;

  // Optional: service aliases (resp. null if not set)
  public String[] aliases = null;

  // Optional: class specific data
  public byte[] data = null;

  // Enabled: state of enabled flag
  public boolean enabled = false;

  // Format and service tags
  public String[] tags = null;

  // Constructor
  public ServiceRequest(int service_type)
  {
    // Only type is set here. slot stays -1, enabled stays false and the optional fields stay null.
    this.type = service_type;
  }

}
