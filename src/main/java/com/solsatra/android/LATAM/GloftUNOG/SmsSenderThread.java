package com.solsatra.android.LATAM.GloftUNOG;

/**
 * Buys through the billing server of the profile (field 19): sends the purchase request, waits
 * for the answer, then shows the unlocked screen on SUCCESS or the failed screen otherwise.
 */
final class SmsSenderThread extends Thread {
    private final Start start;
    private final String billingUrl, igpCode, profileId, uniqueCode, priceMode, offlineProfile, serialKey;

    SmsSenderThread(Start start, String billingUrl, String igpCode, String profileId, String uniqueCode,
            String priceMode, String offlineProfile, String serialKey) {
        this.start = start;
        this.billingUrl = billingUrl;
        this.igpCode = igpCode;
        this.profileId = profileId;
        this.uniqueCode = uniqueCode;
        this.priceMode = priceMode;
        this.offlineProfile = offlineProfile;
        this.serialKey = serialKey;
    }

    @Override
    public final void run() {
        // The request object is made before the static send and is polled every 200 ms until
        // handleResponse() reports the answer. No time limit applies here.
        PurchaseRequest request = new PurchaseRequest(new DeviceHandler());
        PurchaseRequest.sendHttpPurchase(billingUrl, igpCode, profileId, uniqueCode, priceMode, offlineProfile, serialKey);
        while (!request.handleResponse()) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
        }
        // Result code 0 is SUCCESS; any other code shows the failed screen.
        if (PurchaseRequest.getResultCode() == 0) {
            // Screens change on the UI thread, since this runs on its own thread.
            start.runOnUiThread(new UnlockedThread(this));
        } else {
            start.runOnUiThread(new SmsFailedThread(this));
        }
    }
}
