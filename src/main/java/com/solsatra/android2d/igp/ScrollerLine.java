/*
 * One copy of the scroller's text, with its own horizontal offset, baseline, start position and
 * pause timer. drawLine paints the text at startX plus the offset, or minus it for left alignment.
 * It waits pauseMillis when the offset reaches viewWidth and otherwise advances by scrollStep.
 * Once the offset passes a threshold just beyond the text width it wakes both lines, and it stops
 * itself when the text has left the view.
 */
package com.solsatra.android2d.igp;

import android.graphics.Canvas;

final class ScrollerLine {
    final IGPTextViewScroller scroller;
    float offset;
    float baseY;
    float startX;
    boolean active;
    private long lastPauseTime;

    private ScrollerLine(IGPTextViewScroller textViewScroller) {
        scroller = textViewScroller;
        offset = 0.0F;
        baseY = 0.0F;
        startX = 0.0F;
        active = false;
        lastPauseTime = 0L;
    }

    ScrollerLine(IGPTextViewScroller textViewScroller, byte b) {
        this(textViewScroller);
    }

    final void setup(float offset_param, float startX_param, float baseY_param, boolean active_param) {
        offset = offset_param;
        startX = startX_param;
        baseY = baseY_param;
        active = active_param;
        lastPauseTime = 0L;
    }

    final void drawLine(Canvas canvas) {
        if (active) {
            float signedOffset = scroller.alignRight ? offset : -offset;
            canvas.drawText(scroller.text, startX + signedOffset, baseY, scroller.paint);
            float endMargin = 0;
            if (scroller.alignRight) {
                // Extra run-out for right alignment: a viewWidth of 480 at density 2 gives 80
                // pixels.
                endMargin = scroller.viewWidth / (3 * scroller.density);
            }
            // The pause window is viewWidth plus or minus scrollStep. After the wait the offset
            // jumps by scrollStep + 5: with a step of 1 and a viewWidth of 480 it goes to 486,
            // past the limit of 481, so the line does not pause again.
            if (offset >= scroller.viewWidth - scroller.scrollStep && offset <= scroller.viewWidth + scroller.scrollStep) {
                long now = System.currentTimeMillis();
                if (lastPauseTime == 0 || scroller.needsLayout == true) {
                    lastPauseTime = now;
                } else {
                    now = now - lastPauseTime;
                    if (now > scroller.pauseMillis) {
                        lastPauseTime = 0L;
                        offset += scroller.scrollStep + 5;
                    }
                }
            } else if (offset > (scroller.textWidth + scroller.viewWidth) + endMargin) {
                stop();
            } else {
                float restartThreshold;
                if (scroller.alignRight) {
                    restartThreshold = scroller.textWidth + endMargin;
                } else {
                    restartThreshold = (scroller.textWidth + (scroller.viewWidth / 4));
                }
                if (offset > restartThreshold) {
                    activateAll();
                }
                offset += scroller.scrollStep;
            }
        }
    }

    final void stop() {
        active = false;
        // A stopped line restarts from offset 0, so when it is reactivated it starts outside the
        // view and scrolls in behind the other line.
        setup(0.0F, scroller.alignRight ? 0.0F : scroller.viewWidth, baseY, active);
    }

    final void activateAll() {
        if (!scroller.primaryLine.active) {
            scroller.primaryLine.active = true;
        }

        if (!scroller.secondaryLine.active) {
            scroller.secondaryLine.active = true;
        }
    }
}
