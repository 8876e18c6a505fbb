/*
 * Shows help topics from HelpTexts one at a time, where each entry holds a title and a text.
 * Commands step to the next topic, pick one from a list, jump back to the first, open an about
 * screen or exit the application. The form, the topic list and the about screen all report to
 * onCommandEvent, which tells them apart by component. execute resets to the first topic and makes
 * the form modal. cleanup suspends the form, and every command event is ignored after that.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class TopicMenuForm
extends HelpScreenManager
implements ResultCallback {

    private ImageList topicList = null;
    private MessageScreen form = null;
    private BaseScreen infoForm = null;

    private FormLayout menu = null;
    private int topicIndex = 0;

    /**
     * Starts suspended, so commands do nothing until execute is called.
     */
    private volatile boolean suspended = true;

    private Command nextCommand = new Command("Weiter", Command.OK, 0);
    private Command cancelCommand = new Command("Abbruch", Command.CANCEL, 1);
    private Command topicsCommand = new Command("Themenliste", Command.OK, 2);
    private Command helpCommand = new Command("Hilfe", Command.HELP, 99);
    private Command infoCommand = new Command("Info \u00FCber", Command.OK, 98);
    private Command exitCommand = new Command("Exit", Command.EXIT, 0);

    public TopicMenuForm() {
        this.form = new MessageScreen();
        this.menu = this.form.getSoftKeys();
        this.menu.setMargins(5, 5, 5, 5);
        this.menu.setListener(this);
        this.menu.addPrimaryCommand(this.cancelCommand);
        this.menu.addSecondaryCommand(this.nextCommand);
        this.menu.addSecondaryCommand(this.topicsCommand);
        this.menu.addSecondaryCommand(this.helpCommand);
        this.menu.addSecondaryCommand(this.infoCommand);
        this.menu.addSecondaryCommand(this.exitCommand);
        this.menu.setLayoutMode(-111);
    }

    public void onSuspendChanged(boolean state) {
        this.suspended = state;
        if (!this.suspended) {
            DisplayManager.getInstance().setModal(this.form, true);
        }
    }

    public void execute() {
        this.topicIndex = 0;
        refresh();
        onSuspendChanged(false);
    }

    /**
     * Title and text come from the entry at topicIndex, which must stay within the range of
     * HelpTexts.helpTexts.
     */
    private void refresh() {
        this.menu.setTitleText(HelpTexts.helpTexts[this.topicIndex][0]);
        this.form.setText(HelpTexts.helpTexts[this.topicIndex][1]);
        this.form.reset();
    }

    public void cleanup() {
        onSuspendChanged(true);
    }

    public void onCommandEvent(Component aComponent, int aCommand, Object aValue) {
        if (this.suspended) {
            return;
        }
        if (aComponent == this.form) {
            // Cancel, or command code 3, ends the help with result 1.
            if ((aValue == this.cancelCommand) || (aCommand == 3)) {
                complete(1, null);
                return;
            }
            if (aValue == this.nextCommand) {
                // Wraps to the first topic after the last, so with 5 topics index 4 goes to 0.
                this.topicIndex = (this.topicIndex + 1) % HelpTexts.helpTexts.length;
                refresh();
                DisplayManager.getInstance().repaint();
                return;
            }
            if (aValue == this.topicsCommand) {
                // The list is built on first use and reused afterward, with the current topic
                // preselected each time.
                if (this.topicList == null) {
                    buildTopicList();
                }
                this.topicList.setSelectedIndex(this.topicIndex);
                DisplayManager.getInstance().setModal(this.topicList, true);
                return;
            }
            if (aValue == this.helpCommand) {
                this.topicIndex = 0;
                refresh();
                DisplayManager.getInstance().repaint();
                return;
            }
            if (aValue == this.infoCommand) {
                if (this.infoForm == null) {
                    // The about screen is built on first use and its soft keys report here. Any
                    // event from it returns to the help form.
                    this.infoForm = new AboutScreen();
                    this.infoForm.getSoftKeys().setListener(this);
                }
                DisplayManager.getInstance().setModal(this.infoForm, true);
                return;
            }
            if (aValue == this.exitCommand) {
                ExecutionFramework.getInstance().exit();
                return;
            }
        } else if (aComponent == this.topicList) {
            if ((aValue == this.cancelCommand) || (aCommand == 3)) {
                complete(1, null);
            } else if (aCommand == 2) {
                this.topicIndex = this.topicList.getSelectedIndex();
                refresh();
                DisplayManager.getInstance().setModal(this.form, true);
            }
        } else if (aComponent == this.infoForm) {
            DisplayManager.getInstance().setModal(this.form, true);
        }
    }

    private void buildTopicList() {
        String[] myTitles = new String[HelpTexts.helpTexts.length];
        for (int i = 0; i < HelpTexts.helpTexts.length; i++) {
            myTitles[i] = HelpTexts.helpTexts[i][0];
        }
        // Entries are the titles in HelpTexts order, so a list index equals a topic index.
        this.topicList = new ImageList(myTitles, null);
        FormLayout layout = this.topicList.getSoftKeys();
        // The list shares cancelCommand with the form, so cancelling from the list also completes
        // with result 1.
        layout.addPrimaryCommand(this.cancelCommand);
        layout.setTitleText("Themenauswahl");
        layout.setLayoutMode(-111);
        layout.setSplitMode(true);
        layout.setListener(this);
    }
}
