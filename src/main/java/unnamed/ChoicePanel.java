package unnamed;

/**
 * Screen whose body is a selectable component.
 */
public class ChoicePanel extends BaseScreen {

        /** The component shown as the screen's body. */
        private Component        selected      = null;

        /**
         * Returns the selected component as the screen's body.
         */
        public Component getBody () {
                return selected;
        }

        /**
         * Selects the specified component, which will be displayed as the screen's main information
         * area.
         *
         * @param component the body component to make visible
         */
        public void setSelected (Component component) {
                selected = component;

                // Compares against getBody so a subclass returning another body skips the reset.
                if (selected == getBody()) {
                        leftMenuOpen = false;
                        rightMenuOpen = false;

                        if (selected == null)
                                bodyFocused = false;
                        else
                                bodyFocused = selected.setFocused(true);

                        painted = false;
                        invalidate();
                }
        }
}
