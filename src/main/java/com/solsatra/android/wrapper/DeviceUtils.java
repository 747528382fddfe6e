package com.solsatra.android.wrapper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.solsatra.android.LATAM.GloftUNOG.HexEncoder;

import java.security.MessageDigest;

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

    // --- tracking: log output, body digest and the device's last known location ---

    public static void printLog(String msg) {
        Log.d("GLOT", msg);
    }

    public static String sha1(String text) {
        try {
            return HexEncoder.encode(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    private static Location lastLocation() {
        try {
            return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    /** 0 when a location fix is known, 1 otherwise. */
    public static int getLocationStatus() {
        return lastLocation() != null ? 0 : 1;
    }

    public static double getLatitude() {
        Location location = lastLocation();
        return location != null ? location.getLatitude() : 0;
    }

    public static double getLongitude() {
        Location location = lastLocation();
        return location != null ? location.getLongitude() : 0;
    }

    public static double getLocationAccuracy() {
        Location location = lastLocation();
        return location != null ? location.getAccuracy() : 0;
    }
}
