package com.solsatra.android.LATAM.GloftUNOG;

/**
 * Prices of the profile in use for the promotion pages: its own (field 4) and the standard
 * profile's.
 */
final class PriceInfo {
    final String getPrice() {
        // Null when there is no profile manager yet or no current profile, so callers must cope
        // with a missing price.
        SmsProfile profile = AppState.profileManager == null ? null : AppState.profileManager.getCurrentProfile();
        return profile == null ? null : profile.getProperty(4);
    }

    final String getAltPrice() {
        SmsProfile profile = AppState.profileManager == null ? null : AppState.profileManager.getStandardProfile();
        // Same field 4, read from the standard profile.
        return profile == null ? null : profile.getProperty(4);
    }
}
