/*
 * Shows rows parsed from a text string as label and value pairs, each one lineFont line high, with
 * values right-aligned and labels cut to fit beside them. setText and resetScroll rebuild the
 * parallel labels and values vectors with PipeTokenParser and recompute contentHeight. paint draws
 * only rows near the visible window, plus a scroll bar when focused and the content overflows.
 * handleEvent moves scrollOffset by one line or to either end and hands events it cannot use to
 * the handler.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Displays a scrollable list of labelled value pairs.
 */
public class TextArea extends Component {

    private static final Font lineFont = LabelTheme.labelFont;

    private String text = null;
    private Vector values = null;
    private int lineHeight = lineFont.getHeight();

    private Vector labels = null;

    /**
     * Total height of all rows in pixels; it is 1 until text is first parsed.
     */
    private volatile int contentHeight = 1;

    private int scrollOffset = 0;

    public TextArea() {
        //empty public constructor
    }

    public int getPreferredHeight() {
        return Math.max(lineHeight, contentHeight);
    }

    public int getPreferredWidth() {
        // Asks for all available width; paint lays rows out against getWidth.
        return Integer.MAX_VALUE;
    }

    public void paint(Painter gc) {
        boolean showBar = false;
        int barHeight = -1, barTop = -1;
        if (focused && contentHeight > getHeight()) {
            showBar = true;
            // Bar height is the visible share of the view: view 100 with content 400 gives 25
            // pixels; barTop scales the offset the same way, so offset 120 gives 30.
            barHeight = (getHeight() * getHeight()) / contentHeight;
            barTop = getHeight() * scrollOffset / contentHeight;
        }

        // draw the scroll bar
        if (showBar) {
            gc.setColor(getBackgroundColor());
            gc.fillRect(getWidth() - 4, 0, 3, getHeight());
            gc.setColor(getForegroundColor());
            gc.fillRect(getWidth() - 4, barTop, 3, barHeight);
        }

        // draw the results
        gc.translate(0, -scrollOffset);
        // After shifting up by scrollOffset, the clip starts at scrollOffset in content
        // coordinates, so it covers exactly the on-screen view.
        gc.setClip(0, scrollOffset, getWidth(), getHeight());
        gc.setColor(getForegroundColor());
        gc.setFont(lineFont);
        // One row above the view and two below it are included, clamped to the list: line height
        // 20, offset 50 and view height 100 give rows 1 through 8 when at least nine rows exist.
        int firstLine = Math.max((scrollOffset / lineFont.getHeight()) - 1, 0);
        int lastLine = Math.min(((scrollOffset + getHeight()) / lineFont.getHeight()) + 2, labels.size());
        for (int ndx = firstLine; ndx < lastLine; ndx++) {
            int valWidth = lineFont.stringWidth((String) values.elementAt(ndx));
            // A label gets the width left after its value and an 11-pixel gap; values end 6 pixels
            // from the right edge, clear of the 3-pixel bar at width minus 4.
            gc.drawString(FormatUtil.truncateToWidth((String) labels.elementAt(ndx), getWidth() - valWidth - 11, lineFont),
                    0, ndx * lineFont.getHeight(), Graphics.LEFT | Graphics.TOP);
            gc.drawString((String) values.elementAt(ndx), getWidth() - 6, ndx * lineFont.getHeight(),
                    Graphics.RIGHT | Graphics.TOP);
        }
        // Undoes the earlier shift so the caller's later drawing is not offset.
        gc.translate(0, scrollOffset);
    }

    public void handleEvent(PointerListener handler, int action, int amount) {

        boolean changed = false;

        // Each mask must match in full, and only the first matching branch runs, in the order
        // written.
        if ((action & 0x401) == 0x401) {
            // first see if the text needs to be scrolled
            int remainingText = contentHeight - scrollOffset - getHeight();
            if (remainingText > 0) {
                // Moves down one line, or less at the end: content 250, view 100 and offset 140
                // leave 10, so the offset becomes 150 and the last row sits at the bottom.
                scrollOffset += Math.min(lineFont.getHeight(), remainingText);
                changed = true;
            } else {
                // At the bottom the event is passed to the handler instead of being consumed.
                handler.onUnhandledEvent(this, action, amount);
            }
        } else if ((action & 0x404) == 0x404) {
            // Content shorter than the view stays at the top.
            scrollOffset = Math.max(contentHeight - getHeight(), 0);
            changed = true;
        } else if ((action & 0x201) == 0x201) {
            // first see if the text needs to be scrolled
            if (scrollOffset > 0) {
                // Never goes below zero: offset 15 with line height 20 becomes 0.
                scrollOffset -= Math.min(lineFont.getHeight(), scrollOffset);
                changed = true;
            } else {
                handler.onUnhandledEvent(this, action, amount);
            }
        } else if ((action & 0x204) == 0x204) {
            scrollOffset = 0;
            changed = true;
        }

        if (changed) {
            repaint();
        }
    }

    public boolean setFocused(boolean newValue) {
        if (!focused && newValue) {
            // Gaining focus always starts from the top; losing focus keeps the offset.
            scrollOffset = 0;
        }
        return super.setFocused(newValue);
    }

    public void setText(String newText) {
        // Null becomes an empty string, so the parser always receives a string.
        text = newText != null ? newText : "";
        scrollOffset = 0;
        rebuildLines();
    }

    public void resetScroll() {
        scrollOffset = 0;
        // Also parses the current text again and recomputes contentHeight.
        rebuildLines();
    }

    private void rebuildLines() {
        // The vectors are reused between rebuilds, cleared rather than replaced.
        if (labels == null) {
            labels = new Vector(10, 10);
        } else {
            labels.removeAllElements();
        }
        if (values == null) {
            values = new Vector(10, 10);
        } else {
            values.removeAllElements();
        }

        for (PipeTokenParser lr = new PipeTokenParser(text);
                lr.advance();) {
            labels.addElement(lr.getLabel());
            // Values come from getKilometers, kept in step with labels so index n in both vectors
            // forms one row.
            values.addElement(lr.getKilometers());
        }

        // Empty text gives zero height; getPreferredHeight still reports at least one line.
        contentHeight = labels.size() * lineFont.getHeight();
    }

}
