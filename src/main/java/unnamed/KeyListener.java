package unnamed;

/**
 * Key hook whose default does nothing when a key is pressed.
 */
public class KeyListener implements ConfigBase {
  public void onKeyPressed(int keyCode) {
  }
}
