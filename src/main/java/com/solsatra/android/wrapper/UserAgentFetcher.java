/*
 * Stores the user agent string of a new WebView in DeviceUtils.userAgent, or a fixed fallback
 * string if that throws.
 */
package com.solsatra.android.wrapper;

import android.webkit.WebView;

final class UserAgentFetcher implements Runnable {

	@Override
	public final void run() {
		try {
			DeviceUtils.userAgent = new WebView(DeviceUtils.getContext()).getSettings().getUserAgentString();
		} catch (Exception e) {
			DeviceUtils.userAgent = "GL_EMU_001";
		}
	}
}
