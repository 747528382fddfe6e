/*
 * Declares the HTTP calls a MIDlet makes on top of Connection: set the method and headers, write
 * the request body, then read the response code, the body, the date and integer header fields.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An HTTP connection: openOutputStream gives the request body, openInputStream the response body.
 */
public interface HttpConnection extends Connection {
    void setRequestMethod(String method) throws IOException;

    void setRequestProperty(String key, String value) throws IOException;

    OutputStream openOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    int getResponseCode() throws IOException;

    long getDate() throws IOException;

    int getHeaderFieldInt(String name, int def) throws IOException;
}
