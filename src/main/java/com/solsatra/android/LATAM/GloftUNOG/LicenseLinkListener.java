package com.solsatra.android.LATAM.GloftUNOG;

import android.view.View;

/**
 * Opens the license page whose URL is bound at construction.
 */
final class LicenseLinkListener implements View.OnClickListener {
    private AppState owner;
    private String url;
    
    LicenseLinkListener(AppState owner, String url) {
        this.owner = owner;
        this.url = url;
    }
    
    @Override
    public final void onClick(View v) {
        // The URL is fixed at construction; another address needs a new listener.
        owner.openUrl(url);
    }
}
