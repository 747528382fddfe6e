/*
 * Abstract base for displayable screens. Each instance creates its own Surface at construction,
 * from the context that DeviceUtils supplies, and passes itself to it. Size queries and
 * postInvalidate delegate to that surface. The draw, layout, visibility, focus, show and hide
 * hooks are empty by default, and the input hooks return false until a subclass overrides them.
 */
package javax.microedition.graphics;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.wrapper.DeviceUtils;

import java.util.ArrayList;

public abstract class Widget {
    private Surface surface;
    /**
     * A raw list that every constructor call creates empty.
     */
    public ArrayList items;

    protected void onDraw(Canvas canvas) {
    }

    protected void onLayout(int i, int j) {
    }

    public void onSizeChanged(int i, int j) {
    }

    public void onVisibilityChanged(boolean visibilty) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public boolean onKeyEvent(KeyEvent key) {
        return false;
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public final Surface getSurface() {
        return surface;
    }

    /**
     * Width and height come from the surface, not from any field of the widget.
     */
    public int getWidth() {
        return surface.getWidth();
    }

    public int getHeight() {
        return surface.getHeight();
    }

    public final void postInvalidate() {
        surface.postInvalidate();
    }

    public Widget() {
        items = new ArrayList();
        // Passing this ties the new surface to this widget.
        surface = new Surface(DeviceUtils.getContext(), this);
    }
}
