/*
 * Plays short tone sequences through Manager.playTone, gated by a shared enabled flag; presets
 * index a fixed table of patterns.
 */
package unnamed;

import javax.microedition.media.Manager;

public class Tones {
	
	private static final int[][] TONE_PATTERNS;
	private static volatile boolean enabled;
	
	static {
		TONE_PATTERNS = new int[][] {
			new int[] {80, 125, 80, 125, 80, 125}, // dreimal kurz
			new int[] {40, 300}, // lang
			new int[] {120, 50}
		};
		enabled = true;
	}
	
	public static final synchronized void disable() {
		enabled = false;
	}
	
	public static final synchronized void enable() {
		enabled = true;
	}
	
	/**
	 * data holds pairs of note and duration in milliseconds; volume comes from the settings, or
	 * 100 when there are none. Every exception is swallowed, including the one an unpaired last
	 * value raises.
	 */
	public static final synchronized void playPattern(int[] data) {
		
		if(!enabled)
			return;
		
		SettingsStore settings = SettingsStore.getInstance();
		byte volume;
		
		if(settings != null)
			volume = settings.getSecondaryVolume();
		else
			volume = 100;
		
		for(int pos = 1; data.length >= pos; pos += 2) {
			try {
				Manager.playTone(data[pos - 1], data[pos], volume);
				Thread.sleep(10L);
			} catch(Exception e) {
			}
		}
	}
	
	public static final synchronized void playPreset(int index) {
		playPattern(TONE_PATTERNS[index]);
	}
	
	/**
	 * Yields in a loop until enabled is set and tryPlay, holding the class lock, has played the
	 * preset.
	 */
	public static final void playBlocking(int index) {
		while(true) {
			while(enabled) {
				boolean failed = tryPlay(index);
				Thread.yield();
				if(!failed)
					return;
			}
			
			Thread.yield();
		}
	}
	
	private static final synchronized boolean tryPlay(int index) {
		if(enabled) {
			playPreset(index);
			return false;
		} else {
			return true;
		}
	}

}
