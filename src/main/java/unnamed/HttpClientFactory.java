package unnamed;

public final class HttpClientFactory
{

  private static final Class clientClass;

  /**
   * A missing client class fails class initialization with an Error.
   */
  static
  {
    try
    {
      clientClass = Class.forName("de.alvavex.jobn.http.HTTPClient_MIDP2");
    }
    catch (Exception e)
    {
      throw new Error("Exception in Initializer: " + e);
    }
  }

  /**
   * Creates a new instance of the HTTP client class, or returns null if that fails.
   */
  public static final HttpClient create()
  {
    try
    {
      return (HttpClient) clientClass.newInstance();
    }
    catch (Exception e)
    {
      AppConfig.defaultConfig.log("Error while instantiating the http client: " + e);
      return null;
    }
  }

}
