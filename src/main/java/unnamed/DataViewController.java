/*
 * Plays voice prompt bytes pulled from the navigation engine and keeps the player volume in line
 * with the secondary volume setting. handle serves both notification sources, and onStart starts
 * the player and subscribes to settings changes.
 */
package unnamed;

public class DataViewController extends DefaultScreen implements ControlListener, Disposable {
	
	private NavEngine engine;
	private ByteSink player;
	private byte[] buffer;
	private int bufferLength;


	public DataViewController() throws SceneException {
		super();
		player = new VoicePromptPlayer(this);
		
		buffer = new byte[10];
	}
	
	public void onStart() {
		player.setVolume(SettingsStore.getInstance().getSecondaryVolume());
		player.start();
		SettingsStore.getInstance().addObserver(this);
		ExecutionFramework.getInstance().addTask(this);
	}
	
	public final void setMuted(boolean active) {
		player.setMuted(active);
	}
	
	public void handle(Observable parent, Object value) {
		
		// changes to navigation subsystem
		
		try {
			
			engine = (NavEngine) parent;
			if ((engine.getFlags() & 0x40) != 0) {
				// readInto returns how many bytes it filled, and only that many are passed to the
				// player.
				bufferLength = engine.readInto(buffer);
				player.write(buffer, bufferLength);
			}
			
		} catch (ClassCastException cce) {
			
			// A failed cast to NavEngine sends a settings notification here, where it only updates
			// the volume.
			player.setVolume(((SettingsStore) parent).getSecondaryVolume());

		}
	}
	
	public void dispose() {
		player.dispose();
	}

}
