package unnamed;

/**
 * Draws text that may hold line breaks, one line below the other.
 */
public final class TextDrawer {

  /**
   * Each line of the text (split at '\n') is drawn with the given anchor, the first at y and each
   * further one a font height lower.
   */
  public static void drawWrappedText(Painter g, String text, int x, int y, int anchor) {
    // The line height comes from the font already set on g, so set the font before calling.
    int lineHeight = g.getFont().getHeight();
    int start = 0;
    int end;
    // A text with no '\n' skips the loop and is drawn in one call. A null text throws
    // NullPointerException here.
    while ((end = text.indexOf('\n', start)) != -1) {
      g.drawString(text.substring(start, end), x, y, anchor);
      y += lineHeight;
      start = end + 1;
    }
    // What follows the last '\n' is always drawn, so a trailing '\n' draws an empty line one
    // height lower.
    g.drawString(text.substring(start), x, y, anchor);
  }
}
