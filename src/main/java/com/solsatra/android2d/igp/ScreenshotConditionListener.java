/*
 * Opens the legal conditions for IGPScreenshot when its condition text is tapped. It does nothing
 * while IGP or the screenshot screen is closing or finishing.
 */
package com.solsatra.android2d.igp;

import android.view.View;

import com.solsatra.android.LATAM.GloftUNOG.R;
import com.solsatra.android.LATAM.GloftUNOG.SMS;

final class ScreenshotConditionListener implements View.OnClickListener {
    private IGPScreenshot screenshot;

    ScreenshotConditionListener(IGPScreenshot screenshot) {
        this.screenshot = screenshot;
    }

    @Override
    public final void onClick(View view) {
        // The static flag is set and cleared in this same call, so it only blocks clicks that
        // arrive while the handler is running.
        if (!IGPScreenshot.conditionClickInProgress) {
            IGPScreenshot.conditionClickInProgress = true;
            if (view.getId() == R.id.wigp_tv_condition && !IGP.isClosing && !IGPScreenshot.closing && !this.screenshot.isFinishing()) {
                SMS.stateLegalIGP("com.solsatra.android2d.igp.IGPScreenshot");
            }
            IGPScreenshot.conditionClickInProgress = false;
        }
    }
}
