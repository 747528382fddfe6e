/*
 * Static device helpers that share one stored Context, which setContext must supply before the
 * preference, location, telephony, connectivity and permission helpers run. Preferences are read
 * from a named file; the device values GENDER, AGE, INDIA_AGE and GENERATED_ID all live in the
 * file named after the package. The public flags and launch settings are plain shared state for
 * the front end and StartGame to fill.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solsatra.android.LATAM.GloftUNOG.HexEncoder;

import java.security.MessageDigest;
import java.util.UUID;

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
            // The SHA-1 digest of the UTF-8 bytes becomes 40 lower-case hex characters; any
            // failure returns "".
            return HexEncoder.encode(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    private static Location lastLocation() {
        try {
            // Only the network provider's last known fix is read, with no new request; a missing
            // service or permission throws, and that gives null.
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
        // Each getter asks for the location again, so latitude and longitude may come from
        // different fixes, and 0 is returned when there is none; getLocationStatus tells that case
        // apart from a real 0.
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

    // ---- front end (SMS wrapper, StartGame) ----

    public static int launchSetting1, launchSetting2, launchSetting3, launchSetting4, launchSetting5;
    public static boolean skipSplash;
    public static boolean useImei;
    public static int initState;
    public static boolean isRequestingPermission;
    public static boolean smsPermissionGranted;
    public static boolean phonePermissionGranted;

    public static Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Sends this launch to the given address instead of the game; true when it did so and the
     * launching activity is closing. An empty address lets the launch go on.
     */
    public static boolean handleLaunch(Activity activity, String redirectUrl) {
        // A null or empty address means no redirect.
        if (redirectUrl == null || redirectUrl.length() == 0) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
        // Finishing the launching activity keeps the back key from returning to it.
        activity.finish();
        return true;
    }

    private static SharedPreferences preferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(String key, boolean defaultValue, String name) {
        return preferences(name).getBoolean(key, defaultValue);
    }

    public static void setPreference(String key, boolean value, String name) {
        // commit writes synchronously, so the value is on disk when this returns.
        preferences(name).edit().putBoolean(key, value).commit();
    }

    /** Device id for the vendor: a name-based UUID of the Android id and the package. */
    public static String getHdidfv(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            // Without an Android id, the stored random id stands in, so the result stays stable on
            // this install.
            androidId = getGeneratedId();
        }
        // The same text always gives the same name-based UUID: an Android id "abc" with package
        // "p.q" hashes the bytes of "abcp.q" in the default charset, and another package gives a
        // different id.
        return UUID.nameUUIDFromBytes((androidId + ctx.getPackageName()).getBytes()).toString();
    }

    /** The IMEI, or "" when the phone does not give it. */
    public static String getDeviceId() {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // Both a null IMEI and an exception, such as a missing permission, become "".
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSerial() {
        // A serial reported as Build.UNKNOWN counts as none, so callers only see "" or a real
        // value.
        return Build.SERIAL == null || Build.SERIAL.equals(Build.UNKNOWN) ? "" : Build.SERIAL;
    }

    /** A random id made on first use and kept. */
    public static String getGeneratedId() {
        SharedPreferences prefs = preferences(context.getPackageName());
        String id = prefs.getString("GENERATED_ID", null);
        // The first call creates and commits the id; every later call returns the stored one.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("GENERATED_ID", id).commit();
        }
        return id;
    }

    /** Asks for a runtime permission; the answer comes back to the activity as request 60. */
    public static void requestPermission(String permission, Activity activity) {
        isRequestingPermission = true;
        activity.requestPermissions(new String[] {permission}, 60);
        // The answer to requestPermissions arrives later through the activity, so this flag
        // reflects the permission as it stood when the request was made.
        smsPermissionGranted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkPermission(String permission) {
        phonePermissionGranted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkReady() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False when no network is active or the active one is not connected.
        return info != null && info.isConnected();
    }

    public static int getGender() {
        return preferences(context.getPackageName()).getInt("GENDER", 0);
    }

    public static void saveGender(int gender) {
        preferences(context.getPackageName()).edit().putInt("GENDER", gender).commit();
    }

    /** The age given at the age gate, -1 before it was given. The flag is false at every caller. */
    public static int getStatus(boolean flag) {
        // The flag argument is not read; only the stored AGE value counts.
        return preferences(context.getPackageName()).getInt("AGE", -1);
    }

    public static void setStatus(int age, boolean flag) {
        preferences(context.getPackageName()).edit().putInt("AGE", age).commit();
    }

    public static int getIndiaStatus() {
        return preferences(context.getPackageName()).getInt("INDIA_AGE", -1);
    }

    public static void setIndiaStatus(int age) {
        preferences(context.getPackageName()).edit().putInt("INDIA_AGE", age).commit();
    }

    public static String getPrivacyUrl(String language) {
        // The language is appended as given, without URL encoding; the terms and license URLs
        // below are built the same way.
        return "https://legal.solsatra.example/privacy/?lang=" + language;
    }

    public static String getTermUrl(String language) {
        return "https://legal.solsatra.example/terms/?lang=" + language;
    }

    public static String getLicenseUrl(String language) {
        return "https://legal.solsatra.example/license/?lang=" + language;
    }
}
