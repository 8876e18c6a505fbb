package unnamed;

public interface HttpConstants
{

  /**
   * Status codes and the comments beside them are listed in the same order.
   */
  public static final int[]    statusCodes   = new int[] { 200, // HTTP_OK
      204, // HTTP_NO_CONTENT
      404, // HTTP_NOT_FOUND
      500, // HTTP_INTERNAL_ERROR
      501, // HTTP_NOT_IMPLEMENTED
                                                       };
  /**
   * Two entries each; timeouts are presumably milliseconds.
   */
  public static final long[]   timeouts      = new long[] { 45000, 90000 };
  public static final long[]   retryDelays   = new long[] { 1, 1 };

  /**
   * The headers differ from the plain set only by SESSION-KEY; names and values are paired by
   * index.
   */
  public static final String[] REQUEST_HEADER_NAMES = new String[] { "Accept-Language", "Content-Type", "SESSION-KEY",
      "GATS-ApplicationID", "GATS-ADPVersion" };

  public static final String[] REQUEST_HEADER_VALUES = new String[] { "de-DE", "application/vnd.tegaron.gats-adp", "RC4",
      "APPLICATION_ID", "37" };

  public static final String[] ACK_HEADER_NAMES = new String[] { "Accept-Language", "Content-Type",
      "GATS-ApplicationID", "GATS-ADPVersion" };

  public static final String[] ACK_HEADER_VALUES = new String[] { "de-DE", "application/vnd.tegaron.gats-adp",
      "APPLICATION_ID", "37" };
}
