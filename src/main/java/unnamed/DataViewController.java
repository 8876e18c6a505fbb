package unnamed;

public class DataViewController extends DefaultScreen implements ControlListener, Disposable {
	
	private NavEngine info;
	private ByteSink view;
	private byte[] buffer;
	private int bufferLength;


	public DataViewController() throws SceneException {
		super();
		view = new VoicePromptPlayer(this);
		
		buffer = new byte[10];
	}
	
	public void onStart() {
		view.setVolume(SettingsStore.getInstance().getSecondaryVolume());
		view.start();
		SettingsStore.getInstance().addObserver(this);
		ExecutionFramework.getInstance().addTask(this);
	}
	
	public final void onActive(boolean active) {
		view.setMuted(active);
	}
	
	/**
	 * NavEngine updates carry data; any other source is treated as a SettingsStore through the
	 * failed cast.
	 */
	public void handle(Observable parent, Object value) {
		
		// changes to navigation subsystem
		
		try {
			
			info = (NavEngine) parent;
			if ((info.getFlags() & 0x40) != 0) {
				// Reads into the 10-byte buffer and writes only as many bytes as readInto returns.
				bufferLength = info.readInto(buffer);
				view.write(buffer, bufferLength);
			}
			
		} catch (ClassCastException cce) {
			
			view.setVolume(((SettingsStore) parent).getSecondaryVolume());

		}
	}
	
	public void dispose() {
		view.dispose();
	}

}
