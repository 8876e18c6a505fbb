package unnamed;

/**
 * Byte output with flag and value settings; it can be disposed.
 */
public interface ByteSink extends Disposable {

    public void setFlag(boolean aValue);
    public void setValue(int aValue);
	public void write(byte buffer[], int length);
    public void flush();

}
