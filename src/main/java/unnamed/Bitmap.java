package unnamed;

import java.util.Hashtable;

/**
 * Plain data holder; all fields are public and only the size is set by the constructor.
 */
public class Bitmap {
	public int width,height;
	public int kind;
	public byte[] data = null;
	/**
	 * Start position of the bitmap's bytes within data; defaults to 0.
	 */
	public int offset = 0;
	
	/** 
	 * Optional extra attributes of the bitmap; may be left null.
	 */
	public Hashtable attributes = null;
	
	public Bitmap(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
