package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Display;

/**
 * Starts the MIDlet activity (packageName.gameName) from the launcher activity, for result 274,
 * passing on the launcher's extras (IS_DEMO, IS_FULL, pn_data_bundle); a MIDlet already running comes
 * to the front instead.
 */
public final class GameLauncher {
    public static int targetWidth;
    public static int targetHeight;
    public static String gameName;
    public static boolean ready;

    private static Activity launcher;
    private static String packageName;

    public GameLauncher(Activity activity, float tolerance, String[] keys, String[] values, String gamePackage) {
        launcher = activity;
        packageName = gamePackage;
    }

    public static void launch(PackageManager packageManager, Display display) {
        // Runs once per ready: the flag is cleared before starting, so repeat calls do nothing
        // until ready is set again.
        if (!ready || launcher == null) {
            return;
        }
        ready = false;
        Intent intent = new Intent();
        // gameName must be set before launch. The class is packageName.gameName.
        intent.setClassName(packageName, packageName + "." + gameName);
        if (launcher.getIntent().getExtras() != null) {
            intent.putExtras(launcher.getIntent().getExtras());
        }
        if (javax.microedition.midlet.MidletActivity.current != null) {
            // The MIDlet runs already (the launcher came back in front of it, as after the promotion
            // screens): that one comes to the front, still answering the first request.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            launcher.startActivity(intent);
            return;
        }
        // 274 is the request code the launcher's onActivityResult gets when the game returns.
        launcher.startActivityForResult(intent, 274);
    }
}
