/*
 * Screen that passes status, hint, header, arrow, signal and needle updates to one MainCanvas
 * created in its constructor, which also serves as its body component.
 */
package unnamed;

public class ProxyScreen extends BaseScreen
{
  private MainCanvas canvas = null;

  public ProxyScreen()
  {
    canvas = new MainCanvas();
  }

  public void setStatus(String val)
  {
    canvas.setStatus(val);
  }

  public void setHint(String val)
  {
    canvas.setHint(val);
  }

  /**
   * The needle arguments go to dispatchInput, and its result is returned unchanged.
   */
  public boolean setNeedle(int mode, int angle, int sector, boolean inverted)
  {
    return canvas.dispatchInput(mode,angle,sector,inverted);
  }

  public void setArrow(int val)
  {
    canvas.setTurnArrow(val);
  }

  public void setSignalState(boolean connected, int strength)
  {
    canvas.setSignalState(connected, strength);
  }

  public void setHeader(String str)
  {
    canvas.setHeader(str);
  }

  public Component getBody()
  {
    return canvas;
  }

  public void requestRedraw()
  {
    canvas.requestRedraw();
  }

}
