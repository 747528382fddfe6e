package javax.microedition.graphics;

public final class Marker
{
    public int code;

    public Marker()
    {
    }

    /**
     * A Marker equals only itself.
     */
    @Override
    public final boolean equals(Object obj)
    {
        return this == obj;
    }
}
