package unnamed;

/**
 * Passes screen calls on to a MainCanvas, which is also the body shown.
 */
public class ProxyScreen extends BaseScreen
{
  private MainCanvas menu = null;

  public ProxyScreen()
  {
    menu = new MainCanvas();
  }

  public void setTitle(String val)
  {
    menu.setStatus(val);
  }

  public void setTicker(String val)
  {
    menu.setHint(val);
  }

  public boolean handleKey(int direction, int x, int y, boolean c)
  {
    return menu.dispatchInput(direction,x,y,c);
  }

  public void setCommand(int val)
  {
    menu.setTurnArrow(val);
  }

  public void setVisible(boolean val, int idx)
  {
    menu.setSignalState(val, idx);
  }

  public void setText(String str)
  {
    menu.setHeader(str);
  }

  public Component getBody()
  {
    return menu;
  }

  public void show()
  {
    menu.requestRedraw();
  }

}
