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
 * Activity that hosts a MIDlet: startApp is V(), destroyApp is W(), notifyDestroyed is hg(). The
 * statics hold the running MIDlet activity (Fw), the launcher activity (Fx) and the launch
 * switches that StartGame sets.
 */
public abstract class MidletActivity extends Activity {
    public static MidletActivity Fw;
    public static Activity Fx;
    public static boolean FA, FD, FE, FF, FG, FH, FI, FL, FM, FO, FP, FQ, FR, FS, FT, FU, FX, FY, FZ, Gm;
    public static int Go;
    public static int Gh = -1;
    public static String VERSION;
    public static String FK;

    static boolean inCall;
    static boolean screenOn;
    static Toast toast;

    private CallStateListener callStateListener;

    public abstract void V();

    public abstract void W();

    static void setInCall(boolean value) {
        inCall = value;
    }

    /**
     * Reads an application property ("Name: value" lines of the JAD text kept in res/raw/content);
     * null when the property or the file is missing.
     */
    public static String a(Context context, String key) {
        try {
            int id = context.getResources().getIdentifier("content", "raw", context.getPackageName());
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(id), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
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

    public final void hg() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fw = this;
        DeviceUtils.setContext(this);
        callStateListener = new CallStateListener(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        runOnUiThread(new KeepScreenOn(this));
        Engine.initialize(a(this, "MIDlet-Name"), a(this, "MIDlet-Version"), a(this, "MIDlet-Vendor"), getClass().getSimpleName());
        V();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (GameCore.instance != null) {
            GameCore.instance.pauseGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GameCore.instance != null) {
            GameCore.instance.w();
        }
    }

    @Override
    protected void onDestroy() {
        W();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        runOnUiThread(new KeepScreenOff(this));
        if (Fw == this) {
            Fw = null;
        }
        super.onDestroy();
    }
}
