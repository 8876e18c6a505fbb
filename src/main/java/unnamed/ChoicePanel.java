package unnamed;

/**
 * Screen whose body is a selectable component.
 */
public class ChoicePanel extends BaseScreen {

        /** The component shown as the screen's body. */
        private Component        body          = null;

        /**
         * Returns the selected component as the screen's body.
         */
        public Component getBody () {
                return body;
        }

        /**
         * Selects the specified component, which will be displayed as the screen's main information
         * area.
         *
         * @param component the body component to make visible
         */
        public void setBody (Component component) {
                body = component;

                // Compares against getBody so a subclass returning another body skips the reset.
                if (body == getBody()) {
                        leftMenuOpen = false;
                        rightMenuOpen = false;

                        if (body == null)
                                bodyFocused = false;
                        else
                                bodyFocused = body.setFocused(true);

                        painted = false;
                        invalidate();
                }
        }
}
