package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Dialog showing a text with up to two commands and an optional progress bar.
 */
public class DialogManager extends MessageDisplayManager implements ResultCallback {

        /** The dialog's form. */
        private NavigationScreen            form                  = null;

        /** Progress bar.*/
        private GaugeWidget           progressBar           = null;

        /** Formlayout for handling commands. */
        private FormLayout         commandPanel          = null;

        /** First command of the dialog. */
        private Command            firstCommand          = null;

        /** Second command of the dialog. */
        private Command            secondCommand         = null;

        /** The text to display on the form. */
        private ScrollableText            textField             = null;

        /** True while the dialog is shown and accepts a command. */
        private volatile boolean   showing               = false;

        /**
         * Creates a dialog without a progress bar.
         */
        public DialogManager () {
                this(false);
        }

        /**
         * Creates a new dialog.
         *
         * @param withProgressBar if true, displays a progress bar.
         */
        public DialogManager (boolean withProgressBar) {
                form = new NavigationScreen();

                // create command panel first, then fill up form

                commandPanel = form.getSoftKeys();
                commandPanel.setMargins(5, 5, 5, 5);
                // Together with the padding this sets the command panel's placement on the form.
                commandPanel.setLayoutMode(-111);

                // intercept command events using our own interface
                commandPanel.setListener(this);

                form.setShowFocus(false);

                // Computed before the gauge is added so its height can be subtracted from the text
                // area.
                int availableHeight = form.computeContentHeight(true, true);

                int textIndent = 1;
                if (withProgressBar) {
                        progressBar = new GaugeWidget();
                        form.addItem(progressBar);
                        availableHeight -= progressBar.getPreferredHeight();
                        // With a progress bar the text gets no indent; otherwise an indent of 1.
                        textIndent = 0;
                }

                // add the scrollable text area to the form's component section

                textField = new ScrollableText(FontSet.textFont, availableHeight - 5, textIndent);
                form.addItem(textField);
        }

        /**
         * Sets the command panel's title.
         *
         * @param label The text to display in the form's title section.
         */
        public void setTitle (String label) {
                commandPanel.setTitleText(label);
                DisplayManager.getInstance().repaint();
        }

        /**
         * Updates the display's text field.
         *
         * A null text is shown as an empty text.
         */
        public void setText(String text) {
                textField.setText((text == null) ? "" : text);
                form.invalidateListLayout();
                form.refresh();
                DisplayManager.getInstance().repaint();
        }

        /**
         * Replaces the dialog's commands with new ones for the given labels.
         *
         * @param first label of the first command, or null
         * @param second label of the second command, or null
         */
        public void setCommands (String first, String second) {
                // At least one label is required; a dialog without commands could never be closed.
                if (first == null && second == null)
                        throw new NullPointerException();

                // discard the old commands

                if (firstCommand != null)
                        commandPanel.removeSecondaryCommand(firstCommand);

                if (secondCommand != null)
                        commandPanel.removePrimaryCommand(secondCommand);

                // instantiate new commands and add them

                if (first != null) {
                        // The first command uses type CANCEL and the second OK; completion codes
                        // come from identity, not from these types.
                        firstCommand = new Command(first, Command.CANCEL, 0);
                } else
                        firstCommand = null;

                if (second != null) {
                        secondCommand = new Command(second, Command.OK, 0);
                } else
                        secondCommand = null;

                if (firstCommand != null)
                        commandPanel.addSecondaryCommand(firstCommand);

                if (secondCommand != null)
                        commandPanel.addPrimaryCommand(secondCommand);

                DisplayManager.getInstance().repaint();
        }

        /**
         * Shows the form and starts the progress indicator when not suspended,
         * otherwise stops the progress indicator.
         */
        public void onSuspendChanged (boolean isSuspended) {
                // Only while showing are command events accepted, so a suspended dialog ignores
                // clicks.
                showing = ! isSuspended;
                if (showing) {
                        DisplayManager.getInstance().setModal(form, true);
                        if (progressBar != null)
                                progressBar.startAnimation();
                } else {
                        if (progressBar != null)
                                progressBar.stopAnimation();
                }
        }

        /** {@inheritDoc} */
        public void execute () {
                onSuspendChanged(false);
        }

        /**
         * Suspends the dialog.
         */
        public void cleanup () {
                onSuspendChanged(true);
        }

        /** {@inheritDoc} */
        public String toString () {
                StringBuffer buffer = new StringBuffer("DialogManager: [");
                buffer.append(commandPanel.getTitle()).append("]");
                return buffer.toString();
        }

        /** {@inheritDoc} */
        public void onCommandEvent(Component container, int id, Object item) {
                // events of type 3 are ignored
                if (! showing || id == 3)
                        return;

                // Cleared before completing so a second click cannot complete the dialog twice.
                showing = false;
                // handle command clicks
                if (item == firstCommand) {
                        // The first command completes with 1, the second with 2; any other item is
                        // dropped but still ends showing.
                        complete(1, null);
                } else if (item == secondCommand) {
                        complete(2, null);
                }
        }
}
