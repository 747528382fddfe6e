/*
 * Declares a single callback that takes an Android motion event and returns a boolean.
 */
package javax.microedition.graphics;

import android.view.MotionEvent;

interface TouchEventListener
{
    boolean onTouchEvent(MotionEvent e);
}
