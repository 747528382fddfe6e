/*
 * Reacts to telephony call-state changes by pausing the game's audio and play when a call rings or
 * is taken, and by clearing the shared MidletActivity.inCall flag when the line goes idle.
 */
package javax.microedition.midlet;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import javax.microedition.graphics.GameCore;

final class CallStateListener extends PhoneStateListener {

    @Override
    public final void onCallStateChanged(int state, String s) {
        boolean pause;

        switch(state) {
            case TelephonyManager.CALL_STATE_IDLE:
                pause = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                pause = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                pause = true;
                break;
            default:
                pause = false;
        }

        // inCall makes each call pause the game only once: ringing then off-hook pauses on ringing
        // and skips off-hook, and only an idle or unknown state resets the flag.
        if(pause && !MidletActivity.inCall) {
            MidletActivity.inCall = true;
            GameCore.instance.pauseAudio();
            GameCore.instance.pauseGame();
        }
        else if(!pause) {
            MidletActivity.inCall = false;
        }
        super.onCallStateChanged(state, s);
    }

    private MidletActivity midletactivity;

    CallStateListener(MidletActivity midletactivity1) {
        super();
        midletactivity = midletactivity1;
    }
}
