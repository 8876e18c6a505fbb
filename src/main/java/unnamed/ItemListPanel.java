/*
 * Vertical list of child components that keeps one item focused and scrolls to keep it visible.
 * Each item is wrapped in an Entry that holds its position and selected flag, and entries are
 * stacked top to bottom with a 2-pixel gap. Adding, inserting or removing items recomputes
 * positions through recomputeLayout and then focuses the first item that accepts focus. paint
 * sizes the items lazily through updateItemSizes while itemsSized is false, draws only visible
 * entries shifted by the scroll offset, and adds a scrollbar when the content is taller than the
 * panel. handleEvent moves focus itself only when nothing is selected; otherwise the selected item
 * gets the event and can hand it back through onUnhandledEvent, which moves focus. The items
 * Vector is the lock for both changes to the list and painting.
 */
package unnamed;

import java.util.Vector;

public class ItemListPanel extends Component implements PointerListener {

    /**
     * Holds one item with its layout position and selected flag; width and height add 2 pixels so
     * a 1-pixel focus frame fits on each side.
     */
    private class Entry {

        public Component item;
        public boolean itemSelected;
        public int x;
        public int y;
        private final ItemListPanel owner;

        Entry(Component item) {
            super();
            this.owner = ItemListPanel.this;
            this.item = null;
            this.itemSelected = false;
            this.item = item;
            this.x = 0;
            this.y = 0;
            this.itemSelected = false;
        }

        public int height() {
            return item.getHeight() + 2;
        }

        public int width() {
            return item.getWidth() + 2;
        }
    }

    /**
     * Focused item; kept in step with selectedIndex, and both are cleared together.
     */
    private Component selected;
    private int maxItemWidth;
    /**
     * Sum of entry heights plus a 1-pixel top margin; paint compares it with the panel height to
     * decide whether a scrollbar is needed.
     */
    private int totalHeight;
    private Vector items;
    private int selectedIndex;
    /**
     * False until paint has run updateItemSizes; adding, inserting and invalidateLayout clear it.
     */
    private volatile boolean itemsSized;
    /**
     * While set, the panel does not scroll by itself when focus cannot move, and wrapFocus is kept
     * false.
     */
    private boolean locked;
    private boolean showFocus;
    private boolean wrapFocus;
    private boolean scrollable;
    private int scrollX;
    private int scrollY;

    public ItemListPanel() {
        this.selected = null;
        this.maxItemWidth = 0;
        this.totalHeight = 0;
        this.items = new Vector(10, 10);
        // -1 means no item is selected.
        this.selectedIndex = -1;
        this.itemsSized = false;
        this.locked = false;
        this.showFocus = true;
        this.wrapFocus = false;
        this.scrollable = false;
        this.scrollX = 0;
        this.scrollY = 0;
    }

    public void addItem(Component item) {
        synchronized (this.items) {
            this.items.addElement(new Entry(item));
            this.recomputeLayout();
            // Focus moves back to the first item that accepts it, not to the new item.
            this.selectFirstItem();
        }
        // Cleared so the next paint sizes the new item to the panel width.
        this.itemsSized = false;
        this.repaint();
    }

    public void removeAllItems() {
        synchronized (this.items) {
            this.items.removeAllElements();
            this.selectedIndex = -1;
            this.selected = null;
            this.recomputeLayout();
        }
    }

    public void removeItem(int index) {
        synchronized (this.items) {
            // An out-of-range index throws from Vector.removeElementAt before anything else
            // changes.
            this.items.removeElementAt(index);
            this.recomputeLayout();
            this.selectedIndex = -1;
            this.selected = null;
            this.selectFirstItem();
        }
        this.repaint();
    }

    public Component getItem(int index) {
        return ((Entry) this.items.elementAt(index)).item;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getPreferredHeight() {
        return this.totalHeight;
    }

    public int getPreferredWidth() {
        // The widest entry plus 5 pixels, or 7 when a scrollbar was shown, which matches the width
        // that updateItemSizes reserves.
        return this.maxItemWidth + (this.scrollable ? 7 : 5);
    }

    public void insertItem(int index, Component item) {
        synchronized (this.items) {
            this.items.insertElementAt(new Entry(item), index);
            this.recomputeLayout();
            this.selectFirstItem();
        }
        this.itemsSized = false;
        this.repaint();
    }

    public void onUnhandledEvent(Component item, int event, int keyCode) {
        if (this.selected == item) {
            this.moveSelection(event);
        }
    }

    public void paint(Painter g) {
        // The background and scrollbar are redrawn only when the panel is dirty or lies in the
        // repaint area, but items are painted on every call.
        boolean redraw = this.isDirty() || g.overlapsRepaintArea(this.getWidth(), this.getHeight());
        if (redraw) {
            g.addRepaintArea(this.getWidth(), this.getHeight());
            g.setColor(this.getBackgroundColor());
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            // Recomputed on each redraw and kept otherwise, so updateItemSizes below uses the
            // latest known value.
            this.scrollable = false;
            int scrollHandleHeight = -1;
            int scrollHandleY = -1;
            if (this.totalHeight > this.getHeight()) {
                this.scrollable = true;
                // The handle is sized and placed in proportion to the content; with a height of
                // 100, a totalHeight of 400 and a scrollY of 150, it is 25 pixels tall at y 37.
                scrollHandleHeight = this.getHeight() * this.getHeight() / this.totalHeight;
                scrollHandleY = this.getHeight() * this.scrollY / this.totalHeight;
            }
            if (this.scrollable) {
                g.setColor(this.getSecondaryColor());
                // The track is 3 pixels wide and sits 4 pixels in from the right edge.
                g.fillRect(this.getWidth() - 4, 0, 3, this.getHeight());
                g.setColor(this.getForegroundColor());
                g.fillRect(this.getWidth() - 4, scrollHandleY, 3, scrollHandleHeight);
            }
        }
        synchronized (this.items) {
            // Sizes are set once after layout and then skipped until itemsSized is cleared.
            if (!this.itemsSized) {
                this.updateItemSizes(this.scrollable);
            }
            for (int i = 0; i < this.items.size(); ++i) {
                Entry entry = (Entry) this.items.elementAt(i);
                if (this.isItemVisible(entry)) {
                    // The origin moves to the item's inner corner: its position minus the scroll
                    // offset, plus 1 for the frame; the translate after paint undoes it exactly.
                    g.translate(-this.scrollX + entry.x + 1, -this.scrollY + entry.y + 1);
                    // The clip is set in the item's coordinates and clamped to the panel size by
                    // setClip.
                    this.setClip(g, 0, 0, entry.width(), entry.height());
                    entry.item.paint(g);
                    g.translate(this.scrollX - entry.x - 1, this.scrollY - entry.y - 1);
                    // Unselected items get a frame in the background colour, which erases an
                    // earlier focus frame.
                    if (this.showFocus && redraw) {
                        if (entry.itemSelected) {
                            g.setColor(this.getForegroundColor());
                        } else {
                            g.setColor(this.getBackgroundColor());
                        }
                        // The frame width is capped at the panel width so a wide item's frame does
                        // not run past the right edge.
                        g.drawRect(-this.scrollX + entry.x, -this.scrollY + entry.y, Math.min(entry.width(), this.getWidth()) - 1, entry.height() - 1);
                    }
                }
            }
        }
    }

    public void handleEvent(PointerListener owner, int input, int extra) {
        // Input with bit 4096 is first sent to every item, and handling then continues below.
        if ((input & 4096) != 0) {
            this.dispatchInput(owner, input, extra);
        }
        int previousSelection = this.selectedIndex;
        boolean selectionChanged = false;
        // The panel moves focus itself only when nothing is selected and the input has bit 1 and a
        // 512 or 1024 bit.
        if (this.selectedIndex == -1 && (input & 1536) != 0 && (input & 1) != 0) {
            selectionChanged = true;
            this.moveSelection(input);
            if (this.selectedIndex == -1 && !this.locked) {
                // When no item can take focus, the panel scrolls half a page, clamped to the
                // content; with a height of 100, a totalHeight of 300 and a scrollY of 180, a
                // forward step of 50 is cut to 20, giving 200.
                int scrollStep = this.getHeight() >> 1;
                if ((input & 1024) != 0) {
                    if (this.scrollY + this.getHeight() + scrollStep > this.totalHeight) {
                        scrollStep = Math.max(this.totalHeight - this.scrollY - this.getHeight(), 0);
                    }
                    this.scrollY += scrollStep;
                } else {
                    if (this.scrollY - scrollStep < 0) {
                        // A backward step is limited to the current offset, so scrollY never goes
                        // below 0.
                        scrollStep = this.scrollY;
                    }
                    this.scrollY -= scrollStep;
                }
            }
        } else {
            if (this.selected == null) {
                this.moveSelection(input);
            } else {
                this.selected.handleEvent(this, input, extra);
            }
        }
        // In a locked panel where this focus attempt left the selection unchanged, the event is
        // passed back to the owner.
        if (selectionChanged && this.selectedIndex == previousSelection && this.locked) {
            owner.onUnhandledEvent(this, input, extra);
        }
    }

    public void selectFirstItem() {
        this.selectFromIndex(0);
    }

    /**
     * Unfocuses every item, then tries startIndex and onward, and then goes back from startIndex -
     * 1; with 5 items and a start of 3, where items 3 and 4 refuse focus, it tries 2, 1 and 0.
     */
    public void selectFromIndex(int startIndex) {
        this.resetSelection();
        this.selectedIndex = -1;
        int index;
        for (index = startIndex; index < this.getItemCount(); ++index) {
            if (this.selectItem(index)) {
                break;
            }
        }
        if (this.selectedIndex == -1) {
            for (index = startIndex - 1; index >= 0; --index) {
                if (this.selectItem(index)) {
                    break;
                }
            }
        }
        this.repaint();
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
        // Locking clears wrapFocus; unlocking does not restore it.
        this.wrapFocus &= !locked;
    }

    public void setShowFocus(boolean showFocus) {
        this.showFocus = showFocus;
    }

    public final void setWrapFocus(boolean wrapFocus) {
        // Ignored while the panel is locked.
        this.wrapFocus = wrapFocus & !this.locked;
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Clears itemsSized so the next paint resizes items, and scrolls the selected item into view.
     */
    public void invalidateLayout() {
        this.itemsSized = false;
        if (this.selectedIndex != -1) {
            Entry selectionEntry = (Entry) this.items.elementAt(this.selectedIndex);
            if (selectionEntry != null) {
                this.scrollToItem(selectionEntry);
            }
        }
        super.invalidateLayout();
    }

    /**
     * Returns true when the item at index is, or becomes, the focused one.
     */
    private boolean selectItem(int index) {
        boolean selectionChanged = false;
        Entry entry = (Entry) this.items.elementAt(index);
        // An item that is already selected returns true without calling setFocused again.
        if (this.selectedIndex == index && entry.item == this.selected) {
            return true;
        }
        // The item decides through setFocused(true) whether it accepts focus; false leaves the
        // selection as it was.
        if (entry != null && entry.item.setFocused(true)) {
            if (this.selectedIndex != -1 && this.selectedIndex != index) {
                ((Entry) this.items.elementAt(this.selectedIndex)).itemSelected = false;
            }
            // The previously focused item is unfocused only when it differs from the new one.
            if (this.selected != entry.item && this.selected != null) {
                this.selected.setFocused(false);
            }
            this.selectedIndex = index;
            this.selected = entry.item;
            entry.itemSelected = true;
            this.scrollToItem(entry);
            selectionChanged = true;
        }
        return selectionChanged;
    }

    // the loops compare i * step against end, so a backward bound is given negated
    private void moveSelection(int input) {
        int start = 0;
        int end = 0;
        int step = 0;
        // Bit 512 searches backward from the item before the selection and bit 1024 searches
        // forward; other input does nothing. Going forward from index 2 among 5 items tries 3 and
        // then 4; going backward with nothing selected starts at -2 and tries nothing.
        if ((input & 512) != 0) {
            start = this.selectedIndex - 1;
            end = 0;
            step = -1;
        } else {
            if ((input & 1024) != 0) {
                start = this.selectedIndex + 1;
                end = this.items.size() - 1;
                step = 1;
            } else {
                return;
            }
        }
        Component previousSelection = this.selected;
        boolean moved = false;
        for (int i = start; i * step <= end; i += step) {
            if (this.selectItem(i)) {
                // With no item selected before, there is no previous selection to unfocus.
                if (previousSelection != null) {
                    previousSelection.setFocused(false);
                }
                moved = true;
                break;
            }
        }
        // Wrapping goes on from the far end and stops before the current item; going backward from
        // index 1 among 5 items tries 4, 3 and 2.
        if (!moved && this.wrapFocus) {
            if ((input & 512) != 0) {
                start = this.items.size() - 1;
                end = -(this.selectedIndex + 1);
                step = -1;
            } else {
                if ((input & 1024) != 0) {
                    start = 0;
                    end = this.selectedIndex - 1;
                    step = 1;
                }
            }
            for (int i = start; i * step <= end; i += step) {
                if (this.selectItem(i)) {
                    if (previousSelection != null) {
                        previousSelection.setFocused(false);
                    }
                    break;
                }
            }
        }
        this.repaint();
    }

    private void dispatchInput(PointerListener owner, int input, int extra) {
        // Each item gets the event with this panel's owner, not the panel, as its listener.
        for (int i = 0; i < this.items.size(); ++i) {
            ((Entry) this.items.elementAt(i)).item.handleEvent(owner, input, extra);
        }
    }

    private void resetSelection() {
        for (int i = 0; i < this.items.size(); ++i) {
            Entry entry = (Entry) this.items.elementAt(i);
            entry.itemSelected = false;
            entry.item.setFocused(false);
        }
    }

    private boolean isItemVisible(Entry item) {
        // The four tests reject an entry that lies wholly below, above, right of or left of the
        // view; with a scrollY of 50 and a height of 100, an entry at y 150 fails the first, and
        // one at y 30 with a height of 20 fails the second.
        if (item.y > this.scrollY + this.getHeight() - 1) {
            return false;
        }
        if (item.y + item.height() <= this.scrollY) {
            return false;
        }
        if (item.x > this.scrollX + this.getWidth() - 1) {
            return false;
        }
        if (item.x + item.width() <= this.scrollX) {
            return false;
        }
        return true;
    }

    /**
     * Scrolls vertically by the least amount: an item above the view is aligned to the top and one
     * below it to the bottom; an item at y 90 with a height of 22 in a 100-pixel view at scrollY 0
     * gives a scrollY of 12.
     */
    private void scrollToItem(Entry item) {
        if (item.y < this.scrollY) {
            this.scrollY = item.y;
        } else if (item.y + item.height() > this.scrollY + this.getHeight()) {
            this.scrollY = item.y + item.height() - this.getHeight();
        }
        this.repaint();
    }

    private void updateItemSizes(boolean scrollable) {
        this.totalHeight = 1;
        for (int i = 0; i < this.items.size(); ++i) {
            Entry entry = (Entry) this.items.elementAt(i);
            // The height is capped at the panel height minus 3 so the item and its 2-pixel frame
            // fit; a preferred height of 150 in a 100-pixel panel gives 97.
            entry.item.setSize(this.getWidth() - (scrollable ? 7 : 5), Math.min(entry.item.getPreferredHeight(), this.getHeight() - 3));
            // Positions and the total height follow the sizes just set, as in recomputeLayout.
            entry.y = this.totalHeight;
            this.totalHeight += entry.item.getHeight() + 2;
        }
        // The selected item is scrolled into view at its new position.
        if (this.selectedIndex != -1) {
            this.scrollToItem((Entry) this.items.elementAt(this.selectedIndex));
        }
        // Set only after all items are sized, so a later paint skips this work until the flag is
        // cleared again.
        this.itemsSized = true;
    }

    private void setClip(Painter g, int x, int y, int width, int height) {
        // Clamps the origin into the panel, limits the size to the space left and adds 1; a width
        // of 120 at x 0 in a 100-pixel panel clips to 101.
        int clipX = Math.min(Math.max(x, 0), this.getWidth());
        int clipY = Math.min(Math.max(y, 0), this.getHeight());
        int clipW = Math.min(Math.max(width, 0), this.getWidth() - clipX) + 1;
        int clipH = Math.min(Math.max(height, 0), this.getHeight() - clipY) + 1;
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Uses each item's current height, not its preferred one; items 20 and 30 high get y 1 and 23,
     * with a totalHeight of 55.
     */
    private void recomputeLayout() {
        this.totalHeight = 1;
        this.maxItemWidth = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            Entry entry = (Entry) this.items.elementAt(i);
            entry.x = 0;
            entry.y = this.totalHeight;
            this.maxItemWidth = Math.max(this.maxItemWidth, entry.width());
            this.totalHeight += entry.item.getHeight() + 2;
        }
    }
}
