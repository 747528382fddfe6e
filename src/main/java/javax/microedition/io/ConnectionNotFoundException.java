package javax.microedition.io;

import java.io.IOException;

/**
 * Thrown when no connection can be made for a URL or its protocol.
 */
public class ConnectionNotFoundException extends IOException {
    /**
     * An IOException, so callers that catch IOException also catch this.
     */
    public ConnectionNotFoundException(String message) {
        super(message);
    }
}
