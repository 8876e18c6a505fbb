/*
 * Logger that discards everything, with each append returning a new empty StringBuffer.
 */
package unnamed;

/**
 * Null logging utility.
 *
 */
public final class NullLog
extends KeyListener
implements Logger {

    public final void log(Object content) {
    }

    public final StringBuffer logAppend(Object content) {
        return new StringBuffer();
    }

    public final StringBuffer logLong(long content) {
        return new StringBuffer();
    }

    public final void endLog() {
    }
}
