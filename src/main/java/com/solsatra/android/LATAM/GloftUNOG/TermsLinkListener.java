package com.solsatra.android.LATAM.GloftUNOG;

import android.view.View;

/**
 * Opens the terms of service page whose URL is bound at construction.
 */
final class TermsLinkListener implements View.OnClickListener {
    private AppState owner;
    private String url;
    
    TermsLinkListener(AppState owner, String url) {
        this.owner = owner;
        this.url = url;
    }
    
    @Override
    public final void onClick(View v) {
        owner.openUrl(url);
    }
}
