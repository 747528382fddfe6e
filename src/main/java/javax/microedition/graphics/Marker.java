package javax.microedition.graphics;

public final class Marker
{
    public int code;

    public Marker()
    {
    }

    /**
     * Always false, even for the same instance, so no Marker ever equals another or itself.
     */
    @Override
    public final boolean equals(Object obj)
    {
        return false;
    }
}
