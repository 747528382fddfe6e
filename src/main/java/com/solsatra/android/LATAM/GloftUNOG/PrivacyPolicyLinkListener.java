package com.solsatra.android.LATAM.GloftUNOG;

import android.view.View;

/**
 * Opens the privacy policy page whose URL is bound at construction.
 */
final class PrivacyPolicyLinkListener implements View.OnClickListener {
    private AppState owner;
    private String url;
    
    PrivacyPolicyLinkListener(AppState owner, String url) {
        this.owner = owner;
        this.url = url;
    }
    
    @Override
    public final void onClick(View v) {
        owner.openUrl(url);
    }
}
