/*
 * Busy indicator that draws four squares across the screen and highlights one at a time.
 * startAnimation schedules a TimeoutScheduler callback, and each onTimeout moves the highlight,
 * reschedules while running and repaints. Pointer events with flag 0x1000 start the animation and
 * those with 0x2000 stop it.
 */
package unnamed;

public class GaugeWidget extends Component implements TimeoutListener {
  
  private int selected = 0;
  
  private volatile boolean running = false;
  
  private volatile int timerId = Integer.MIN_VALUE;
  
  public int getPreferredHeight() {
    return 25;
  }

  public int getPreferredWidth() {
    return DisplayManager.getInstance().getScreenWidth();
  }

  public void paint(Painter p) {
    p.setClip(0, 0, getWidth(), getHeight());
    // Four 15-pixel squares share the width with five equal gaps; e.g. width 240 gives spacing 36
    // and squares at x 36, 87, 138 and 189.
    int spacing = (getWidth() - 4 * 15) / 5;
    p.setColor(getBackgroundColor());
    p.fillRect(0, 0, getWidth(), getHeight());
    
    for (int i = 0; i < 4; i ++) {
      if (i == selected)
        p.setColor(ThemeColors.getBgColor1());
      else
        p.setColor(ThemeColors.getFgColor2());
      p.fillRect((i + 1) * spacing + i * 15, 5, 15, 15);
    }
  }

  public boolean setFocused(boolean focused) { 
    return false;
  }
  
  public void startAnimation() {
    if (running)
      return;
    running = true;
    timerId = TimeoutScheduler.schedule(650, this, "Gauge");
  }
  
  public void stopAnimation() {
    if (!running)
      return;
    running = false;
    if (timerId != Integer.MIN_VALUE)
      TimeoutScheduler.cancel(timerId);
  }
  
  public void onTimeout(int tid) {
    // Callbacks whose id is not the current timer are ignored; after that check the highlight
    // advances and pauses 1000 ms on the last square.
    if (!(timerId == tid))
      return;
    selected = (selected + 1) % 4;
    int delayMs = selected == 3 ? 1000 : 650;
    if (running)
      timerId = TimeoutScheduler.schedule(delayMs, this, "Gauge");
    else
      timerId = Integer.MIN_VALUE;
    DisplayManager.getInstance().repaint();
  }

  public void handleEvent(PointerListener source, int eventType, int data) {
    if ((eventType & 0x1000) != 0)
      startAnimation();
    else if ((eventType & 0x2000) != 0)
      stopAnimation();
  }
}
