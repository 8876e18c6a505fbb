/*
 * Single-line text label that draws only when marked dirty. Text that does not fit switches to a
 * fallback font and is then cut with an ellipsis. A highlight draws one inverted frame and leaves
 * the label dirty, so the next paint restores the normal colours.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class TruncatingLabel {
  
  private Font normalFont = null, activeFont = null;
  
  private String text = "";
  
  private volatile boolean dirty = true;
  
  private volatile boolean highlighted = false;
  
  private TextStyle style = null;
  
  private int width = 0, height = 0;
  
  private int[] colors = new int[2];
  
  public TruncatingLabel(TextStyle style) {
    this.style = style;
    normalFont = this.style.normalFont;
    colors[0] = ThemeColors.getMainFgColor();
    colors[1] = ThemeColors.getMainBgColor();
  }
  
  public void paint(Painter p, boolean force) {
    // force can only raise the dirty flag; false keeps its current state.
    dirty = force ? true : dirty;
    paint(p);
  }
  
  public void paint(Painter p) {
    if (!dirty)
      return;
    dirty = false;
    if (highlighted)
      p.setColor(colors[0]);
    else
      p.setColor(colors[1]);
    p.fillRect(0, 0, width, height);
    if (highlighted) {
      p.setColor(colors[1]);
      highlighted = false;
      dirty = true;
    } else {
      p.setColor(colors[0]);
    }
    activeFont = normalFont;
    String shown = text;
    // The fit checks leave two pixels of margin.
    if (activeFont.stringWidth(text) > width - 2) {
      activeFont = style.fallbackFont;
      if (activeFont.stringWidth(text) > width - 2) {
        // Text of up to four chars starts the search at index 0.
        int charIndex = Math.max(text.length() - 4, 0);
        // Drops characters until the prefix plus " ..." fits the full width or none remain; e.g. a
        // 10-character text is first tried at 6 characters.
        while (activeFont.
        		stringWidth(text.substring(0, charIndex) + " ...") > 
        		  width && charIndex > 0)
          charIndex --;
        // Only the drawn string is truncated; text keeps the whole string for the next paint.
        shown = " " + text.substring(0, charIndex) + "...";
      }
    }
    p.setFont(activeFont);
    p.drawString(shown, style.textX, style.textY, style.anchor);
    p.setColor(colors[0]);
    if (style.overlined)
      p.fillRect(0, 0, width, style.ruleWidth);
    if (style.underlined)
      p.fillRect(0, height - style.ruleWidth, width, style.ruleWidth);
  }
  
  public void setText(String text) {
    if ((text == null || !text.equals(this.text)) || this.text != text) { 
      this.text = text == null ? "" : text;
      // Null becomes the empty string, and text is capped at 63 characters.
      if (this.text.length() >= 63)
        this.text = this.text.substring(0, 63);
      dirty = true;
    }
  }
  
  public boolean isDirty() {
    return dirty;
  }
  
  public void setSize(int w, int h) {
    width = w;
    height = h;
    dirty = true;
  }
  
  /**
   * Does not mark the label dirty, so new colours appear only at the next paint that happens for
   * another reason.
   */
  public void setColors(int mainFg, int mainBg) {
    colors[0] = mainFg;
    colors[1] = mainBg;
  }
}
