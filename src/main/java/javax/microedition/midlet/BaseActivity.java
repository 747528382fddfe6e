package javax.microedition.midlet;

import android.app.Activity;

/**
 * Base of the wrapper and promotion screens; unlike MidletActivity it hosts no MIDlet.
 */
public class BaseActivity extends Activity {
}
