/*
 * Shows a confirmation screen with place details, travel time and distance, offering a next
 * command and a back command. Display follows the suspend flag: execute clears the flag and makes
 * the form modal, and cleanup sets it so later command events are ignored. Next completes with
 * result 1, and back or command code 3 completes with result 2.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class RouteConfirmForm
extends AddressConfirmationManager
implements ResultCallback {

    private volatile boolean suspended = false;

    private Command nextCommand = null;
    private Command backCommand = null;
    private MessageScreen form = null;

    public RouteConfirmForm() {
        buildForm();
    }

    private void buildForm() {
        this.form = new MessageScreen();
        this.nextCommand = new Command("Weiter", Command.OK, 1);
        this.backCommand = new Command("Zur\u00fcck", Command.BACK, 2);
        FormLayout layout = this.form.getSoftKeys();
        layout.setMargins(5, 5, 5, 5);
        layout.setTitleText("Ziel best\u00E4tigen");
        // Next goes among the secondary commands and back is the primary command.
        layout.addSecondaryCommand(this.nextCommand);
        layout.addPrimaryCommand(this.backCommand);
        layout.setListener(this);
        layout.setLayoutMode(-111);
    }

    /**
     * Replaces the form text with a blank line, the place, another blank line, then the travel
     * time line and the distance line.
     */
    public void confirm(CoverageArea aPlace, int distance, int time) {
        StringBuffer buffer = new StringBuffer("\n");
        buffer.append(FormatUtil.formatPlaceDetailed(aPlace));
        buffer.append("\n\n");
        buffer.append("Reisezeit: ");
        buffer.append(FormatUtil.formatHoursMinutes(time));
        buffer.append("\n");
        buffer.append("Strecke:   ");
        buffer.append(FormatUtil.formatDistance(distance));
        this.form.setText(buffer.toString());
    }

    public void onSuspendChanged(boolean state) {
        this.suspended = state;
        if (!this.suspended) {
            DisplayManager.getInstance().setModal(this.form, true);
        }
    }

    public void execute() {
        onSuspendChanged(false);
    }

    public void cleanup() {
        onSuspendChanged(true);
    }

    public void onCommandEvent(Component aComponent, int aCommand, Object aValue) {
        // Events that arrive while suspended are dropped, so a form hidden by cleanup yields no
        // result.
        if (this.suspended) {
            return;
        }
        if (aComponent == this.form) {
            if (aValue == this.nextCommand) {
                complete(1, null);
            } else if ((aValue == this.backCommand) || (aCommand == 3)) {
                complete(2, null);
            }
            return;
        }
    }
}
