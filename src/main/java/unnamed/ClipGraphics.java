/*
 * Draws into an off-screen image, adding its own origin to every coordinate instead of translating
 * the Graphics. Clipping has two levels: viewport, bounded by the image size and set through
 * setClip(Rectangle, boolean), and clipRegion, which is narrowed inside it. While clipRegion is
 * empty, each draw call returns without touching the Graphics. Repaint areas are collected in a
 * RectangleSet at the current origin. paintTo copies the whole buffer to a target Graphics, and
 * reset restores the full-image clip, zero origin and empty repaint set.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ClipGraphics implements Painter {

	/**
	 * Full image bounds; the viewport is always intersected with this.
	 */
	private Rectangle initialClip = new Rectangle();
	private Rectangle clipRegion = new Rectangle();
	private Graphics graphics = null;
	private Image buffer = null;
	private Rectangle viewport = new Rectangle();
	/**
	 * Scratch rectangle shared by addRepaintArea and overlapsRepaintArea.
	 */
	private Rectangle tempRect = new Rectangle();
	private RectangleSet repaintAreas = null;
	private volatile boolean clipEmpty = false;
	/**
	 * Accumulated translation; it only grows or shrinks through translate and returns to zero in
	 * reset.
	 */
	private int originX = 0;
	private int originY = 0;

	public ClipGraphics(int width, int height) {
		buffer = Image.createImage(width, height);
		graphics = buffer.getGraphics();
		repaintAreas = new RectangleSet(width, height);

		initialClip.setBounds(0, 0, width, height);

		reset();
	}

	public void addRepaintArea(int aWidth, int aHeight) {
		// The area starts at the current origin and takes the given size, so callers translate
		// first.
		tempRect.setBounds(originX, originY, aWidth, aHeight);
		repaintAreas.add(tempRect);
	}

	public void clipTo(int x, int y, int aWidth, int aHeight) {
		// Intersects with the existing clip region, so clipping only ever narrows it; setClip(int,int,int,int)
		// starts again from the viewport.
		clipRegion.intersect(x + originX, y + originY, aWidth, aHeight);
		// clipRect also intersects with the Graphics' existing clip, matching the narrowing of
		// clipRegion.
		graphics.clipRect(clipRegion.getX(), clipRegion.getY(), clipRegion.getWidth(), clipRegion.getHeight());
		clipEmpty = clipRegion.isEmpty();
	}

	public void drawImage(Image aImage, int x, int y, int anchor) {
		if(clipEmpty)
			return;
		graphics.drawImage(aImage, x + originX, y + originY, anchor);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		if(clipEmpty)
			return;
		graphics.drawLine(x1 + originX, y1 + originY, x2 + originX, y2 + originY);
	}

	public void drawRect(int x, int y, int aWidth, int aHeight) {
		if(clipEmpty)
			return;
		graphics.drawRect(x + originX, y + originY, aWidth, aHeight);
	}

	public void drawString(String aContent, int x, int y, int anchor)	{
		// A null string is drawn as the text "null"; this happens before the empty-clip check.
		final String string = (aContent == null ? "null" : aContent);

		if(clipEmpty)
			return;
		Font font = graphics.getFont();
		final int xOffset;
		final int yOffset;
    // The anchor is turned into offsets so that the real draw always uses LEFT|TOP. Example:
    // RIGHT|TOP at x=100, width 40, originX 10 draws at x=70. An anchor with no horizontal bit, or
    // with two, throws.
    switch (anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) {
        case Graphics.LEFT:   xOffset = 0;                                break;
        case Graphics.RIGHT:  xOffset = 0 - (font.stringWidth(string));   break;
        case Graphics.HCENTER:xOffset = 0 - (font.stringWidth(string)/2); break;
        default: throw new IllegalArgumentException("illegal alignment");
    }
    switch (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE | Graphics.VCENTER)) {
        case Graphics.TOP:    yOffset = 0;                              break;
        case Graphics.BOTTOM: yOffset = 0 - font.getHeight();           break;
        case Graphics.BASELINE: yOffset = 0 - font.getBaselinePosition(); break;
        case Graphics.VCENTER:  yOffset = 0 - (font.getHeight() / 2);   break;
        default: throw new IllegalArgumentException("illegal alignment");
    }
		graphics.drawString(string, x + xOffset + originX, y + yOffset + originY, Graphics.LEFT | Graphics.TOP);
	}

	public void fillArc(int x, int y, int aWidth, int aHeight, int aFromAngle, int aToAngle) {
		if(clipEmpty)
			return;
		graphics.fillArc(x + originX, y + originY, aWidth, aHeight, aFromAngle, aToAngle);
	}

	public void fillRect(int x, int y, int aWidth, int aHeight) {
		if(clipEmpty)
			return;
		graphics.fillRect(x + originX, y + originY, aWidth, aHeight);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		if(clipEmpty)
			return;
		graphics.fillTriangle(x1 + originX, y1 + originY, x2 + originX, y2 + originY, x3 + originX, y3 + originY);
	}

	public Font getFont() {
		return graphics.getFont();
	}

	/**
	 * Returns a copy of the viewport, not the narrower clipRegion.
	 */
	public Rectangle getClip() {
		return new Rectangle(viewport);
	}

	public boolean overlapsRepaintArea(int aWidth, int aHeight) {
		tempRect.setBounds(originX, originY, aWidth, aHeight);
		return repaintAreas.intersects(tempRect);
	}

	public void paintTo(Graphics aGraphics) {
		aGraphics.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	public void reset() {
		clipRegion.copyFrom(initialClip);
		viewport.copyFrom(initialClip);
		clipEmpty = clipRegion.isEmpty();
		originX = 0;
		originY = 0;
		repaintAreas.reset();

		// Undoes any translation left on the Graphics, since offsets are applied by hand.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, viewport.getWidth(), viewport.getHeight());
	}

	public void setClip(int x, int y, int aWidth, int aHeight) {
		// Starting again from the viewport lets this call widen the clip back up to the viewport,
		// unlike clipTo.
		clipRegion.copyFrom(viewport);
		clipRegion.intersect(x + originX, y + originY, aWidth, aHeight);
		clipEmpty = clipRegion.isEmpty();

		graphics.setClip(clipRegion.getX(), clipRegion.getY(), clipRegion.getWidth(), clipRegion.getHeight());
	}

	public void setColor(int aColour) {
		graphics.setColor(aColour);
	}

	public void setFont(Font aFont) {
		graphics.setFont(aFont);
	}

	public void setClip(Rectangle aShape, boolean absolute) {
		// An absolute rectangle is taken as is; a relative one is shifted by the current origin
		// first. Either way it is cut to the image bounds.
		viewport.copyFrom(aShape);
		if(absolute)
		{
			viewport.intersectWith(initialClip);
		}
		else
		{
			viewport.translate(originX, originY);
			viewport.intersectWith(initialClip);
		}
		// clipRegion is not reset here, so any earlier narrowing stays in effect inside the new
		// viewport.
		clipRegion.intersectWith(viewport);
		clipEmpty = clipRegion.isEmpty();
		graphics.setClip(clipRegion.getX(), clipRegion.getY(), clipRegion.getWidth(), clipRegion.getHeight());
	}

	public synchronized void translate(int x, int y) {
		// Offsets add up: translate(5, 3) twice gives an origin of (10, 6).
		originX += x;
		originY += y;
	}
}
