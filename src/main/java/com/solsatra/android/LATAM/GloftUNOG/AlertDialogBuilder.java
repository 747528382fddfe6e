/*
 * Holds the title, message, button texts, cancel flag and listeners that NegativeClickHandler and
 * PositiveClickHandler read. It also builds an anonymous device id: getDeviceId picks an id source
 * by AppState.hdidfvUpdate, hashes it with the game name through Md5Digest and hex-encodes the
 * result with HexEncoder.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.solsatra.android.wrapper.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class AlertDialogBuilder
{
    Context context;
    String title;
    String message;
    String positiveText;
    String negativeText;
    boolean cancelable;
    DialogInterface.OnKeyListener keyListener;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    
    /**
     * Dialogs start cancelable with no key listener.
     */
    public AlertDialogBuilder(final Context context) {
        this.cancelable = true;
        this.keyListener = null;
        this.context = context;
    }
    
    // Builds an anonymous device id; version 2 ids are cached in the wrapper's storage.
    public static String getDeviceId() {
        final String noId = "";
        final int idVersion = AppState.hdidfvUpdate;
        final String packageName = DeviceUtils.getContext().getPackageName();
        // gameName drops the first 21 characters of the package name and salts both the hash and
        // the cache key.
        final String gameName = packageName.substring(21, packageName.length());
        final String prefKey = gameName + "_fed_anon_name";
        new StringBuilder().append("hdidfv_update ").append(idVersion);
        new StringBuilder().append("packageName ").append(packageName);
        new StringBuilder().append("gameName ").append(gameName);
        String deviceId;
        // Version 2 returns a cached id when one is stored, because each fresh version 2 id
        // contains random digits and would differ between calls.
        if (idVersion == 2) {
            if (com.solsatra.android.wrapper.DeviceUtils.getContext() == null) {
                com.solsatra.android.wrapper.DeviceUtils.setContext(DeviceUtils.getContext());
            }
            final String storedId = Logger.getString(prefKey);
            if (storedId != null && !storedId.equals("")) {
                return storedId;
            }
            deviceId = com.solsatra.android.wrapper.DeviceUtils.getHdidfv(Start.instance);
        }
        else if (idVersion == 1) {
            deviceId = com.solsatra.android.wrapper.DeviceUtils.getHdidfv(Start.instance);
        }
        else {
            deviceId = noId;
            if ("".equals("")) {
                if (DeviceUtils.getContext() != null) {
                    final String androidId = Settings.Secure.getString(DeviceUtils.getContext().getContentResolver(), "android_id");
                    // The Android ID is rejected when null, equal to one fixed value, or shorter
                    // than 15 characters. Then the serial, the wrapper device id and a generated
                    // id are tried in turn.
                    if (androidId == null || androidId.equals("9774d56d682e549c")) {
                        deviceId = "";
                    }
                    else {
                        deviceId = androidId;
                        if (androidId.length() < 15) {
                            deviceId = "";
                        }
                    }
                }
                else {
                    deviceId = "";
                }
            }
            String withSerial = deviceId;
            if (deviceId.equals("")) {
                withSerial = com.solsatra.android.wrapper.DeviceUtils.getSerial();
            }
            String withHardwareId = withSerial;
            if (withSerial.equals("")) {
                withHardwareId = com.solsatra.android.wrapper.DeviceUtils.getDeviceId();
            }
            if ((deviceId = withHardwareId).equals("")) {
                deviceId = com.solsatra.android.wrapper.DeviceUtils.getGeneratedId();
            }
        }
        final String seed = deviceId + gameName;
        Md5Digest.reset();
        try {
            Md5Digest.update(seed, null);
            // Keeps the first 16 hex characters of the MD5 digest. Version 2 builds android_v2_,
            // gameName, an underscore, ten random digits, an underscore and the last 8 of those 16
            // characters.
            String hash = Md5Digest.toHexString().substring(0, 16);
            if (idVersion == 1) {
                hash = "android_" + hash;
            }
            else if (idVersion == 2) {
                String prefix = "android_v2_" + gameName + "_";
                final Random random = new Random();
                for (int i = 0; i < 10; ++i) {
                    final String digits = "0123456789";
                    prefix = prefix + digits.charAt(random.nextInt(digits.length()));
                }
                hash = prefix + "_" + hash.substring(8);
            }
            // Hex encoding doubles the length, so version 0 cuts back to 16 characters, the
            // encoding of the first 8 hash characters.
            final String encoded = HexEncoder.encode(hash.getBytes());
            if (idVersion == 2) {
                Logger.putValue(prefKey, encoded);
                return encoded;
            }
            if (idVersion == 0 && encoded.length() > 16) {
                return encoded.substring(0, 16);
            }
            return encoded;
        }
        catch (UnsupportedEncodingException ex) {
            // An encoding failure returns null, so callers have to handle a missing id.
            return null;
        }
    }
}
