/*
 * Decides whether this device appears in the supported lists held on Start. If it does not, it
 * shows a blocking dialog that exits the app.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.app.AlertDialog;
import android.os.Build;

/**
 * Utility class that verifies if the device is supported.
 */
public final class DeviceSupportChecker {
    private static String supportedModels = "";
    private static String supportedManufacturers = "";
    /**
     * Model and manufacturer lists are comma-separated and paired by position, and the loop covers
     * only the shorter list. For example, models "A, B" with manufacturers "X" check only the pair
     * A/X, so model B is never matched.
     */
    public static boolean isDeviceSupported() {
        supportedModels = Start.hepSupportedModel;
        supportedManufacturers = Start.hepSupportedManufacture;
        String[] deviceNames = supportedModels.split(",");
        String[] manufacturerNames = supportedManufacturers.split(",");

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        Logger.debugLog("------------- Build.MANUFACTURER: " + manufacturer + " -----------------");
        Logger.debugLog("------------- Build.MODEL: " + model + " -----------------");
        Logger.debugLog("------------- supportedManufactures: " + supportedManufacturers + " -----------------");
        Logger.debugLog("------------- supportedModels: " + supportedModels + " -----------------");

        int devicesCount = deviceNames.length;

        if (manufacturerNames.length < devicesCount) {
            devicesCount = manufacturerNames.length;
        }

        boolean isSupported = false;

        for (int i = 0; i < devicesCount; i++) {
            // Entries are trimmed but compared case-sensitively with Build.MODEL and
            // Build.MANUFACTURER, and both must match at the same index.
            if (deviceNames[i].trim().equals(model) && manufacturerNames[i].trim().equals(manufacturer)) {
                isSupported = true;
                break;
            }
        }

        if (!isSupported) {
            // The dialog text replaces "(DEVICE_NAMES)" with the raw model list.
            final String unsupportedMessage = Start.instance.getResources().getString(R.string.HEP_DEVICE_INVALID).replace("(DEVICE_NAMES)", supportedModels);
            AlertDialog alertdialog = new AlertDialog.Builder(Start.instance)
                    .setMessage(unsupportedMessage)
                    .setOnKeyListener(new ExitOnBackKeyListener())
                    .setCancelable(false)
                    .setOnCancelListener(new ExitOnCancelListener())
                    .setNeutralButton(Start.instance.getResources().getString(R.string.COMMAND_OK), new ExitOnClickListener()).create();
            alertdialog.show();
        }

        // The result returns at once, while the dialog stays up until the back key or OK button
        // exits the application.
        return isSupported;
    }
}
