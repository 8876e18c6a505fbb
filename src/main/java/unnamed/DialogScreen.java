package unnamed;

/**
 * Screen that shows a single text message.
 */
public class DialogScreen extends BaseScreen {
   private TextArea messageBox = new TextArea();
   
   /** Constructs a DialogScreen. */
   public DialogScreen() {
      super();
      
      bodyFocused = true;
      // Focus is given to the message box at construction, so it starts focused.
      messageBox.setFocused(true);
   }
   
   public void onUnhandledEvent(Component item, int eventType, int modifiers) {
      if (item == messageBox) {
         DialogScreen.this.messageBox.setFocused(true); // force focus
      }
      else {
         super.onUnhandledEvent(item, eventType, modifiers);
      }
   }

   public void setMessage(String message) {
      messageBox.setText(message);
      // Note that height is passed where setSize is called with width and height.
      messageBox.setSize(getContentHeight(), getContentWidth());
   }

   public Component getBody() {
      return messageBox;
   }
}
