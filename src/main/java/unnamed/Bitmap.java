package unnamed;

import java.util.Hashtable;

/**
 * Plain data holder; all fields are public and only the request id and type are set by the constructor.
 */
public class Bitmap {
	public int requestId,requestType;
	public int statusCode;
	public byte[] data = null;
	/**
	 * Number of valid bytes in data; defaults to 0.
	 */
	public int length = 0;
	
	/** 
	 * Optional response headers; may be left null.
	 */
	public Hashtable headers = null;
	
	public Bitmap(int requestId, int requestType) {
		this.requestId = requestId;
		this.requestType = requestType;
	}
}
