/*
 * Reads phone, SIM and network details through one TelephonyManager, which is fetched when the
 * handler is built, and device details from Build. All getters pass the platform values on
 * unchanged, except getLineNumber, which never returns null.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.solsatra.android.wrapper.DeviceUtils;

/**
 * The phone and SIM details the profile request sends, read from the TelephonyManager.
 */
public final class DeviceHandler {
    static WebView webView;
    static String userAgent;

    private final TelephonyManager telephony;
    private final ConnectionState connectionState = new ConnectionState();

    public DeviceHandler() {
        // Every telephony getter below reads through this one instance, so the wrapper's context
        // must be available when a handler is created.
        telephony = (TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Passes on the platform's SIM_STATE_* constant as it is.
     */
    public final int getSimState() {
        return telephony.getSimState();
    }

    /**
     * Passes on the platform's NETWORK_TYPE_* code as it is.
     */
    public final int getNetworkType() {
        return telephony.getNetworkType();
    }

    public final String getNetworkCountryIso() {
        return telephony.getNetworkCountryIso();
    }

    public final String getNetworkOperator() {
        return telephony.getNetworkOperator();
    }

    public final String getNetworkOperatorName() {
        return telephony.getNetworkOperatorName();
    }

    public final String getSimCountryIso() {
        return telephony.getSimCountryIso();
    }

    public final String getSimOperatorName() {
        return telephony.getSimOperatorName();
    }

    public final boolean isNetworkRoaming() {
        return telephony.isNetworkRoaming();
    }

    public final String getBuildDevice() {
        return Build.DEVICE;
    }

    public final String getBuildModel() {
        return Build.MODEL;
    }

    /** The phone number, or "" when the SIM or the permissions do not give it. */
    public final String getLineNumber() {
        try {
            String number = telephony.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            // Any exception from the platform call, such as a missing-permission
            // SecurityException, stops here and does not reach the caller.
            return "";
        }
    }

    /**
     * The same ConnectionState instance is returned on every call, so all callers share its state.
     */
    public final ConnectionState getConnectionState() {
        return connectionState;
    }
}
