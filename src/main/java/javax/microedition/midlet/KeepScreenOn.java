package javax.microedition.midlet;

final class KeepScreenOn implements Runnable {
    private MidletActivity activity;

    KeepScreenOn(MidletActivity midletactivity) {
        activity = midletactivity;
    }

    @Override
    public final void run() {
        if (!MidletActivity.screenOn) {
            // 128 is the window keep-screen-on flag; the screenOn check avoids setting it again.
            activity.getWindow().setFlags(128, 128);
            MidletActivity.screenOn = true;
        }
    }
}
