package javax.microedition.graphics;

import javax.microedition.midlet.MidletActivity;

/**
 * Process-wide singleton that holds the widget being shown and the activity used to post UI work.
 */
public final class DisplayManager {
    MidletActivity midlet;

    static Widget current = null;

    public static boolean paused = false;

    /**
     * Each call rebinds the shared instance to the given activity, so the latest caller's activity
     * wins.
     */
    public static DisplayManager getInstance(MidletActivity activity) {
        if (instance == null) instance = new DisplayManager();
        instance.midlet = activity;
        return instance;
    }

    public static Widget getCurrent() {
        return current;
    }
    /**
     * A null widget leaves the current one in place, but the options menu is still closed if one
     * was showing.
     */
    public void setCurrent(Widget d) {
        // the previous running display
        Widget previousCurrent = current;
        
        if (d != null)
        {
            // set new current
            current = d;

            // this means that we change display
            midlet.runOnUiThread(new SetCurrentTask(this));
        }
        
        // remove options menu if we previously where in another state
        if (previousCurrent != null) {
            midlet.closeOptionsMenu();
        }
    }


    public static boolean active = true;

    private static DisplayManager instance = null;


    public static Runnable pendingAction = null;
}
