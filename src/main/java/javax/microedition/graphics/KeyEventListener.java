/*
 * Declares a single callback that takes an Android key event and returns a boolean.
 */
package javax.microedition.graphics;

import android.view.KeyEvent;

interface KeyEventListener
{
	boolean onKeyEvent(KeyEvent e);
}
