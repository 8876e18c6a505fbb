package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * lcdui test host: MicroEmulator's default device (J2SE, no window) installed into DeviceFactory
 * without a running MIDlet, so Font, Image and Canvas work, plus the RMS of {@link RmsHost}.
 * Keys go into DisplayManager as its canvas hands them on; frames are painted into an image.
 */
public final class UiHost {

    private static Image frame;

    private UiHost() {
    }

    /**
     * Synchronized and guarded, so the device is created once per JVM. Every call still registers
     * the theme with the current store and makes a new frame.
     */
    public static synchronized void install() throws Exception {
        RmsHost.install();
        if (DeviceFactory.getDevice() == null) {
            // Headless mode is set before the J2SE display and font manager below are created.
            System.setProperty("java.awt.headless", "true");
            EmulatorContext context = new EmulatorContext() {
                final DisplayComponent component = new NoUiDisplayComponent();
                final InputMethod input = new J2SEInputMethod();
                final DeviceDisplay display = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return component; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                // Resources are looked up on the test class path.
                public InputStream getResourceAsStream(String name) { return UiHost.class.getResourceAsStream(name); }
                // Every platform request is refused.
                public boolean platformRequest(String url) { return false; }
            };
            DeviceFactory.setDevice(DeviceImpl.create(context, UiHost.class.getClassLoader(),
                    DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        }
        // The program has one settings store; tests that start the store afresh drop it, so the
        // theme is registered with the current one.
        Field theme = ThemeColors.class.getDeclaredField("INSTANCE");
        theme.setAccessible(true);
        SettingsStore.getInstance().addObserver((Observer) theme.get(null));
        // Coordinates passed to paint must lie inside this 240 by 320 frame.
        frame = Image.createImage(240, 320);
    }

    /** A key pressed and released on the canvas. */
    public static void press(int keyCode) {
        // Event 1 is sent before event 2, so every key is pressed and then released.
        DisplayManager.getInstance().dispatchKey(1, keyCode);
        DisplayManager.getInstance().dispatchKey(2, keyCode);
    }

    /** Paints a frame and returns the colour at x, y. */
    public static int paint(int x, int y) {
        DisplayManager.getInstance().paintAll(frame.getGraphics());
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
