package javax.wireless.messaging;

/**
 * A message connection for an sms: address; it holds the address until it is closed.
 */
public class MessageConnectionImpl implements javax.microedition.io.Connection {
    private String address;

    public MessageConnectionImpl(String address) {
        this.address = address;
    }

    @Override
    public void close() {
        // Closing only drops the address, so a second close does no harm.
        address = null;
    }
}
