/*
 * Text label that splits its string into lines, sizes itself from its font, and paints each line
 * truncated to its width with left, centered or right alignment; setText swaps the text and
 * invalidates the component for repainting.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MultiLineLabel extends Component {
  private final int _alignment;
  private final Font _font;
  private String[] _lines = null;
  private String _text = null;

  public MultiLineLabel(String aString, Font aFont, int anAlignment) {
    super();
    
    // Rejects null text or font, since sizing and painting dereference both.
    if ((aString == null) || (aFont == null))
      throw new NullPointerException(
          "aString or aFont must not be null");
    
    _font = aFont;
    _alignment = anAlignment;
    
    // Split aString into lines
    _text = aString;
    LineSplitter splitter = new LineSplitter(_text);
    _lines = new String[splitter.countLines()];
    
    int i = 0;
    
    // Stops at whichever ends first, the splitter or the array sized by countLines(), so the array
    // is never overrun.
    while (splitter.hasNext() && (i < _lines.length)) {
      _lines[i++] = splitter.nextLine();
    }
  }

  public int getPreferredHeight() {
    // One line height per line plus one pixel for the top offset used in paint; font height 12
    // with 3 lines gives 37.
    return _font.getHeight() * _lines.length + 1;
  }

  public int getPreferredWidth() {
    int textWidth = 0;
    
    for (int i = 0; i < _lines.length; i++) {
      textWidth = Math.max(textWidth, _font.stringWidth(_lines[i]));
    }
    
    // Widest line plus two pixels, matching the two-pixel inset used when painting.
    return textWidth + 2;
  }

  public final String getText() {
    return _text;
  }

  public void paint(Painter aGraphics) {
    // Paints only when dirty or overlapping the current repaint area; otherwise does nothing.
    if (isDirty() ||
        aGraphics.overlapsRepaintArea(getWidth(), getHeight())) {
      // Paint background
      aGraphics.setColor(getBackgroundColor());
      aGraphics.fillRect(0, 0, getWidth(), getHeight());
      aGraphics.setFont(_font);
      
      // Compute x-offset and anchor
      int x;
      int anchor;
      
      // 0 = centered, 2 = right aligned, anything else left aligned
      switch (_alignment) {
      case 0:
        anchor = Graphics.TOP | Graphics.HCENTER;
        // Centered text anchors at half the width, e.g. a width of 101 gives x = 50.
        x = getWidth() >> 1;
        break;
      case 2:
        anchor = Graphics.TOP | Graphics.RIGHT;
        x = getWidth() - 2;
        break;
      default:
        anchor = Graphics.TOP | Graphics.LEFT;
        x = 2;
        break;
      }
      
      // Paint text
      aGraphics.setColor(getForegroundColor());
      
      for (int i = 0, y = 1; i < _lines.length; i++, y += _font.getHeight()) {
        aGraphics.drawString(FormatUtil.truncateToWidth(_lines[i], getWidth() - 2, _font), x, y, anchor);
      }
    }
  }

  public boolean setFocused(boolean focused) {
    return false;
  }

  public final void setText(String aText) {
    if (aText == null)
      throw new NullPointerException("aText must not be null");
    
    // Splits into a local array first, so _text and _lines change together only after splitting
    // finishes.
    LineSplitter splitter = new LineSplitter(aText);
    String[] lines = new String[splitter.countLines()];
    
    int i = 0;
    
    while (splitter.hasNext() && (i < lines.length)) {
      lines[i++] = splitter.nextLine();
    }
    
    _text = aText;
    _lines = lines;
    invalidate();
  }
}
