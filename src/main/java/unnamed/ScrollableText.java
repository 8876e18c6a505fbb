package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrollable text component.
 */
public class ScrollableText extends Component {    
    /** The text alignment of this component: 0 centered, 1 left, 2 right. */
    private int alignment = 1;
    
    /** The preferred height of this component. */
    private int preferredHeight = 0;
    
    /** The font used for display. */
    private javax.microedition.lcdui.Font font = null;
    
    /** The height that the font requires for one line of text. */
    private int lineHeight = 0;
    
    /** The text lines to be displayed. */
    private String[] lines = new String[0];
    
    /** The original text before text wrapping. */
    private String text = "";
    
    /** The total height of the text. */
    private volatile int totalHeight = 0;
    
    /** The current scroll offset. */
    private int scrollOffset = 0;
    
    /**
     * Creates a new ScrollableText component that uses the specified
     * font for display.
     *
     * @param aFont the font to be used.
     * @param aPreferredHeight the preferred height of this text component.
     * @param aAlignment the alignment to be used.
     * @exception NullPointerException if <code>aFont</code> is
     *   <code>null</code>.
     * @exception IllegalArgumentException if <code>aPreferredHeight</code>
     *   is not positive or if <code>aAlignment</code> is not one of
     *   0 (centered), 1 (left) or 2 (right).
     */
    public ScrollableText(Font aFont, int aPreferredHeight, int aAlignment) {
    	super();
        if (aFont == null) {
            throw new NullPointerException("aFont must not be null");
        } else if(aPreferredHeight <= 0) {
            throw new IllegalArgumentException(
                "preferred Height must be positive.");
        } else if(aAlignment != 1 && aAlignment != 0
                && aAlignment != 2) {
            throw new IllegalArgumentException("Illegal alignment value.");
        } else {
            alignment = aAlignment;
            preferredHeight = aPreferredHeight;
            font = aFont;
            lineHeight = font.getHeight();
        }
    }
    
    /**
     * @see Component#getPreferredHeight()
     */
    public int getPreferredHeight() {
        return preferredHeight;
    }
    
    /**
     * @see Component#getPreferredWidth()
     */
    public int getPreferredWidth() {
        // Reports the widest possible width, so the component takes whatever width the layout
        // gives it.
        return Integer.MAX_VALUE;
    }
        
    /**
     * @see Component#paint(Painter)
     */
    public void paint(Painter painter) {
        if (isDirty() || painter.overlapsRepaintArea(getWidth(), getHeight())) {
            final int w = getWidth();
            final int h = getHeight();
            boolean drawScrollbar = false;
            int scrollbarHeight = -1;
            int scrollbarStartOffset = -1;
            if (focused && (totalHeight > h)) {
                drawScrollbar = true;
                // The scrollbar is drawn in proportion to the visible fraction. With h=100 and
                // totalHeight=400 the bar is 25 high; at scrollOffset=200 it starts at 50.
                scrollbarHeight = h * h / totalHeight;
                scrollbarStartOffset = h * scrollOffset / totalHeight;
            }
            
            if(drawScrollbar) {
                painter.setColor(getBackgroundColor());
                // The track is 3 pixels wide at w-4. The text clip below stops 10 pixels short of
                // the right edge, so text never covers the bar.
                painter.fillRect(w - 4, 0, 3, h);
                painter.setColor(getForegroundColor());
                painter.fillRect(w - 4, scrollbarStartOffset, 3,
                        scrollbarHeight);
            }
            
            // draw the text:
            painter.setClip(0, 0, Math.max(w - 10, 0), h);
            painter.setColor(getForegroundColor());
            painter.setFont(font);
            int pX=0; // drawing position
            int drawAlignment = 0;
            switch(alignment) {
                case 0:
                    // centered
                    pX = (w >> 1)-5;
                    drawAlignment = Graphics.TOP | Graphics.HCENTER;
                    break;
                case 1:
                    // left
                    pX = 0;
                    drawAlignment = Graphics.TOP | Graphics.LEFT;
                	break;
                case 2:
                    // right
                    pX = w - 10;
                    drawAlignment = Graphics.TOP | Graphics.RIGHT;
                    break;
                default:
                    // should never happen
                    break;
            }
            // One line above and two below the visible range are drawn so partly visible lines are
            // not cut off. With lineHeight=10, scrollOffset=35 and h=50, lines 2 to 9 are drawn.
            int startIndex = Math.max((scrollOffset / lineHeight) - 1, 0);
            int endIndex = Math.min(((scrollOffset + h) / lineHeight) + 2,
                    lines.length);
            for(int i = startIndex; i < endIndex; i++) {
                painter.drawString(lines[i], pX, i * lineHeight - scrollOffset,
                        drawAlignment);
            }
        }
    }
    
    /**
     * @see Component#handleEvent(PointerListener, int, int)
     */
    public void handleEvent(PointerListener parent, int eventID, int eventCode) {
        boolean repaint = false;
        // The mask test is true only when both bits are set in eventID.
        if((eventID & 0x401) == 1025) {
            // scroll down by one line:
            final int availScrollDistance = totalHeight - scrollOffset
                - getHeight();
            if(availScrollDistance > 0) {
                // The step is clamped so scrollOffset never goes past totalHeight minus the
                // visible height. At the bottom, the event goes to the parent instead.
                scrollOffset += Math.min(lineHeight, availScrollDistance);
                repaint = true;
            } else {
                // pass event to parent:
                parent.onUnhandledEvent(this, eventID, eventCode);
            }
        } else if((eventID & 0x404) == 1028) {
            // directly jump to end:
            scrollOffset = Math.max(totalHeight - getHeight(), 0);
            repaint = true;
        } else if((eventID & 0x201) == 513) {
            // scroll up by one line:
            if(scrollOffset > 0) {
                scrollOffset -= Math.min(lineHeight, scrollOffset);
                repaint = true;
            } else {
                // pass event to parent:
                parent.onUnhandledEvent(this, eventID, eventCode);
            }
        } else if((eventID & 0x204) == 516) {
            // directly jump to beginning:
            scrollOffset = 0;
            repaint = true;
        }
        if(repaint) {
            repaint();
        }
    }

    /**
     * Resets the top of the text field.
     */
    public void resetScroll() {
        scrollOffset = 0;
        repaint();
    }

    /**
     * @see Component#setFocused(boolean)
     */
    public boolean setFocused(boolean b) {
        if(b != focused) {
            // Gaining focus always starts again at the top of the text.
            if(b) {
                // reset scroll position:
                scrollOffset = 0;
            }
            repaint();
        }
        return super.setFocused(b);
    }
    
    
    /**
     * Sets the text to be displayed.
     *
     * @param aText the text.
     */
    public void setText(String aText) {
        // Null is stored as an empty string so wrapping never sees null.
        text = (aText == null) ? "" : aText;
        scrollOffset = 0;
        // layout this text:
        wrapLines();
        repaint();
    }
    
    /**
     * @see Component#invalidateLayout()
     */
    public void invalidateLayout() {
        scrollOffset = 0;
        wrapLines();
        repaint();
    }

    /**
     * Performs the text wrapping.
     */
    private void wrapLines() {
        // The 10-pixel margin matches the clip width in paint. With no usable width, the whole
        // text becomes one trimmed line.
        final int w = getWidth() - 10;
        if(w <= 0) {
            lines = new String[] {this.text.trim()};
        } else {
            TextWrapper wrapper = new TextWrapper(text, font, w);
            String[] wrapped = new String[wrapper.getLineCount()];
            for(int i = 0; i < wrapped.length; i++) {
                wrapped[i] = wrapper.getLine(i).trim();
            }
            lines = wrapped;
        }
        // totalHeight drives the scroll limits and the scrollbar, so it must be updated whenever
        // lines changes.
        totalHeight = lines.length * lineHeight;
    }
}
