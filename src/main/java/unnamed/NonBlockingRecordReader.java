/*
 * Reads CR LF terminated lines from a port on a background thread and keeps only the latest line
 * that passes the RMC header check, so read returns the newest record without blocking on the
 * port. Subclasses supply doOpen, doClose, isConnected and readByte. The reader thread and callers
 * of read share the buffer, its length and its timestamp under the buffer's monitor. Because
 * lastReadTime is compared with the timestamp, each record is returned at most once. close sets
 * the closing flag, wakes waiting readers, waits up to three seconds for the thread to stop and
 * then calls doClose.
 */
package unnamed;

import java.io.IOException;

/**
 * nonblocking line reads from ports.
 */
public abstract class NonBlockingRecordReader
extends Thread
implements RecordChannel {

    /**
     * Holds the latest accepted record, at most 128 bytes. It is written only by the reader
     * thread, and its own monitor guards it together with length and timestamp.
     */
    private byte[] buffer = new byte[128];
    private int length = -1;
    private long timestamp = -1;
    private long lastReadTime = -1;
    private volatile boolean closing = false;
    private volatile boolean running = false;

    public NonBlockingRecordReader(){}

    public boolean open(String url) {
        this.closing = false;
        boolean connected = doOpen(url);
        // A thread is started only when the port opened and no thread is running, so a reopen
        // while the thread lives reuses that thread.
        if (!this.running) {
            if (connected) {
                new Thread(this).start();
            }
        }
        return connected;
    }

    public int getOpenError() {
        return 0;
    }

    public abstract boolean doOpen(String url);

    public final int read(byte[] destination) throws IOException {
        if (!isConnected()) {
            throw new IOException("Not connected!");
        }
        long startTime = System.currentTimeMillis();
        synchronized (this.buffer) {
            // Waits in 2.5-second slices until a record newer than the last one returned arrives.
            // After more than 10 seconds in total it throws, and on close it returns 0 bytes. The
            // destination must hold at least length bytes.
            while (this.lastReadTime >= this.timestamp) {
                try {
                    this.buffer.wait(2500);
                } catch (InterruptedException e) {}
                if (System.currentTimeMillis() - startTime > 10000) {
                    throw new IOException("Timeout");
                }
                if (this.closing) {
                    return 0;
                }
            }
            System.arraycopy(this.buffer, 0, destination, 0, this.length);
            this.lastReadTime = System.currentTimeMillis();
            return this.length;
        }
    }

    public void close() {
        long startTime = System.currentTimeMillis();
        this.closing = true;
        synchronized (this.buffer) {
            this.buffer.notifyAll();
        }
        // Polls every 10 ms for the reader thread to clear running and gives up after three
        // seconds, so close still reaches doClose.
        while (this.running) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            if (System.currentTimeMillis() - startTime > 3000) {
                break;
            }
        }
        doClose();
    }

    public abstract void doClose();

    public abstract boolean isConnected();
    public abstract byte readByte() throws IOException;

    public void run() {
        try {
            this.running = true;
            byte[] incoming = new byte[128];
            while (!this.closing) {
                int dataLen = -1;

                try {
                    dataLen = 0;
                    // Collects bytes until CR LF or 128 bytes, and the CR LF itself is not stored.
                    // A CR not followed by LF is kept together with the byte after it, so CR 'A'
                    // stores both bytes. If the CR fills the last slot, the byte read after it is
                    // dropped.
                    while (dataLen < 128) {
                        byte inb = readByte();
                        if (inb == '\r') {
                            inb = readByte();
                            if (inb == '\n') {
                                break;
                            }
                            incoming[dataLen++] = '\r';
                            if (dataLen == 128) {
                                break;
                            }
                        }
                        incoming[dataLen++] = inb;
                    }

                    // Lines without the RMC header are dropped. An accepted line replaces the
                    // previous record and wakes any waiting reader.
                    if (NmeaParser.hasRmcHeader(incoming, dataLen)) {
                        synchronized (this.buffer) {
                            System.arraycopy(incoming, 0, this.buffer, 0, dataLen);
                            this.length = dataLen;
                            this.timestamp = System.currentTimeMillis();
                            this.buffer.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // A failing port is tried again after a pause, not at once.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                    }
                }
            }
            this.running = false;
        } catch (Throwable th) {
            AppConfig.defaultConfig.log(new StringBuffer().append("NonBlockingRMCRecordReader: uncaught Trowable: ").append(th).toString());
            th.printStackTrace();
        }
    }
}
