package unnamed;

/**
 * Tone hook whose default plays nothing.
 */
public class KeyListener implements ConfigBase {
  public void play(int keyCode) {
  }
}
