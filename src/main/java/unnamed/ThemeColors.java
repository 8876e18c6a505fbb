/*
 * Holds the current colour set as a singleton. Each change reported by SettingsStore calls handle,
 * which loads the properties file for the stored colour mode and parses seven colour keys into
 * fields that the static getters read. Loaded property sets are cached by path, so switching back
 * to a mode reuses them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ThemeColors implements Observer {
	
	private LayeredProperties resources = null;
	/**
	 * Keyed by resource path; values are the loaded LayeredProperties.
	 */
	private Hashtable resourceCache = new Hashtable(3);
	private int bgColor1;
	private int bgColor2;
	private int fgColor1;
	private int fgColor2;
	private int mainBgColor;
	private int mainFgColor;
	private int naviSecondColor;
	private static final ThemeColors INSTANCE;
	
	static {
		// Created during class init, so the settings store must already be usable then. The profile of
		// the stored colour mode is loaded at once, so the first screen is painted in its colours.
		INSTANCE = new ThemeColors();
		INSTANCE.handle(SettingsStore.getInstance(), null);
	}

	private ThemeColors() {
		SettingsStore.getInstance().addObserver(this);
	}

	public static void load(String path) throws IOException {
		if(INSTANCE.resourceCache.containsKey(path)) {
			INSTANCE.resources = (LayeredProperties)INSTANCE.resourceCache.get(path);
		} else {
			INSTANCE.resources = new LayeredProperties();
			InputStream in = INSTANCE.getClass().getResourceAsStream(path);
			try {
				INSTANCE.resources.load(in);
			} finally {
				// The stream is closed even when loading fails, and the failed set is not cached.
				in.close();
			}
			INSTANCE.resourceCache.put(path, INSTANCE.resources);
		}

		INSTANCE.bgColor1 = parseColor("deco.bg1");
		INSTANCE.bgColor2 = parseColor("deco.bg2");
		INSTANCE.fgColor1 = parseColor("deco.fg1");
		INSTANCE.fgColor2 = parseColor("deco.fg2");
		INSTANCE.mainBgColor = parseColor("main.bg");
		INSTANCE.mainFgColor = parseColor("main.fg");
		INSTANCE.naviSecondColor = parseColor("navi.2nd");
	}
	
	public static int getBgColor1() {
		return INSTANCE.bgColor1;
	}
	
	public static int getBgColor2() {
		return INSTANCE.bgColor2;
	}

	public static int getFgColor1() {
		return INSTANCE.fgColor1;
	}

	public static int getFgColor2() {
		return INSTANCE.fgColor2;
	}
	
	public static int getMainBgColor() {
		return INSTANCE.mainBgColor;
	}
	
	public static int getMainFgColor() {
		return INSTANCE.mainFgColor;
	}
	
	public static int getNaviSecondColor() {
		return INSTANCE.naviSecondColor;
	}
	
	/**
	 * Values are hex without a prefix, so "ff8000" gives 0xFF8000. A missing property set or key
	 * throws NullPointerException, so every profile must define all seven keys.
	 */
	private static int parseColor(String key) {
		if(INSTANCE.resources == null) {
			throw new NullPointerException();
		}

		String value = INSTANCE.resources.getProperty(key);
		if(value == null) {
			throw new NullPointerException();
		}

		return Integer.parseInt(value, 16);
	}
	
	public void handle(Observable observable, Object data) {
		if(observable instanceof SettingsStore) {
			byte index;
			try {
				index = ((SettingsStore)observable).getPrimaryColorMode();
				// The colour mode indexes the profile path table; a read failure becomes an Error,
				// which stops class initialisation when it happens there.
				load(ProfilePaths.profilePaths[index]);
			} catch(IOException ex) {
				throw new Error(this.getClass().getName());
			}
			// Repaints the whole display so the new colours appear at once.
			DisplayManager.getInstance().repaint();
		}
		
	}

}
