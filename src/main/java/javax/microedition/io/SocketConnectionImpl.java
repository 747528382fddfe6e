package javax.microedition.io;

import java.io.IOException;
import java.net.Socket;

/**
 * A socket://host:port connection.
 */
public class SocketConnectionImpl implements Connection {
    private final Socket socket;

    public SocketConnectionImpl(String url) throws IOException {
        String address = url.substring("socket://".length());
        // lastIndexOf splits at the final colon, so for host:5000 the host is host and the port is
        // 5000.
        int colon = address.lastIndexOf(':');
        socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
