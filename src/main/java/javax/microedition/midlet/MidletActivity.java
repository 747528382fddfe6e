package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android2d.engine.Engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.graphics.GameCore;

/**
 * Activity that hosts a MIDlet: onCreate calls startApp(), onDestroy destroyApp(), and
 * notifyDestroyed() finishes it. The statics hold the running MIDlet activity (current), the
 * launcher activity (launcher) and the launch switches that StartGame sets; the switches still
 * named by letters are set but read nowhere.
 */
public abstract class MidletActivity extends Activity {
    public static MidletActivity current;
    public static Activity launcher;
    // launcherWaitsForResult: StartGame stays open behind the game, starts it on resume and closes
    // with its result. isDemo is only logged. jadInRawContent: the JAD text is in res/raw/content,
    // where getAppProperty reads it in any case.
    public static boolean FA, FD, FE, FF, FG, FH, FI, FL, jadInRawContent, FO, FP, launcherWaitsForResult, isDemo, FS, FT, FU, FX, FY, FZ, Gm;
    /**
     * Set by StartGame like the switches above and not read in this class.
     */
    public static int Go;
    /**
     * -1 until the promotion screens decide whether their welcome page opens this run, then 0 when
     * it opened and 1 when not; each close of the promotion screens adds one.
     */
    public static int igpWelcomeState = -1;
    public static String VERSION;
    public static String VERSION_NAME;

    static boolean inCall;
    static boolean screenOn;
    static Toast toast;

    private CallStateListener callStateListener;

    public abstract void startApp();

    public abstract void destroyApp();

    /**
     * Reads an application property ("Name: value" lines of the JAD text kept in res/raw/content);
     * null when the property or the file is missing.
     */
    public static String getAppProperty(Context context, String key) {
        try {
            // An id of 0 (no content resource) makes openRawResource throw, which ends in null.
            int id = context.getResources().getIdentifier("content", "raw", context.getPackageName());
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(id), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines without a colon or starting with one. The split is at the
                // first colon, so "MIDlet-Name: A: B" gives "A: B". Keys compare case-sensitively
                // after trim.
                if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                    reader.close();
                    return line.substring(colon + 1).trim();
                }
            }
            reader.close();
        } catch (Exception e) {
        }
        return null;
    }

    public final void notifyDestroyed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // current and the DeviceUtils context are set before startApp, so code run from startApp
        // finds both.
        current = this;
        DeviceUtils.setContext(this);
        callStateListener = new CallStateListener(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        runOnUiThread(new KeepScreenOn(this));
        // Engine.initialize runs before startApp; a missing property is passed as null.
        Engine.initialize(getAppProperty(this, "MIDlet-Name"), getAppProperty(this, "MIDlet-Version"), getAppProperty(this, "MIDlet-Vendor"), getClass().getSimpleName());
        startApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No GameCore may exist yet, for example when the activity pauses before startApp built
        // one.
        if (GameCore.instance != null) {
            GameCore.instance.pauseGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GameCore.instance != null) {
            GameCore.instance.resumeGame();
        }
    }

    @Override
    protected void onDestroy() {
        // destroyApp runs first, while current and the listener are still in place.
        destroyApp();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        runOnUiThread(new KeepScreenOff(this));
        // Cleared only if still this activity, so a newer MidletActivity that already took over
        // keeps its entry.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
