package com.solsatra.android2d.igp;

import android.content.Intent;
import android.content.SharedPreferences;

import com.solsatra.android.wrapper.DeviceUtils;

import javax.microedition.midlet.MidletActivity;

public final class IGPLauncher {
    /**
     * With a welcome page, IGPLoading opens only on every third run counted in preferences while
     * MidletActivity.igpWelcomeState is -1.
     */
    public static void startLoading(int language, boolean isPortrait, boolean hasWelcomePage) {
        boolean shouldStart;
        SharedPreferences.Editor editor;
        if (hasWelcomePage) {
            // Any other MidletActivity.igpWelcomeState value means this was already decided, so nothing starts.
            if (MidletActivity.igpWelcomeState != -1) {
                return;
            }

            SharedPreferences prefs = DeviceUtils.getActivity().getPreferences(0);
            int count = prefs.getInt("NumRunGame", 0);
            // Cannot hold after the return above; shouldStart is then decided by the counter.
            if (MidletActivity.igpWelcomeState != -1) {
                shouldStart = true;
            } else {
                count++;
                editor = prefs.edit();
                editor.putInt("NumRunGame", count);
                editor.commit();
                if (count < 3) {
                    shouldStart = false;
                } else {
                    // On the third run the counter resets to 0 and MidletActivity.igpWelcomeState becomes 0, so later calls
                    // return early.
                    MidletActivity.igpWelcomeState = 0;
                    editor.putInt("NumRunGame", 0);
                    editor.commit();
                    shouldStart = true;
                }
            }
        } else {
            shouldStart = true;
        }
        // Marks MidletActivity.igpWelcomeState as decided on the other paths, so a welcome-page call only counts once.
        if (MidletActivity.igpWelcomeState == -1) {
            MidletActivity.igpWelcomeState = 1;
        }

        if (shouldStart && !IGPUtils.isFreeModeAllowed()) {
            IGPUtils.doNothing();
            if (language < 0) {
                language = 0;
            }
            Intent intent = new Intent();
            intent.setClassName(DeviceUtils.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("language", language);
            intent.putExtra("isPortrait", isPortrait);
            intent.putExtra("hasWelcomePage", hasWelcomePage);
            DeviceUtils.getContext().startActivity(intent);
        }
    }

    public static void setParameter(String lineTag) {
        IGP.setPendingTag(lineTag);
    }
}
