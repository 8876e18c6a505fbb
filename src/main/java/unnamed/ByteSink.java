package unnamed;

/**
 * Byte output with mute and volume settings; it can be disposed.
 */
public interface ByteSink extends Disposable {

    public void setMuted(boolean aValue);
    public void setVolume(int aValue);
	public void write(byte buffer[], int length);
    public void start();

}
