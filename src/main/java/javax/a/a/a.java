package javax.a.a;

/**
 * A message connection for an sms: address; it holds the address until it is closed.
 */
public class a implements javax.microedition.io.Connection {
    private String address;

    public a(String address) {
        this.address = address;
    }

    @Override
    public void close() {
        address = null;
    }
}
