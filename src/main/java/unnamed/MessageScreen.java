/*
 * Screen whose body is a single focused ScrollableText showing a message. reset returns the text
 * to the top, and unhandled events from that view keep focus on it instead of being passed up.
 */
package unnamed;

public class MessageScreen extends BaseScreen {

    private ScrollableText contentView = null;

    public MessageScreen() {
        super();
        contentView = new ScrollableText(FontConstants.buttonFont, 320, 1);
        contentView.setFocused(true);
        // Marks the body as focused in the screen's state, matching the focus just given to the
        // view.
        bodyFocused = true;
    }

    public void onUnhandledEvent(Component c, int action, int amount) {
        if (c == contentView) {
            contentView.setFocused(true);
        } else {
            super.onUnhandledEvent(c, action, amount);
        }
    }

    public void reset() {
        contentView.resetScroll();
    }

    /**
     * sets the content text of the message screen
     */
    public void setText(String text) {
        contentView.setText(text);
    }

    public Component getBody() {
        return contentView;
    }

}
