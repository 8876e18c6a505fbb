package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitledPanel extends Component {
   /**
    * titleHeight adds 2 pixels to the font height, which leave room for the 2-pixel separator
    * drawn under the title.
    */
   private final static Font headerFont = FontConstants.labelFont;
   
   private Rectangle listBounds = new Rectangle();
   private boolean withImages = false;
   private boolean selectFirstOnFocus = true;
   private ItemListPanel itemList = null;
   private boolean drawBorder = true;
   /** no title by default */
   private String title = null;
   /** 0 height if title is null */
   private int titleHeight = 0;
   
   public TitledPanel(String title, boolean withImages) {
      this.withImages = withImages;
      this.title = title;
      
      if (this.title != null)
         this.titleHeight = headerFont.getHeight() + 2;
      else
         this.titleHeight = 0;
      
      itemList = new ItemListPanel();
      itemList.setLocked(false);
      itemList.setWrapFocus(true);
   }
   
   /** Adds a new item to the end of the list */
   public void addItem(String label, Image image) {
      itemList.addItem(new LabelItem(label, withImages ? image : null, withImages));
   }
   
   public void removeItem(int index) {
      // Removes the item at index from the inner list.
      itemList.removeItem(index);
   }
   
   public int getSelectedIndex() {
      return itemList.getSelectedIndex();
   }
   
   public int getPreferredHeight() {
      // The 2 covers the left and top inner offset, and the extra 1 is for the bottom border.
      return itemList.getPreferredHeight() + 2 + titleHeight + 1; // interior panel + title + border
   }
   
   public int getPreferredWidth() {
      // interior panel + border; title if any
      int result = itemList.getPreferredWidth() + 2;
      if (title != null) {
         result = Math.max(
               result, headerFont.stringWidth(title) + 4 // padding
               );
      }
      
      return result;
   }
   
   /** Insert an item */
   public void insertItem(int index, String label, Image image) {
      itemList.insertItem(index, new LabelItem(label, withImages ? image : null, withImages));
   }
   
   public void paint(Painter painter) {
      // The background and title are drawn only when something is dirty, but the inner list is
      // painted on every call.
      boolean needsRepaint =(isDirty() || painter.overlapsRepaintArea(getWidth(), getHeight()));
      
      // Fill background and draw the title bar
      if (needsRepaint) {
         painter.addRepaintArea(getWidth(), getHeight());
         painter.setColor(getBackgroundColor());
         painter.fillRect(0, 0, getWidth(), getHeight());
         
         if (title != null) {
            painter.setFont(headerFont);
            painter.setColor(ThemeColors.getBgColor1());
            painter.fillRect(1, 1, getWidth()-2, titleHeight -2);
            painter.setColor(ThemeColors.getFgColor1());
            painter.drawString(FormatUtil.truncateToWidth(title, getWidth()-2, headerFont), 2, 1, 
                  Graphics.LEFT | Graphics.TOP);
            // Drawn in the foreground colour set above, this 2-pixel bar separates the title from
            // the list.
            painter.fillRect(0, titleHeight-2, getWidth(), 2); // border
         }
      }
      
      // Shifts the origin past the 1-pixel border and the title, so the inner list paints at 0,0.
      // The translate after painting must undo exactly this offset.
      painter.translate(1, 1 + titleHeight);
      itemList.setSize(getWidth()-2, getHeight() - titleHeight-2);
      
      listBounds.setBounds(0, 0, getWidth()-2, getHeight() - titleHeight-2);
      Rectangle priorClip = painter.getClip();
      painter.setClip(listBounds, false);
      itemList.paint(painter);
      
      // Restore translation and clip
      painter.translate(-1, -1-titleHeight);
      painter.setClip(priorClip, true);
      painter.setClip(0, 0, getWidth(), getHeight());
         
      if (drawBorder && needsRepaint) {
         // Draw the border
         painter.setColor(getSecondaryColor());
         painter.drawRect(0, 0, getWidth()-1, getHeight()-1);
      }
   }
   
   /** Handles user input events */
   public void handleEvent(PointerListener listener, int event, int keyCode) {
      // Event bit 0x800 with bit 1 reports a selection to the listener. Other 0x800 events are
      // dropped rather than passed to the list.
      if ((event & 0x800) != 0) {
         if ((event & 1) != 0) {
            fireEvent(getSelectedIndex(), null);
            listener.onUnhandledEvent(this, event, keyCode);
         }
      } else {
         itemList.handleEvent(listener, event, keyCode); // other events go to the inner list
      }
   }
   
   public boolean setFocused(boolean incoming) {
      focused = itemList.setFocused(incoming);
      // Selects the first item even when focus was refused, as long as incoming is true.
      if (incoming && selectFirstOnFocus) {
         // Select the first item
         itemList.selectFirstItem();
      }
      
      return focused;
   }
   
   /** Sets the list to start from the specified index */
   public void setTopIndex(int index) {
      itemList.selectFromIndex(index);
   }
   
   /** Sets whether gaining focus selects the first item */
   public void setSelectFirstOnFocus(boolean selectFirstOnFocus) {
      this.selectFirstOnFocus = selectFirstOnFocus;
   }
   
   public void setDrawBorder(boolean drawBorder) {
      this.drawBorder = drawBorder;
   }
}
