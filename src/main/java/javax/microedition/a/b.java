package javax.microedition.a;

import java.io.IOException;

/**
 * Thrown when no connection can be made for a URL or its protocol.
 */
public class b extends IOException {
    public b(String message) {
        super(message);
    }
}
