package unnamed;

import javax.microedition.lcdui.Command;

/**
 * "Info \u00fcber": the program name and version. Any command goes to the listener set on the
 * soft keys.
 */
public class AboutScreen extends MessageScreen {

    public AboutScreen() {
        super();
        FormLayout layout = getSoftKeys();
        // Equal margins of 5 on every side around the text.
        layout.setMargins(5, 5, 5, 5);
        layout.setTitleText("Info \u00fcber");
        layout.addPrimaryCommand(new Command("Zur\u00fcck", Command.BACK, 1));
        layout.setLayoutMode(-111);
        // The leading newlines set the name apart from the title.
        setText("\nNaviGate\n\nVersion 1.2.41");
    }
}
