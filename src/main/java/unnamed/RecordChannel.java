/*
 * Port that is opened from a URL, read into a caller's buffer and closed, with an error code for a
 * failed open.
 */
package unnamed;

import java.io.IOException;

public interface RecordChannel {
    public boolean open(String url);
    public int read(byte[] buffer) throws IOException;
    public void close();
    public int getOpenError();
}
