/*
 * A TextView that paints its own text and, when the text is wider than the available width,
 * scrolls it horizontally with two ScrollerLine objects that take turns drawing it. setupScroller
 * measures the text at construction and falls back to the display width while getWidth() is still
 * 0. The first onDraw then measures the real width and resets both lines. While scrolling, each
 * onDraw advances the lines and calls invalidate(), so frames keep coming until the text fits. The
 * scroll offset and needsScroll survive recreation through ScrollerSavedState.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class IGPTextViewScroller extends TextView {
    float textWidth = 0;
    float viewWidth = 0;
    private boolean needsScroll = false;
    Paint paint = null;
    String text = "";
    boolean needsLayout = true;
    int scrollStep = 1; // pixels to advance per update
    long pauseMillis = 3000L; // amount of time to pause at the end of each scroll
    boolean alignRight = true; // right-aligned text if true, left-aligned if false
    /**
     * Space reserved at the right edge, derived from the right margin on the first draw.
     */
    private float gap = 0;

    ScrollerLine primaryLine = null;
    ScrollerLine secondaryLine = null;

    /**
     * Display density, used by ScrollerLine to size the end margin for right-aligned text.
     */
    float density = 1;

    public IGPTextViewScroller(Context context) {
        super(context);
        setupScroller(context);
    }

    public IGPTextViewScroller(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupScroller(context);
    }

    public IGPTextViewScroller(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setupScroller(context);
    }

    private void setupScroller(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        density = context.getResources().getDisplayMetrics().density;

        paint = getPaint();
        // Forces opaque white text regardless of the TextView's own colour attributes.
        paint.setARGB(255, 255, 255, 255);
        text = getText().toString();
        textWidth = paint.measureText(text);
        viewWidth = getWidth() - gap;

        if (viewWidth == 0 && (wm != null)) {
            Display display = wm.getDefaultDisplay();
            viewWidth = display.getWidth() - gap;
        }

        if (textWidth > viewWidth) {
            needsScroll = true;
        }
        float textSize = getTextSize();
        float baseY = textSize + getPaddingTop();
        // The primary line starts active; the secondary one stays idle until the primary has
        // scrolled far enough to call activateAll.
        primaryLine = new ScrollerLine(this, (byte) 0);
        primaryLine.setup(alignRight ? 0.0F : viewWidth, viewWidth, baseY, true);
        secondaryLine = new ScrollerLine(this, (byte) 0);
        secondaryLine.setup(0.0F, alignRight ? 0.0F : viewWidth, baseY, false);
    }

    public final void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (needsLayout) {
            // Requires MarginLayoutParams, otherwise this cast throws. The division is on ints, so
            // a right margin of 65 gives a gap of 10.
            gap = ((ViewGroup.MarginLayoutParams) getLayoutParams()).rightMargin / 6;
            viewWidth = getWidth() - gap;

            // A primary offset of viewWidth is exactly the pause position in ScrollerLine, so the
            // text first rests in view before it moves.
            primaryLine.startX = alignRight ? 0.0F : viewWidth;
            primaryLine.offset = viewWidth;

            secondaryLine.startX = alignRight ? 0.0F : viewWidth;
            secondaryLine.offset = 0.0F;

            if (textWidth > viewWidth) {
                needsScroll = true;
            } else {
                needsScroll = false;
            }

            needsLayout = false;
        }

        paint.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);

        if (!needsScroll) {
            // When the text fits, it is drawn once, right-aligned to viewWidth or left-aligned at
            // gap, and no further frame is requested.
            canvas.drawText(primaryLine.scroller.text, primaryLine.scroller.alignRight ? primaryLine.scroller.viewWidth : gap, primaryLine.baseY, primaryLine.scroller.paint);
        } else {
            primaryLine.drawLine(canvas);
            secondaryLine.drawLine(canvas);

            invalidate();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (!(parcelable instanceof ScrollerSavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }

        ScrollerSavedState scrollSavedState = (ScrollerSavedState) parcelable;

        super.onRestoreInstanceState(scrollSavedState.getSuperState());

        // The offset goes to whichever line is active now, primary first, which need not be the
        // line it was saved from.
        if ((primaryLine != null) && primaryLine.active) {
            primaryLine.offset = scrollSavedState.position;
        } else if ((secondaryLine != null) && secondaryLine.active) {
            secondaryLine.offset = scrollSavedState.position;
        }

        needsScroll = scrollSavedState.needsScroll;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        ScrollerSavedState savedState = new ScrollerSavedState(parcelable);

        if ((primaryLine != null) && primaryLine.active) {
            savedState.position = primaryLine.offset;
        } else if ((secondaryLine != null) && secondaryLine.active) {
            savedState.position = secondaryLine.offset;
        }

        savedState.needsScroll = needsScroll;
        return savedState;
    }

    public final void setText(String text_param) {
        text = text_param;
        textWidth = paint.measureText(text);
        if (textWidth > viewWidth) {
            needsScroll = true;
        } else {
            needsScroll = false;
        }

        // Returns the primary to its resting position. activateAll turns on both lines, so
        // secondaryLine.stop() must come after it to leave only the primary running.
        primaryLine.startX = alignRight ? 0.0F : viewWidth;
        primaryLine.offset = viewWidth;
        primaryLine.baseY = getTextSize() + getPaddingTop();
        primaryLine.activateAll();

        secondaryLine.stop();

        invalidate();
    }
}
