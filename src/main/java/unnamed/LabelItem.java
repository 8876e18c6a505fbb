/*
 * Paints a one-line text label, optionally preceded by a square image slot as tall as the
 * component, and swaps foreground and background colours while focused. The preferred width is the
 * text width, plus a slot of the font height and a 2-pixel gap when image space is wanted. Text
 * that does not fit is truncated to the width left after the slot. Key codes are matched against
 * bit masks: one mask fires event 0 to listeners, and two others pass the code to the given
 * pointer listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lightweight label view
 *
 */
public class LabelItem
extends Component {

    private Font font = FontConstants.footerFont;
    private boolean hasImage = false;

    private Image image = null;
    private String label = null;

    public LabelItem(String aLabel, Image anImage, boolean hasImageSpace) {
        if (aLabel == null) {
            throw new NullPointerException("Label must not be null");
        }
        this.label = aLabel;
        this.image = anImage;
        if (this.image != null) {
            this.hasImage = true;
        }
        // Space is reserved when an image is given or when the caller asks for it, and in the
        // second case the slot is left blank.
        this.hasImage |= hasImageSpace;
    }

    public final String getLabel() {
        return this.label;
    }

    public int getPreferredHeight() {
        return this.font.getHeight();
    }

    public int getPreferredWidth() {
        int result = this.font.stringWidth(this.label);
        if (this.hasImage) {
            result += this.font.getHeight() + 2;
        }
        return result;
    }

    public void paint(Painter painter) {
        if (!isDirty() && !painter.overlapsRepaintArea(getWidth(), getHeight())) {
            return;
        }

        int backgroundColor = getBackgroundColor();
        int foregroundColor = getForegroundColor();
        if (this.focused) {
            backgroundColor = getForegroundColor();
            foregroundColor = getBackgroundColor();
        }

        painter.setColor(backgroundColor);
        painter.fillRect(0, 0, getWidth(), getHeight());

        if (this.image != null) {
            // The image is clipped to a square as wide as the item is high and centred in that
            // square.
            painter.setClip(0, 0, getHeight(), getHeight());
            painter.drawImage(this.image, getHeight() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }

        // Text starts after the slot and a 2-pixel gap, so a 16-pixel-high item places it at x 18.
        // Without reserved space it starts at 0.
        int labelX = this.hasImage ? getHeight() + 2 : 0;
        painter.setClip(labelX, 0, getWidth() - labelX, getHeight());
        painter.setColor(foregroundColor);
        painter.setFont(this.font);
        painter.drawString(FormatUtil.truncateToWidth(this.label, getWidth() - labelX, this.font),
                           labelX,
                           getHeight(),
                           Graphics.LEFT | Graphics.BOTTOM);
    }

    public void handleEvent(PointerListener listener, int aCode, int aModifiers) {
        // Each test needs every bit of its mask set, so one code can both fire the event and be
        // forwarded.
        if ((aCode & 0x801) == 0x801) {
            fireEvent(0, this);
        }
        if ((aCode & 0x201) == 0x201
            || (aCode & 0x401) == 0x401) {

            listener.onUnhandledEvent(this, aCode, aModifiers);
        }
    }
}
