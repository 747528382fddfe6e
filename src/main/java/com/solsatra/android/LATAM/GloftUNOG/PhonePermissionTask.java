package com.solsatra.android.LATAM.GloftUNOG;

import android.Manifest;

import com.solsatra.android.wrapper.DeviceUtils;

/**
 * Background runnable that requests READ_PHONE_STATE permission.
 * Result is logged but no further action is taken.
 */
final class PhonePermissionTask implements Runnable {
    @Override
    public final void run() {
        // Only checks, does not prompt; the outcome is read from the shared flag and logged.
        DeviceUtils.checkPermission(Manifest.permission.READ_PHONE_STATE);
        if (DeviceUtils.phonePermissionGranted == true) {
            Logger.debugLog("Have permission Phone");
        } else {
            Logger.debugLog(" Dont Have permission Phone");
        }
    }
}
