/*
 * Dialog button handler that opens, in a browser, the link of the game shown in the screenshot
 * activity.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenLinkClickListener implements DialogInterface.OnClickListener {
    private IGPScreenshot screenshot;

    OpenLinkClickListener(IGPScreenshot screenshot) {
        this.screenshot = screenshot;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String url = "";
        // An out-of-range index or a missing entry list leaves the URL empty. The view intent is
        // still tried, and a failure on both attempts is swallowed.
        if (screenshot.gameIndex >= 0 && IGP.entries != null && screenshot.gameIndex < IGP.entries.size()){
            url = IGP.getEntryUrl(((GameItem) IGP.entries.get(screenshot.gameIndex)).gameIndex);
        }

        Intent openBrowser = new Intent("android.intent.action.VIEW", Uri.parse(url));
        try {
            screenshot.startActivity(openBrowser);
        } catch (Exception e) {
            openBrowser = new Intent("android.intent.action.VIEW", Uri.parse(url));
            try {
                screenshot.startActivity(openBrowser);
            } catch (Exception e2) {
            }
        }
    }
}
