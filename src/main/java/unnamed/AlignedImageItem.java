package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AlignedImageItem extends Component
{
  private Image image = null;

  private int position = 0;
  private int alignment = 0;

  public AlignedImageItem(Image im, int alignment_value) {
      // A null image is rejected here, so the size and paint methods use image without checks.
      if (im == null) throw new NullPointerException();
      image = im;
      alignment = alignment_value;
  }

  public int getPreferredHeight() {
      return image.getHeight();
  }

  public int getPreferredWidth() {
      return image.getWidth();
  }

  public void paint(Painter g) {

    // Partially dirty
    if (isDirty() || (g.overlapsRepaintArea(getWidth(), getHeight()))) {

      // Draw image at aligned position
      g.drawImage(image, position, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  // Update image position based on current size and alignment
  public void invalidateLayout() {
      switch( alignment ) {

          // Left
          case 0:
              position = 0;
              break;

          // Right
          case 1:
              position = getWidth() - image.getWidth();
              break;

          // Centered
          case 2:
              // With getWidth() 100 and an image width of 40, this gives 50 - 20 = 30.
              position = getWidth()/2 - image.getWidth()/2;
              break;

          default:
              position = 0;
              break;
      }

      // No negative positioning.
      if( position < 0 ) position = 0;
      // Negative offsets have been raised to 0 above. repaint makes the next paint call
      // redraw.
      repaint();
  }

  // Boolean runtime state
  public boolean setFocused(boolean focused) {
      // Always returns false, whatever is passed.
      return false;
  }
}
