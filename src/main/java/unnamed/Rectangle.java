package unnamed;

/**
 * A rectangle class for GUI placement and arrangement.
 */
public final class Rectangle {
	
    /** the height member. */
	private int height;
    
    /** the width member. */
	private int width;
    
    /** the x location. */
	private int x;
    
    /** the y location. */
	private int y;

    /**
     * Creates an empty rectangle at (0, 0) with a size of 0x0.
     */
	public Rectangle() {
		this(0, 0, 0, 0);
	}

    /**
     * Creates a rectangle starting at (x, y) with a width and height of
     * (w, h).
     *
     * @param x the initial x coordinate.
     * @param y the initial y coordinate.
     * @param w the initial width.
     * @param h the initial height.
     * @exception IllegalArgumentException if either <code>w</code> or
     *  <code>h</code> is negative.
     */
	public Rectangle(int x, int y, int w, int h) {
		if ((w < 0) || (h < 0))
            throw new IllegalArgumentException();
		this.x = x;
		this.y = y;
		width = w;
		height = h;		
	}

    /**
     * Creates a new Rectangle, initialized to match the values of the
     * specified Rectangle.
     *
     * @param rect the <code>Rectangle</code> to copy.
     * @exception NullPointerException if <code>rect</code> is <code>null</code>.
     */
	public Rectangle(Rectangle rect) {
		if (rect == null) throw new NullPointerException();
		
		this.x = rect.x;
		this.y = rect.y;
		this.width = rect.width;
		this.height = rect.height;
	}

    /**
     * Determines whether or not this Rectangle is empty.
     *
     * @return <code>true</code> if this rectangle is empty, <code>false</code>
     *   otherwise.
     */
    public boolean isEmpty() {
		// A zero width or height counts as empty, even at a non-zero position.
		return ((width == 0) || (height == 0));
	}

    /**
	 * Determines whether the specified rectangle is entirely enclosed by this
	 * rectangle. That is, the bounds of the specified rectangle do not
	 * extend beyond the bounds of this rectangle.
	 *
	 * @param x the x coordinate.
	 * @param y the y coordinate.
	 * @param w the width.
	 * @param h the height.
	 * @return <code>true</code> if the specified rectangle is contained in
	 *  this rectangle; <code>false</code> otherwise.
     * @exception IllegalArgumentException if either <code>w</code> or <code>h</code>
	 *   is negative.
	 */
	public boolean contains(int x, int y, int w, int h) {
		if ((w < 0) || (h < 0))
            throw new IllegalArgumentException();
		
		// Edges are inclusive, so a rectangle sharing this rectangle's border still counts as
		// contained.
		return (this.x <= x) && (this.y <= y)
			&& ((this.x + width) >= (x + w))
			&& ((this.y + height) >= (y + h));
	}

    /**
	 * Determines whether the specified rectangle is entirely enclosed by this
	 * rectangle. That is, the bounds of the specified rectangle do not
	 * extend beyond the bounds of this rectangle.
	 *
	 * @param rect the rectangle to test.
	 * @return <code>true</code> if the specified rectangle is contained in
	 *  this rectangle; <code>false</code> otherwise.
	 * @exception NullPointerException if <code>rect</code> is <code>null</code>.
	 */
	public boolean contains(Rectangle rect) {
		if (rect == null) throw new NullPointerException();
		
		return contains(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Returns whether the specified object is equal to <code>this</code> rectangle.
	 * To be equal, the specified object must be a <code>Rectangle</code> and all
	 * members must be equal.
	 *
	 * @param obj the <code>Object</code> to test.
	 * @return <code>true</code> if the specified object is equal to <code>this</code>
	 *    Rectangle, <code>false</code> otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Rectangle) {
			Rectangle other = (Rectangle)obj;
			return (x == other.x) && (y == other.y)
				&& (width == other.width) && (height == other.height);
		} else {
			return false;
		}
	}

	/**
	 * Retrieves this rectangle's height.
	 *
	 * @return this rectangle's height.
	 */
	public final int getHeight() {
		return height;
	}
	
	/**
	 * Retrieves this rectangle's width.
	 *
	 * @return this rectangle's width.
	 */
	public final int getWidth() {
		return width;
	}
	
	/**
	 * Retrieves this rectangle's x address value.
	 *
	 * @return this rectangle's x address value.
	 */
	public final int getX(){
		return x;
	}
	
	/**
	 * Retrieves this rectangle's y address value.
	 *
	 * @return this rectangle's y address value.
	 */
	public final int getY(){
		return y;
	}

	/**
	 * Returns a hash code for this rectangle.
	 * <p>The hash code is algorithmically derived from the members of the
	 * rectangle. Different rectangles can hash to the same hash code.
	 *
	 * @return a hash code for this rectangle as an <code>int</code>.
	 */
	public int hashCode() {
		// Java applies only the low five bits of an int shift count. So hy<<32 does not shift and
		// hh<<48 shifts by 16; both are ORed into the low 32 bits.
		int hx = (((y & 0xffff0000) >> 16) ^ (x & 0xffff));
		int hy = (((x & 0xffff0000) >> 16) ^ (y & 0xffff));
		int hw = (((height & 0xffff0000) >> 16) ^ (width & 0xffff));
		int hh = (((width & 0xffff0000) >> 16) ^ (height & 0xffff));

		long hashCode = (hx | (hw << 16)) | (hy << 32) | (hh << 48);
		return (int)((hashCode & 0x00ffffff) ^ (hashCode >>> 32));
	}

    /**
	 * Sets this rectangle to the intersection of this rectangle with the
	 * rectangle represented by the specified coordinates and dimensions.
	 *
	 * @param x the x coordinate of the top-left corner of the specified rectangle
	 * @param y the y coordinate of the top-left corner of the specified rectangle
	 * @param w the width of the specified rectangle
	 * @param h the height of the specified rectangle
     * @exception IllegalArgumentException if either <code>w</code> or <code>h</code>
     *  is negative.
	 */
	public void intersect(int x, int y, int w, int h){
		if ((w < 0) || (h < 0))
            throw new IllegalArgumentException();

		// find the intersection:
		int tx = Math.max(this.x, x);
		int ty = Math.max(this.y, y);
		// The size is clamped at 0, so disjoint rectangles leave an empty rectangle at (tx, ty)
		// instead of a negative size.
		width = Math.max(Math.min(this.x + width, x + w) - tx, 0);
		height = Math.max(Math.min(this.y + height, y + h) - ty, 0);
		this.x = tx;
		this.y = ty;
	}

    /**
	 * Sets this rectangle to the intersection of this rectangle and the
	 * specified rectangle.
	 *
	 * @param rect the source rectangle to intersect with this rectangle
	 * @exception NullPointerException if <code>rect</code> is <code>null</code>.
	 */
	public void intersectWith(Rectangle rect){
		if (rect == null) throw new NullPointerException();

		// find the intersection:
		int tx = Math.max(x, rect.x);
		int ty = Math.max(y, rect.y);
		width = Math.max(Math.min(x + width, rect.x + rect.width) - tx, 0);
		height = Math.max(Math.min(y + height, rect.y + rect.height) - ty, 0);
		x = tx;
		y = ty;
	}

    /**
	 * Returns the intersection of this rectangle with the specified rectangle.
	 *
	 * @param rect the rectangle to be intersected with this rectangle.
	 * @return the largest <code>Rectangle</code> contained in both the specified
	 *    rectangle and in this rectangle, or <code>null</code> if they do not
	 *    intersect.
     * @exception NullPointerException if <code>rect</code> is <code>null</code>.
	 */
	public Rectangle intersection(Rectangle rect) {
		if (rect == null) throw new NullPointerException();

		// find the intersection:
		int tx = Math.max(x, rect.x);
		int ty = Math.max(y, rect.y);
		int tw = Math.min(x + width, rect.x + rect.width) - tx;
		int th = Math.min(y + height, rect.y + rect.height) - ty;

		// Only a negative width or height returns null. Rectangles that merely touch give a
		// zero-size result.
		if((tw < 0) || (th < 0)) return null;
		
		return new Rectangle(tx, ty, tw, th);
	}

    /**
	 * Determines whether or not this rectangle and the rectangle
	 * of the specified coordinates and dimensions intersect.
	 *
	 * @param x the x coordinate of the top-left corner of the specified rectangle.
	 * @param y the y coordinate of the top-left corner of the specified rectangle.
	 * @param w the width of the specified rectangle.
	 * @param h the height of the specified rectangle.
	 * @return <code>true</code> if the specified rectangle intersects with this
	 *   rectangle, <code>false</code> otherwise.
     * @exception IllegalArgumentException if either <code>w</code> or <code>h</code>
     *  is negative.
	 */
	public boolean intersects(int x, int y, int w, int h)  {
		if ((w < 0) || (h < 0))
            throw new IllegalArgumentException();

		// Touching edges count as intersecting because every comparison is inclusive.
		return ((this.x <= (x + w))
				&& ((this.x + width) >= x)
				&& (this.y <= (y + h))
				&& ((this.y + height) >= y));
	}

    /**
	 * Determines whether or not this rectangle and the specified rectangle
	 * intersect.
	 *
	 * @param rect the rectangle to test.
	 * @return <code>true</code> if the specified rectangle intersects with this
	 *  rectangle, <code>false</code> otherwise.
	 * @exception NullPointerException if <code>rect</code> is <code>null</code>.
	 */
	public boolean intersects(Rectangle rect) {
		if (rect == null) throw new NullPointerException();

		return intersects(rect.x, rect.y, rect.width, rect.height);
	}

    /**
     * Sets the bounds of this Rectangle to match the specified values.
     *
     * @param x the x coordinate of the top-left corner of the specified rectangle.
     * @param y the y coordinate of the top-left corner of the specified rectangle.
     * @param w the width of the specified rectangle.
     * @param h the height of the specified rectangle.
     * @exception IllegalArgumentException if either <code>w</code> or <code>h</code>
	 *  is negative.
	 */
    public void setBounds(int x, int y, int w, int h) {
        if ((w < 0) || (h < 0))
            throw new IllegalArgumentException();

        this.x = x;
        this.y = y;
        width = w;
        height = h;
    }

    /**
     * Sets the bounds of this Rectangle to match the specified values.
     *
     * @param rect the rectangle to copy the values from.
     */
    public void copyFrom(Rectangle rect) {
        // Unlike setBounds, nothing is checked here; a null rect throws NullPointerException on
        // the first access.
        this.x = rect.x;
        this.y = rect.y;
        width = rect.width;
        height = rect.height;
    }

	
	/**
	 * Returns a <code>String</code> that represents the contents of
	 * <code>this</code> rectangle, formatted as
	 * <code>R{x, y, w, h}</code>.
	 *
	 * @return the <code>String</code> representation of this rectangle.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("R{");
		sb.append(x).append(", ");
		sb.append(y).append(", ");
		sb.append(width).append(", ");
		sb.append(height).append("}");
		return sb.toString();
	}

	/**
	 * Translates <code>this</code> rectangle x units in the x direction and
	 * y units in the y direction.
	 *
	 * @param tx the translation in the x direction.
	 * @param ty the translation in the y direction.
	 */
	public void translate(int tx, int ty) {
		x += tx;
		y += ty;
	}
}
