/*
 * Each Android view callback calls the matching method of the widget bound at construction. Key
 * presses and releases both go to the widget's onKeyEvent, and the default View handling runs only
 * when the widget declines the key.
 */
package javax.microedition.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The Android view behind a Widget: it forwards drawing, size, visibility, focus, keys and
 * touches to the widget.
 */
public final class Surface extends View implements KeyEventListener, TouchEventListener {
    private final Widget widget;

    public Surface(Context context, Widget widget) {
        super(context);
        this.widget = widget;
        // Being focusable, also in touch mode, lets the view receive key events after it takes
        // focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        widget.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        widget.onSizeChanged(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The widget gets the laid-out width and height, worked out from the bounds, such as 0 to
        // 480 giving 480.
        widget.onLayout(right - left, bottom - top);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both pass false.
        widget.onVisibilityChanged(visibility == VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        widget.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the widget declines a key, the default View handling runs.
        return onKeyEvent(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onKeyEvent(event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return widget.onKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return widget.onTouchEvent(event);
    }
}
