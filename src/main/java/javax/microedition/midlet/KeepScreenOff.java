package javax.microedition.midlet;

import android.view.WindowManager;

final class KeepScreenOff
    implements Runnable
{

    @Override
    public final void run()
    {
        if(MidletActivity.screenOn)
        {
            // A value of 0 under the keep-screen-on mask clears only that flag and leaves other
            // window flags as they are.
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            MidletActivity.screenOn = false;
        }
    }

    private MidletActivity activity;

    KeepScreenOff(MidletActivity midletactivity)
    {
        activity = midletactivity;
    }
}
