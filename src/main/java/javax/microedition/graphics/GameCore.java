package javax.microedition.graphics;

import android.graphics.Canvas;
import android.view.KeyEvent;

/**
 * The MIDlet canvas: a Widget whose surface paints through paint(Painter) and whose Android keys
 * arrive as J2ME key codes, keyPressed on press and keyReleased on release.
 */
public abstract class GameCore extends Widget {
    /**
     * Set by the constructor, so it holds the most recently built canvas; MidletActivity reads it
     * to pause and resume the game.
     */
    public static GameCore instance;

    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;
    private static boolean optionL;
    private static boolean optionN;
    /**
     * Defaults used until setBackKeyCode or setMenuKeyCode change them; both are negative, like
     * the other non-digit codes toJ2meKey returns.
     */
    private static int backKeyCode = -7;
    private static int menuKeyCode = -6;

    public GameCore() {
        instance = this;
    }

    public static void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    /** A launch switch that StartGame sets; nothing reads it. */
    public static void l(boolean value) {
        optionL = value;
    }

    /** A launch switch that StartGame sets; nothing reads it. */
    public static void n(boolean value) {
        optionN = value;
    }

    /** J2ME code sent for the Android back key. */
    public static void setBackKeyCode(int keyCode) {
        backKeyCode = keyCode;
    }

    /** J2ME code sent for the Android menu key. */
    public static void setMenuKeyCode(int keyCode) {
        menuKeyCode = keyCode;
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    public abstract void paint(Painter g);

    public void pauseGame() {
    }

    public void resumeGame() {
    }

    public void pauseAudio() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save/restore keeps the scale from adding up across frames; without restore each draw
        // would scale the last one again.
        canvas.save();
        canvas.scale(scaleX, scaleY);
        paint(new Painter(canvas));
        canvas.restore();
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        int code = toJ2meKey(event.getKeyCode());
        if (code == 0) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            keyPressed(code);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            keyReleased(code);
        }
        return true;
    }

    private static int toJ2meKey(int keyCode) {
        // Digits become their character codes, e.g. KEYCODE_5 gives '5', which is 53.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
                return '*';
            case KeyEvent.KEYCODE_POUND:
                return '#';
            case KeyEvent.KEYCODE_DPAD_UP:
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return -5;
            case KeyEvent.KEYCODE_BACK:
                return backKeyCode;
            case KeyEvent.KEYCODE_MENU:
                return menuKeyCode;
            default:
                // 0 marks a key with no J2ME code; onKeyEvent reports it as unhandled.
                return 0;
        }
    }
}
