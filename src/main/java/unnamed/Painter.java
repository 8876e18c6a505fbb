package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Drawing surface used by components; coordinates are relative to the origin set by setOrigin and
 * translate.
 */
public interface Painter {

    public void setOrigin(int x, int y);

    /**
     * The last two arguments are named as corner coordinates, while drawRoundRect names them width
     * and height.
     */
    public void drawRect(int x, int y, int x2, int y2);

    public void drawImage(Image img, int x, int y, int align);

    public void drawLine(int x, int y, int x2, int y2);

    public void drawEllipse(int x, int y, int x2, int y2);

    public void drawString(String str, int x, int y, int align);

    public void fillRoundRect(int x, int y, int x2, int y2, int i, int j);

    public void fillRect(int x, int y, int x2, int y2);

    public void drawRoundRect(int x, int y, int w, int h, int arcw, int arch);

    public Font getFont();

    public Rectangle getClip();

    public boolean containsPoint(int x, int y);


    public void setClip(int x, int y, int x2, int y2);

    public void setColor(int color);

    public void setFont(Font font);

    /**
     * Narrows the current clip to the given rectangle.
     */
    public void clipTo(Rectangle newClip, boolean fullSize);

    public void translate(int x, int y);

}
