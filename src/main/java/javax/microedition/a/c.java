package javax.microedition.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An HTTP connection: gG opens the request body stream, gF the response body stream.
 */
public interface c extends a {
    void setRequestMethod(String method) throws IOException;

    void setRequestProperty(String key, String value) throws IOException;

    OutputStream gG() throws IOException;

    InputStream gF() throws IOException;

    int getResponseCode() throws IOException;

    long getDate() throws IOException;

    int getHeaderFieldInt(String name, int def) throws IOException;
}
