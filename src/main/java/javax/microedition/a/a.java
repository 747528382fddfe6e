package javax.microedition.a;

import java.io.IOException;

/**
 * A generic connection, as opened for a URL.
 */
public interface a {
    void close() throws IOException;
}
