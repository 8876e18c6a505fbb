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
    // The width field is still 0 here, so only the width argument is checked.
    if (width < 0 || widht < 0)
    {
      throw new IllegalArgumentException("Width and Heght must not be negative!");
    }

    this.width = widht;
    this.height = height;
  }

  public int getHeight()
  {
    return this.height;
  }

  public int getWidth()
  {
    return this.width;
  }

  public boolean isFocusable(boolean duration)
  {
    return false;
  }

  public void paint(Painter g)
  {
  }
}
