package com.solsatra.android.LATAM.GloftUNOG;

import android.view.View;

/**
 * Forwards a click to onOptionSelected with the language bound at construction.
 */
final class StringArgClickListener implements View.OnClickListener {
    private AppState owner;
    private String language;
    
    StringArgClickListener(AppState owner, String language) {
        this.owner = owner;
        this.language = language;
    }
    
    @Override
    public final void onClick(View v) {
        owner.openUrl(language);
    }
}
