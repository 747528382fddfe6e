package com.solsatra.android.LATAM.GloftUNOG;

import com.solsatra.android2d.engine.Engine;

/**
 * The wrapper's tracking hooks. Once tracking runs (Engine started), each one dispatches one event
 * of the wrapper's types that AppInfo defines; before that they do nothing.
 */
public final class TrackingEvents {
    static final int SCREEN = 159740;
    static final int TRIALS = 159742;
    static final int AGE_GENDER = 159743;
    static final int UNLOCK = 159744;
    static final int IAP_PURCHASE = 159745;
    static final int CLIENT_ID = 159746;

    /** An event id the next screen change is reported as, instead of SCREEN (0: none). */
    public static int pendingEventId = 0;

    private static void send(int id, Object[] params) {
        // Events before the Engine exists are dropped, not queued.
        if (Engine.getInstance() != null) {
            Engine.dispatchEvent(id, params);
        }
    }

    public static void onScreenChanged(int screen) {
        // A pending id is used once. It is cleared before sending, so the change after it reports
        // SCREEN again.
        int id = pendingEventId != 0 ? pendingEventId : SCREEN;
        pendingEventId = 0;
        send(id, new Object[]{screen});
    }

    public static void trackTrials(int trials) {
        send(TRIALS, new Object[]{trials});
    }

    public static void trackAgeGender(int age, int gender) {
        send(AGE_GENDER, new Object[]{age, gender});
    }

    public static void trackUnlock() {
        send(UNLOCK, new Object[0]);
    }

    public static void trackIapPurchase() {
        send(IAP_PURCHASE, new Object[0]);
    }

    /** Reports the client: the package header carries client_id and anon_id. */
    public static void reportClientId() {
        // Set before the dispatch so the header carries the current device id.
        AppInfo.anonId = AppState.deviceId;
        send(CLIENT_ID, new Object[0]);
    }
}
