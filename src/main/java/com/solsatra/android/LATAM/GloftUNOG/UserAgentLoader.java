/*
 * Creates DeviceHandler's shared WebView if missing and copies its user-agent string into
 * DeviceHandler.userAgent. Android requires WebView calls on the UI thread, so run() must execute
 * there.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.webkit.WebView;

import com.solsatra.android.wrapper.DeviceUtils;

final class UserAgentLoader implements Runnable {
    UserAgentLoader(DeviceHandler deviceHandler) {
    }

    @Override
    public final void run() {
        if (DeviceHandler.webView == null) {
            DeviceHandler.webView = new WebView(DeviceUtils.getContext());
        }
        DeviceHandler.userAgent = DeviceHandler.webView.getSettings().getUserAgentString();
    }
}
