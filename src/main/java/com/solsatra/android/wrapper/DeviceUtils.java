package com.solsatra.android.wrapper;

import android.content.Context;

/**
 * Device-wide helpers of the wrapper: the context every part reads.
 */
public final class DeviceUtils {
    public static boolean DEBUG = false;
    public static String userAgent;

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value;
    }
}
