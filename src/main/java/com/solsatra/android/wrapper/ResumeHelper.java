package com.solsatra.android.wrapper;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Keeps the wrapper and game screens full screen: the system bars are hidden again whenever an
 * activity is shown or touched (immersive mode exists from API 19).
 */
public final class ResumeHelper {
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void attach(Activity activity) {
        onActivityResume(activity);
    }

    public static void onActivityResume(Activity activity) {
        // Nothing happens below API 19 or without a window.
        if (Build.VERSION.SDK_INT >= 19 && activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE);
        }
    }

    public static void notifyTouch(Activity activity) {
        // A touch reapplies the same flags as a resume.
        onActivityResume(activity);
    }
}
