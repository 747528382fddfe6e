package javax.microedition.io;

import java.io.IOException;

/**
 * A generic connection, as opened for a URL.
 */
public interface Connection {
    /**
     * The one operation every connection type here shares; MessageConnectionImpl implements it
     * too.
     */
    void close() throws IOException;
}
