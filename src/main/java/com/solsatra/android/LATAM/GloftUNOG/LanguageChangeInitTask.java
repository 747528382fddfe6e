/*
 * Initializes the profile on a background thread, raising profileInitStarted and isInitingProfile
 * first so ConfigUtil won't start a second run.
 */
package com.solsatra.android.LATAM.GloftUNOG;

/**
 * Runs the profile initialization in the background.
 */
final class LanguageChangeInitTask implements Runnable {
    @Override
    public final void run() {
        AppState.profileInitStarted = true;
        AppState.isInitingProfile = true;
        try { Thread.sleep(200); } catch (InterruptedException e) {}
        AppState.initProfile();
        AppState.isInitingProfile = false;
        AppState.afterInit();
    }
}
