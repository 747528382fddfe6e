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
            // Waits until an earlier cancelled request clears its flag before reinitialising.
            while (AppState.cancelHttpRequest)
                Thread.sleep(200);

            // make sure profileManager is instantiated
            if (AppState.profileManager == null)
                AppState.profileManager = new SmsProfileManager();

            if (AppState.reinitRequested) {
                AppState.resetState();
                Logger.resetLog();

                // A cancel raised during the reset ends this run and consumes the flag.
                if (AppState.cancelHttpRequest) {
                    AppState.cancelHttpRequest = false;
                    return;
                }
            }

            // reset terms loaded flag
            if (AppState.termsRequested) AppState.termsReady = false;

            // instantiate device and xplayer
            Logger.log("Creating device instance");
            AppState.deviceHandler = new DeviceHandler();
            Logger.log("Creating xplayer instance");
            // The purchase request needs the device handler, so the handler must be created first.
            AppState.purchaseRequest = new PurchaseRequest(AppState.deviceHandler);
            Logger.log(" mXPlayer instance = " + AppState.purchaseRequest);

            // load profiles
            ConnectivityManager conMgr =
                    (ConnectivityManager) Start.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Both lookups assume the device reports Wi-Fi and mobile network info; a null result
            // here would throw.
            NetworkInfo mNetworkInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo gpsInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            Logger.log(" set s_loadProfilesSuccess false on reInitProfile ");
            AppState.profilesLoaded = false;

            // online profiles are loaded only when none of these apply
            if (!(mNetworkInfo.isAvailable() || (gpsInfo.isAvailable() && gpsInfo.isConnected())) ||
                    AppState.hasNetworkRestriction(Start.instance.getApplicationContext()) ||
                    (AppState.deviceHandler.getNetworkType() == 1 || AppState.deviceHandler.getNetworkType() == 0) ||
                    AppState.savedCountry == null || AppState.savedCountry.equalsIgnoreCase("") ||
                    !AppState.isCarrierSupported()) {
                // cached profiles
                if (AppState.hasCachedProfiles()) {
                    // Terms are loaded before cached profiles, but after bundled profiles in the
                    // other branch.
                    if (AppState.termsRequested) {
                        AppState.termsReady = true;
                        AppState.profileManager.loadTermsAndConditions();
                    }

                    SmsProfileManager.loadCachedProfiles();
                } else {
                    // local profiles
                    AppState.profileManager.loadProfilesFromData();
                    if (AppState.termsRequested) {
                        AppState.termsReady = true;
                        AppState.profileManager.loadTermsAndConditions();
                    }
                }
            } else {
                // Only the online path sets profilesLoaded to true; the offline paths leave it
                // false.
                AppState.profilesLoaded = AppState.profileManager.loadProfilesFromServer(AppState.purchaseRequest);
                Logger.log(" set s_loadProfilesSuccess after init online profile " + AppState.profilesLoaded);
            }


            Logger.log(" isCancelHTTPRequest " + AppState.cancelHttpRequest);
            // A cancelled run consumes the cancel flag and leaves init in progress and the screen
            // not ready.
            if (AppState.cancelHttpRequest)
                AppState.cancelHttpRequest = false;
            else {
                AppState.initInProgress = false;
                AppState.screenReady = true;
            }

        } catch (InterruptedException e) {
        }

    }
}
