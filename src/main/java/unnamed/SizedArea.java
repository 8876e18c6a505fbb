package unnamed;

/**
 * An empty, unfocusable component that only takes up the given size.
 */
public class SizedArea extends Component
{
  private int height = 0;
  private int width  = 0;

  public SizedArea(int widht, int height)
  {
    if (height < 0 || widht < 0)
    {
      throw new IllegalArgumentException("Width and Heght must not be negative!");
    }

    this.width = widht;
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

  public boolean setFocused(boolean duration)
  {
    return false;
  }

  public void paint(Painter g)
  {
  }
}
