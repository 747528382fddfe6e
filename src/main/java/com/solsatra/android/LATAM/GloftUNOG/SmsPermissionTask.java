/*
 * Raises Start.smsSendPending, requests SEND_SMS for Start.instance and, only when DeviceUtils
 * then reports it granted, builds the SMS message; the pending flag isn't cleared here either way.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.Manifest;

import com.solsatra.android.wrapper.DeviceUtils;

/**
 * Background runnable that requests SEND_SMS permission.
 * If granted, calls {@link Start#buildSmsMessage()}.
 */
final class SmsPermissionTask implements Runnable {
    @Override
    public final void run() {
        Start.smsSendPending = true;
        DeviceUtils.requestPermission(Manifest.permission.SEND_SMS, Start.instance);
        if (DeviceUtils.smsPermissionGranted) {
            Logger.debugLog("Have permission SMS");
            Start.instance.buildSmsMessage();
        } else {
            Logger.debugLog(" Dont Have permission SMS");
        }
    }
}
