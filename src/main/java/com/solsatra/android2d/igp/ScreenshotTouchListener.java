/*
 * Drives the screenshot screen's close and skip controls by touch. Pressing swaps a button to its
 * pressed drawable, releasing restores it, and a release still inside the target runs the action.
 * Close returns to IGP, while skip and the hint layout both start buy-or-download.
 */
package com.solsatra.android2d.igp;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.LATAM.GloftUNOG.R;

final class ScreenshotTouchListener implements View.OnTouchListener {
    private IGPScreenshot screenshot;

    ScreenshotTouchListener(IGPScreenshot screenshot) {
        this.screenshot = screenshot;
    }

    private void updateButtonBackground(int viewId, boolean pressed) {
        if (viewId == R.id.wigp_btn_screenshot_close) {
            if (pressed) {
                this.screenshot.closeButton.setBackgroundResource(R.drawable.wigp_style_button_close_press);
            } else {
                this.screenshot.closeButton.setBackgroundResource(R.drawable.wigp_style_button_close);
            }
        } else if (viewId == R.id.wigp_btn_screenshot_skip || viewId == R.id.wigp_layout_tv_screenshot_hint) {
            if (pressed) {
                this.screenshot.skipButton.setBackgroundResource(R.drawable.wigp_style_button_next_press);
            } else {
                this.screenshot.skipButton.setBackgroundResource(R.drawable.wigp_style_button_next);
            }
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int viewId = view.getId();
        int action = motionEvent.getAction();

        // Masks to the action code; actions other than down and up leave the look unchanged.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                updateButtonBackground(viewId, true);
                break;
            case MotionEvent.ACTION_UP:
                updateButtonBackground(viewId, false);
                // A release only counts inside the target's bounds. For the skip button, the hint
                // layout's bounds are tested instead of the button's, so lifting on the button but
                // outside the hint does nothing.
                if (IGP.isPointInView(motionEvent.getRawX(), motionEvent.getRawY(),
                        viewId == R.id.wigp_btn_screenshot_skip ? this.screenshot.hintLayout : view)) {
                    if (viewId == R.id.wigp_btn_screenshot_close) {
                        this.screenshot.returnToIgp();
                    } else if (viewId == R.id.wigp_btn_screenshot_skip || viewId == R.id.wigp_layout_tv_screenshot_hint) {
                        IGPScreenshot.buyOrDownload(this.screenshot);
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's other handlers still see it.
        return false;
    }
}
