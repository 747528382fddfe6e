package com.solsatra.android2d.igp;

import android.content.Context;
import android.webkit.WebView;

/**
 * Fills IGP.userAgent with the WebView user agent if it is still unset or empty; needs a thread
 * that can create a WebView.
 */
final class UserAgentLoader implements Runnable {
    private Context context;

    UserAgentLoader(IGPLoading loading, Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        if (IGP.userAgent == null || IGP.userAgent.equals("")) {
            IGP.userAgent = new WebView(this.context).getSettings().getUserAgentString();
        }
    }
}
