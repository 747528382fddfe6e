package com.solsatra.android.wrapper;

import java.io.InputStream;

/**
 * Opens the game's resource files, which ship as assets; null when one is missing.
 */
public final class ResourceLoader {
    public static InputStream getResourceAsStream(String name) {
        try {
            // A missing asset or any other error gives null.
            return DeviceUtils.getContext().getAssets().open(name);
        } catch (Exception e) {
            return null;
        }
    }
}
