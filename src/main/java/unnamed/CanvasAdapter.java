/*
 * Lets a MIDP Graphics be used wherever a Painter is expected. Each supported call is handed to
 * the matching Graphics method with the same arguments. Colour, font, clip and translation
 * therefore live in the wrapped Graphics and carry over between calls.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Painter backed by a MIDP Graphics; drawing calls pass straight through. addRepaintArea, getClip,
 * overlapsRepaintArea and setClip(Rectangle,boolean) always throw, so callers must not use them with this adapter.
 */
public class CanvasAdapter implements Painter 
{
	/**
	 * Set once by the constructor and used by every forwarding method, so it must be non-null
	 * before the first drawing call.
	 */
	private Graphics graphics=null;
	
	public void addRepaintArea(int width, int height) 
	{
		throw new RuntimeException("unsupported operation");
	}

	public CanvasAdapter(Graphics graphics) 
	{
		this.graphics=graphics;
	}
	/**
	 * clipRect intersects with the current clip, so repeated calls can only shrink the drawable
	 * area. Use setClip(int,int,int,int) to widen it again.
	 */
	public void clipTo(int x, int y, int width, int height) 
	{
		this.graphics.clipRect(x, y, width, height);
	}

	public void drawImage(Image img, int x, int y, int anchor) 
	{
		this.graphics.drawImage(img, x, y, anchor);
	}

	public void drawLine(int x1, int y1, int x2, int y2) 
	{
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int width, int height) 
	{
		this.graphics.drawRect(x, y, width, height);
	}

	public void drawString(String str, int x, int y, int anchor) 
	{
		this.graphics.drawString(str, x, y, anchor);
	}

	/**
	 * Equality and hashing are delegated to the wrapped Graphics, so hashCode matches that of the
	 * Graphics object.
	 */
	public boolean equals(Object anObject) 
	{
		return  this.graphics.equals(anObject);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) 
	{
		this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void fillRect(int x, int y, int width, int height) 
	{
		this.graphics.fillRect(x, y, width, height);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) 
	{
		this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
		
	}

	public Font getFont() 
	{
		return this.graphics.getFont();
	}

	public Rectangle getClip() 
	{
		throw new RuntimeException("unsupported operation");
	}

	public int hashCode() 
	{
		return this.graphics.hashCode();
	}

	public boolean overlapsRepaintArea(int width, int height) 
	{
		throw new RuntimeException("unsupported operation");
	}

	/**
	 * Replaces the clip outright instead of intersecting it. The rectangle is read in the
	 * coordinate system already shifted by translate.
	 */
	public void setClip(int x, int y, int width, int height) 
	{
		this.graphics.setClip(x, y, width, height);
	}

	public void setColor(int color) 
	{
		this.graphics.setColor(color);
	}

	public void setFont(Font font) 
	{
		this.graphics.setFont(font);
	}

	public void setClip(Rectangle layer, boolean absolute) 
	{
		throw new RuntimeException("unsupported operation");
	}
	
	public String toString() 
	{
		return this.graphics.toString();
	}

	

	/**
	 * Translation accumulates in Graphics. For example, two calls of translate(5, 0) move all
	 * later drawing 10 pixels right.
	 */
	public void translate(int x, int y) 
	{
		this.graphics.translate(x, y);
	}
}
