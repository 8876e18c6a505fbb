/*
 * Fixed tables for HTTP exchanges: accepted status codes, two timeouts with their retry delays,
 * and header names and values paired by index.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

public interface HttpConstants
{

  /**
   * Built from the HttpConnection status constants; the trailing comma adds no sixth entry.
   */
  public static final int[]    statusCodes   = new int[] { HttpConnection.HTTP_OK,
      HttpConnection.HTTP_NO_CONTENT,
      HttpConnection.HTTP_NOT_FOUND,
      HttpConnection.HTTP_INTERNAL_ERROR,
      HttpConnection.HTTP_NOT_IMPLEMENTED,
                                                       };
  /**
   * Timeouts and retryDelays are parallel two-entry arrays.
   */
  public static final long[]   timeouts      = new long[] { 45000, 90000 };
  public static final long[]   retryDelays   = new long[] { 1, 1 };

  /**
   * Entry i of the names pairs with entry i of REQUEST_HEADER_VALUES, so both arrays must keep the
   * same length and order.
   */
  public static final String[] REQUEST_HEADER_NAMES = new String[] { "Accept-Language", "Content-Type", "SESSION-KEY",
      "GATS-ApplicationID", "GATS-ADPVersion" };

  public static final String[] REQUEST_HEADER_VALUES = new String[] { "de-DE", "application/vnd.tegaron.gats-adp", "RC4",
      "APPLICATION_ID", "37" };

  /**
   * Same headers as the request set without SESSION-KEY; ACK_HEADER_VALUES drops the matching
   * value.
   */
  public static final String[] ACK_HEADER_NAMES = new String[] { "Accept-Language", "Content-Type",
      "GATS-ApplicationID", "GATS-ADPVersion" };

  public static final String[] ACK_HEADER_VALUES = new String[] { "de-DE", "application/vnd.tegaron.gats-adp",
      "APPLICATION_ID", "37" };
}
