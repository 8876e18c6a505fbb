/*
 * Component with a fixed preferred width and height that paints nothing and refuses focus; it only
 * takes up space.
 */
package unnamed;

public class SizedArea extends Component
{
  private int height = 0;
  private int width  = 0;

  public SizedArea(int width, int height)
  {
    // Zero is allowed; only negative sizes throw IllegalArgumentException.
    if (height < 0 || width < 0)
    {
      throw new IllegalArgumentException("Width and Heght must not be negative!");
    }

    this.width = width;
    this.height = height;
  }

  public int getPreferredHeight()
  {
    return this.height;
  }

  public int getPreferredWidth()
  {
    return this.width;
  }

  public boolean setFocused(boolean focused)
  {
    return false;
  }

  public void paint(Painter g)
  {
  }
}
