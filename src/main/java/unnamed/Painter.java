package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Drawing surface used by components; coordinates are relative to the origin set by setOrigin and
 * translate.
 */
public interface Painter {

    public void addRepaintArea(int width, int height);

    public void drawRect(int x, int y, int width, int height);

    public void drawImage(Image img, int x, int y, int align);

    public void drawLine(int x, int y, int x2, int y2);

    public void clipTo(int x, int y, int width, int height);

    public void drawString(String str, int x, int y, int align);

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

    public void fillRect(int x, int y, int width, int height);

    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle);

    public Font getFont();

    public Rectangle getClip();

    public boolean overlapsRepaintArea(int width, int height);


    /**
     * Resets the clip to the viewport, then narrows it to the given rectangle.
     */
    public void setClip(int x, int y, int width, int height);

    public void setColor(int color);

    public void setFont(Font font);

    /**
     * Sets the viewport to the given rectangle and narrows the current clip to it.
     */
    public void setClip(Rectangle newClip, boolean absolute);

    public void translate(int x, int y);

}
