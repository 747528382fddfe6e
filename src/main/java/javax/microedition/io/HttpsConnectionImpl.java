package javax.microedition.io;

import java.io.IOException;

/**
 * An https:// connection; the TLS part is HttpURLConnection's own.
 */
public class HttpsConnectionImpl extends HttpConnectionImpl {
    /**
     * URL.openConnection already returns an HTTPS connection for the https scheme, so the parent
     * code serves as is.
     */
    public HttpsConnectionImpl(String url, int mode) throws IOException {
        super(url, mode);
    }
}
