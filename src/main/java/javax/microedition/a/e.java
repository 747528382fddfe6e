package javax.microedition.a;

import java.io.IOException;

/**
 * An https:// connection; the TLS part is HttpURLConnection's own.
 */
public class e extends d {
    public e(String url, int mode) throws IOException {
        super(url, mode);
    }
}
