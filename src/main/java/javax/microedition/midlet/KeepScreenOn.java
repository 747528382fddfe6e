/*
 * Runnable that sets the window's keep-screen-on flag and records it in the shared
 * MidletActivity.screenOn, which KeepScreenOff checks before clearing the flag again.
 */
package javax.microedition.midlet;

import android.view.WindowManager;

final class KeepScreenOn implements Runnable {
    private MidletActivity activity;

    KeepScreenOn(MidletActivity midletactivity) {
        activity = midletactivity;
    }

    @Override
    public final void run() {
        if (!MidletActivity.screenOn) {
            // The screenOn check avoids setting the flag again.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            MidletActivity.screenOn = true;
        }
    }
}
