/*
 * Stand-in for the Nokia UI device API (com.nokia.mid.ui.DeviceControl), which no
 * registry serves. It has the one member the program calls and shows the light level
 * it is given on standard output instead of driving a display's backlight.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
        // Any num and level are accepted and only printed; Nokia's DeviceControl throws
        // IllegalArgumentException for a light it does not support or a level outside 0 to 100.
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }
}
