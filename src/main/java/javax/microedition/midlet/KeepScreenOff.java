package javax.microedition.midlet;

final class KeepScreenOff
    implements Runnable
{

    @Override
    public final void run()
    {
        if(MidletActivity.screenOn)
        {
            // A value of 0 under mask 128 clears only the keep-screen-on flag and leaves other
            // window flags as they are.
            activity.getWindow().setFlags(0, 128);
            MidletActivity.screenOn = false;
        }
    }

    private MidletActivity activity;

    KeepScreenOff(MidletActivity midletactivity)
    {
        activity = midletactivity;
    }
}
