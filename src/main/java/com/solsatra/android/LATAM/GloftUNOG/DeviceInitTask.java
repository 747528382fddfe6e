/*
 * Sets up the purchase machinery on a background thread and then loads SMS profiles. It first
 * waits for any pending cancel to clear and resets state during a reinit, then creates the
 * DeviceHandler and the PurchaseRequest built on it. With no usable connection, airplane mode on,
 * a ruled-out SIM state or operator, or an unsupported network, profiles come from the cache or
 * else from local data, with terms loaded when useTnbLocalizedTnc is set. In every other case they
 * come from the server. At the end, a cancel that arrived meanwhile is consumed in place of
 * marking loading done and the screen ready.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class DeviceInitTask implements Runnable {

    DeviceInitTask(AppState owner) {
    }

    @Override
    public final void run() {

        try {
            // Polls every 200 ms until cancelHttpRequest clears; an interrupt during the sleep
            // ends the whole task through the outer catch.
            while (AppState.cancelHttpRequest)
                Thread.sleep(200);

            // make sure profileManager is instantiated
            if (AppState.profileManager == null)
                AppState.profileManager = new SmsProfileManager();

            // During a reinit, state and log are reset first; if a cancel is still flagged, it is
            // consumed and the run stops before any objects are created.
            if (AppState.reinitInProgress) {
                AppState.resetState();
                Logger.resetLog();

                if (AppState.cancelHttpRequest) {
                    AppState.cancelHttpRequest = false;
                    return;
                }
            }

            // reset terms loaded flag
            if (AppState.useTnbLocalizedTnc) AppState.localizedTncLoaded = false;

            // instantiate device and xplayer
            Logger.debugLog("Creating device instance");
            // DeviceHandler must exist before PurchaseRequest, which is built from it, and before
            // the SIM checks below query it.
            AppState.deviceHandler = new DeviceHandler();
            Logger.debugLog("Creating xplayer instance");
            AppState.purchaseRequest = new PurchaseRequest(AppState.deviceHandler);
            Logger.debugLog(" mXPlayer instance = " + AppState.purchaseRequest);

            // load profiles
            ConnectivityManager conMgr =
                    (ConnectivityManager) Start.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A device without Wi-Fi or without a mobile network reports null for it.
            NetworkInfo mNetworkInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo gpsInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            Logger.debugLog(" set s_loadProfilesSuccess false on reInitProfile ");
            // Cleared before any load, so a result from an earlier run never carries over.
            AppState.profilesLoaded = false;

            // online profiles are loaded only when none of these apply
            if (!((mNetworkInfo != null && mNetworkInfo.isConnected()) || (gpsInfo != null && gpsInfo.isAvailable() && gpsInfo.isConnected())) ||
                    AppState.isAirplaneModeOn(Start.instance.getApplicationContext()) ||
                    (AppState.deviceHandler.getSimState() == 1 || AppState.deviceHandler.getSimState() == 0) ||
                    AppState.simOperator == null || AppState.simOperator.equalsIgnoreCase("") ||
                    !AppState.isSupportedNetwork()) {
                // cached profiles
                if (AppState.hasCachedProfile()) {
                    // With cached profiles the terms load first; with local data they load after
                    // the profiles; localizedTncLoaded is raised before either.
                    if (AppState.useTnbLocalizedTnc) {
                        AppState.localizedTncLoaded = true;
                        AppState.profileManager.loadTermsAndConditions();
                    }

                    SmsProfileManager.loadCachedProfiles();
                } else {
                    // local profiles
                    AppState.profileManager.loadProfilesFromData();
                    if (AppState.useTnbLocalizedTnc) {
                        AppState.localizedTncLoaded = true;
                        AppState.profileManager.loadTermsAndConditions();
                    }
                }
            } else {
                AppState.profilesLoaded = AppState.profileManager.loadProfilesFromServer(AppState.purchaseRequest);
                Logger.debugLog(" set s_loadProfilesSuccess after init online profile " + AppState.profilesLoaded);
            }


            Logger.debugLog(" isCancelHTTPRequest " + AppState.cancelHttpRequest);
            // A cancel raised during loading is consumed here and leaves profileLoading and
            // screenReady untouched, so WaitForInitTask keeps waiting.
            if (AppState.cancelHttpRequest)
                AppState.cancelHttpRequest = false;
            else {
                AppState.profileLoading = false;
                AppState.screenReady = true;
            }

        } catch (InterruptedException e) {
        }

    }
}
