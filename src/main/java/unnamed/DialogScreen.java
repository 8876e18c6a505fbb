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
         messageBox.setFocused(true); // force focus
      }
      else {
         super.onUnhandledEvent(item, eventType, modifiers);
      }
   }

   public void setMessage(String message) {
      messageBox.setText(message);
      // The width and height of the content area are passed.
      messageBox.setSize(getContentWidth(), getContentHeight());
   }

   public Component getBody() {
      return messageBox;
   }
}
