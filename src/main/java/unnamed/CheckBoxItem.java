/*
 * Draws a check box by hand in a fixed 20-by-20 area, centred in whatever size the component is
 * given. Callers set and read its checked flag.
 */
package unnamed;

/**
 * Checkbox realized by hand-rendering.
 *
 */
public class CheckBoxItem
extends Component {
    /** Whether the checkbox is selected. */
    private boolean checked = false;

    public int getPreferredHeight() {
        return 20;
    }

    public int getPreferredWidth() {
        return 20;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public void paint(Painter painter) {
        // Skips drawing when nothing changed and the item lies outside the area being repainted.
        if (!isDirty() && !painter.overlapsRepaintArea(getWidth(), getHeight())) {
            return;
        }

        painter.setColor(getBackgroundColor());
        painter.fillRect(0, 0, getWidth(), getHeight());

        // Centres the 20x20 drawing, so a 30-wide item gets offsetX (30-20)>>1 = 5. The
        // translation is undone at the end so later painting is not shifted.
        int offsetX = (getWidth() - getPreferredWidth()) >> 1;
        int offsetY = (getHeight() - getPreferredHeight()) >> 1;
        painter.translate(offsetX, offsetY);
        painter.setColor(getForegroundColor());
        // outline
        painter.drawRect(4, 4, 12, 12);
        if (this.checked) {
            // Three filled triangles form the tick, which reaches past the 12x12 outline to x 20
            // and y 2.
            painter.fillTriangle(0, 7, 5, 7, 9, 17);
            painter.fillTriangle(5, 7, 9, 12, 9, 17);
            painter.fillTriangle(9, 12, 9, 17, 20, 2);
        }
        painter.translate(-offsetX, -offsetY);
    }

    public final void setChecked(boolean aBool) {
        this.checked = aBool;
    }
}
