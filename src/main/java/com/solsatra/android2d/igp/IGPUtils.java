/*
 * Static helpers for opening links in a browser, stripping accents from a set of upper-case
 * letters, checking Wi-Fi and deciding whether free mode applies. They also generate a four-digit
 * code, read the bundled serial key, locate the app's external files folder, close the tracked
 * activities and read a whole stream as text. No method keeps state between calls.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.solsatra.android.LATAM.GloftUNOG.SMS;
import com.solsatra.android.wrapper.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public final class IGPUtils {
    static {
        String[] countryCodes = {"750", "702", "704", "706", "708", "710", "712", "714", "372", "716", "334", "368", "722", "724", "730", "732", "734", "736", "738", "740", "340", "744", "746", "748", "362"};
    }

    public static Bitmap identityBitmap(Bitmap bitmap) {
        return bitmap;
    }

    public static void openUrl(Activity activity, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets the browser open in its own task. If starting fails, one
        // more attempt is made with an identical new intent; a second failure is ignored, so
        // callers get no signal.
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        try {
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(browserIntent);
        } catch (Exception e) {
            browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(browserIntent);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Replaces a fixed set of upper-case code points (192 to 220, plus 376) with the plain letters
     * A, E, I, O, U or Y. Every other character, for example 193, is copied as is, so the result
     * keeps the input's length. Null and empty input come back unchanged.
     */
    public static String removeAccents(String text) {
        String input;
        if ((text == null) || ("".equals(text))) {
            input = text;
        } else {
            input = text;
            char[] source = input.toCharArray();
            char[] result = new char[source.length];
            for (int i = 0; i < result.length; i++) {
                char c = source[i];
                switch (c) {
                    case 192:
                    case 194:
                    case 196: {
                        c = 'A';
                        break;
                    }
                    case 200:
                    case 201:
                    case 202:
                    case 203: {
                        c = 'E';
                        break;
                    }
                    case 206:
                    case 207: {
                        c = 'I';
                        break;
                    }
                    case 212: {
                        c = 'O';
                        break;
                    }
                    case 217:
                    case 219:
                    case 220: {
                        c = 'U';
                        break;
                    }
                    case 376: {
                        c = 'Y';
                        break;
                    }
                }
                result[i] = c;
            }

            input = String.valueOf(result);
        }
        return input;
    }

    /**
     * True only when Wi-Fi is switched on and the Wi-Fi network info reports connected; a missing
     * ConnectivityManager or missing Wi-Fi network info counts as not connected.
     */
    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        boolean flag = false;
        if (connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            flag = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }
        return wifimanager.isWifiEnabled() && flag;
    }

    public static void doNothing() {

    }

    /**
     * Free mode needs the cache option on and the SMS module not yet initialized.
     */
    public static boolean isFreeModeAllowed() {
        return FreemiumConfig.useCache && !SMS.isInitialized();
    }

    /**
     * Builds four digits from a fresh Random. The first digit is redrawn until it is nonzero, so
     * the value always lies between 1000 and 9999, for example 4071.
     */
    public static String randomDigits() {
        Random rand = new Random();
        String s = "";
        for (int i = 0; i < 4; i++) {
            int j = rand.nextInt(10);
            // the first digit must not be zero
            for (; i == 0 && j == 0; j = rand.nextInt(10)) ;
            s = s + j;
        }

        return s;
    }

    public static String readSerialKey() {
        String serialKey = FreemiumConfig.defaultGameId;
        try{
            // The resource is looked up by name at run time; a missing resource makes
            // openRawResource throw, which lands in the catch and keeps the default id.
            int idFile = DeviceUtils.getContext().getResources().getIdentifier("serialkey","raw", DeviceUtils.getContext().getPackageName());
            InputStream inputStream = DeviceUtils.getContext().getResources().openRawResource(idFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            serialKey = br.readLine();
            inputStream.close();
            br.close();
        }catch (Exception ignore){}

        // readLine returns null for an empty file, which also falls back to the default id. Only
        // the first line is used, and it is not trimmed.
        if (serialKey == null) serialKey = FreemiumConfig.defaultGameId;
        return serialKey;
    }

    public static String getExternalDir(){
        return DeviceUtils.getContext().getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Finishes every tracked activity that is still referenced; the static references themselves
     * are left as they are.
     */
    public static void finishActivities() {
        if (IGPScreenshot.activity != null) {
            IGPScreenshot.activity.finish();
        }
        if (IGP.currentActivity != null) {
            IGP.currentActivity.finish();
        }
        if (IGPLoading.activity != null) {
            IGPLoading.activity.finish();
        }
        if (IGPDownloadFreemium.instance != null) {
            IGPDownloadFreemium.instance.finish();
        }
    }

    /**
     * Reads the whole stream as UTF-8 text in 16384-char chunks. The stream is closed in finally
     * even when reading throws, and a null stream yields an empty string.
     */
    public static String readStream(InputStream is) throws IOException {
        String response = "";
        if (is != null) {
            StringBuffer sb = new StringBuffer("");
            final String UTF8_ENCODING = "UTF-8";
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, UTF8_ENCODING));
                char[] buf = new char[16384];
                int read = 0;
                while ((read = reader.read(buf)) != -1) {
                    sb.append(new String(buf, 0, read));
                }
            } finally {
                is.close();
            }
            response = sb.toString();
        }
        return response;
    }
}
