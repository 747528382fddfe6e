/*
 * Implements HttpConnection by handing each call straight to a java.net.HttpURLConnection opened
 * for the URL in the constructor. Input is always enabled, and output only when the mode has bit 2
 * set. close disconnects the underlying connection.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An http:// connection over HttpURLConnection; mode 3 is read and write.
 */
public class HttpConnectionImpl implements HttpConnection {
    private final HttpURLConnection connection;

    public HttpConnectionImpl(String url, int mode) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoInput(true);
        // Mode 3 (read and write) has bit 2 set and mode 1 does not, so on a read-only connection
        // openOutputStream fails inside HttpURLConnection.
        connection.setDoOutput((mode & 2) != 0);
    }

    @Override
    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public long getDate() {
        return connection.getDate();
    }

    @Override
    public int getHeaderFieldInt(String name, int def) {
        return connection.getHeaderFieldInt(name, def);
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
