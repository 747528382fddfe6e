/*
 * Drives the launcher activity Start under Robolectric through its screens and checks what lands
 * in AppState, shared preferences, dialogs and started intents. Each test begins from
 * freshProcess, and most tests reach the menu through startToMenu, which waits on
 * AppState.currentLayoutId while it idles the main looper. The demo tests follow the chain Start,
 * StartGame, GloftUNOG and back to Start, and they save screenshots under shots/.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MidletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import phone.AppRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The SMS front end as the launcher starts it: terms, splash chain, main menu, demo, demo end, exit. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrontEndTest {

    /**
     * Runs before each test, and some tests call it again before a second launch. The four
     * AppState fields are private, so they are reached by reflection. A pending screenTimer is
     * cancelled before it is cleared so its thread cannot fire into a later test, and the other
     * three fields go back to false.
     */
    @Before
    public void freshProcess() throws Exception {
        // statics a new process would not have
        for (String name : new String[] {"hasWindowFocus", "hasFocusOnResume", "paused", "screenTimer"}) {
            java.lang.reflect.Field f = AppState.class.getDeclaredField(name);
            f.setAccessible(true);
            if (f.get(null) instanceof java.util.Timer) {
                ((java.util.Timer) f.get(null)).cancel();
            }
            f.set(null, name.equals("screenTimer") ? null : Boolean.FALSE);
        }
        Start.hasWindowFocus = false;
        Start.instance = null;
        Start.gameActivity = null;
        AppState.profileManager = null;
        AppState.profileLoading = false;
        AppState.screenReady = false;
        AppState.currentLayoutId = -1;
        AppState.demoEnded = false;
        AppState.demoEndedDialogShown = false;
        // Clearing these stops a test from seeing the activities of an earlier one.
        MidletActivity.current = null;
        MidletActivity.launcher = null;
    }

    /**
     * Polls every 50 ms for up to 20 seconds and idles the main looper each time so that posted
     * work and timers run. On a timeout the message shows the layout, screenReady and
     * profileLoading, which tells where the chain stopped.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out on layout " + AppState.currentLayoutId + " ready " + AppState.screenReady + " loading " + AppState.profileLoading, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The stored flag is the inverse of agreed: KEY_ENTER_CONFIRMED true means the terms popup is
     * still due. termsAgreeGoesOnAndIsRemembered finds false after the agree click. commit writes
     * synchronously, so Start sees the value.
     */
    private static void termsAgreed(boolean agreed) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("KEY_ENTER_CONFIRMED", !agreed).commit();
    }

    /**
     * Skips the terms, gives window focus after setup, and returns once the main menu layout is
     * up.
     */
    private static ActivityController<Start> startToMenu() throws InterruptedException {
        termsAgreed(true);
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup().windowFocusChanged(true);
        await(() -> AppState.currentLayoutId == R.layout.layout_main_menu);
        return start;
    }

    private static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Draws the view into a bitmap of its current size and saves it as shots/<name>.png. The view
     * must already be laid out, because a zero width or height makes createBitmap throw.
     */
    private static void shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void splashChainEndsOnMainMenuWithTrials() throws Exception {
        termsAgreed(true);
        Start start = Robolectric.buildActivity(Start.class).setup().windowFocusChanged(true).get();
        // The operator layout is already showing right after focus; the logo screen and then the
        // menu follow, and each is awaited.
        assertEquals(R.layout.layout_operator, AppState.currentLayoutId);
        assertNotNull(view(start, R.id.operator_logo));
        await(() -> AppState.currentLayoutId == R.layout.layout_gameloftlogo);
        await(() -> AppState.currentLayoutId == R.layout.layout_main_menu);
        assertNotNull(AppState.profileManager.getProfilesList2());
        assertEquals(View.VISIBLE, view(start, R.id.button_play_demo).getVisibility());
        String trials = ((TextView) view(start, R.id.text_view_trials_messasge)).getText().toString();
        // With no attempts stored yet, the menu offers a 60-second demo with three plays.
        assertTrue(trials, trials.contains("60 seconds") && trials.contains("left: 3"));
        shot(start.getWindow().getDecorView(), "main_menu");
    }

    @Test
    public void termsAgreeGoesOnAndIsRemembered() throws Exception {
        termsAgreed(false);
        // Built step by step without windowFocusChanged, so the terms popup opens before any
        // splash screen.
        ActivityController<Start> controller = Robolectric.buildActivity(Start.class).create().start().postCreate(null).resume().visible();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        shot(terms.getWindow().getDecorView(), "terms_popup");
        terms.findViewById(R.id.btn_dialog_positive).performClick();
        controller.windowFocusChanged(true);     // the popup gives the focus back
        assertFalse(terms.isShowing());
        assertEquals(R.layout.layout_operator, AppState.currentLayoutId);
        Context app = RuntimeEnvironment.getApplication();
        // Agreeing stores false, so later launches skip the popup.
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("KEY_ENTER_CONFIRMED", true));
    }

    @Test
    public void termsDisagreeOrBackEndsTheApp() throws Exception {
        termsAgreed(false);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertTrue(start.isFinishing());

        // Resets the statics so that the second launch starts like a new process. Back on the
        // popup must end the app just as the negative button does.
        freshProcess();
        termsAgreed(false);
        start = Robolectric.buildActivity(Start.class).setup().get();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(start.isFinishing());
    }

    @Test
    public void playDemoTakesOneTrialAndLaunchesTheGame() throws Exception {
        ActivityController<Start> controller = startToMenu();
        Start start = controller.get();
        // Attempts are stored encoded and read through readAttempts. The count is 3 before the
        // click, and the click lowers it to 2 before the game starts.
        assertEquals(3, Logger.readAttempts(Logger.getInt("PREFERENCES_DEMO_ATTEMPTS", AppState.demoTrials)));
        view(start, R.id.button_play_demo).performClick();
        assertTrue(start.isFinishing());
        Intent demo = shadowOf(start).getNextStartedActivity();
        assertEquals(StartGame.class.getName(), demo.getComponent().getClassName());
        assertEquals("demo", demo.getStringExtra("IS_DEMO"));
        assertEquals(2, Logger.readAttempts(Logger.getInt("PREFERENCES_DEMO_ATTEMPTS", 0)));

        // StartGame starts the game activity for a result with request code 274 and passes the
        // demo extra on.
        StartGame startGame = Robolectric.buildActivity(StartGame.class, demo).setup().get();
        ShadowActivity.IntentForResult game = shadowOf(startGame).getNextStartedActivityForResult();
        assertEquals("com.solsatra.android.LATAM.GloftUNOG.GloftUNOG", game.intent.getComponent().getClassName());
        assertEquals(274, game.requestCode);
        assertEquals("demo", game.intent.getStringExtra("IS_DEMO"));
    }

    @Test
    public void demoEndBringsTheDemoEndedScreenAndANewStartHasOneTrialLess() throws Exception {
        ActivityController<Start> menu = startToMenu();
        view(menu.get(), R.id.button_play_demo).performClick();
        Intent demo = shadowOf(menu.get()).getNextStartedActivity();
        menu.pause().stop().destroy();                       // Start finishes when the demo starts
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(23426));   // left unbought: the reminder
        StartGame startGame = Robolectric.buildActivity(StartGame.class, demo).setup().get();
        ActivityController<GloftUNOG> game = Robolectric.buildActivity(GloftUNOG.class, shadowOf(startGame).getNextStartedActivityForResult().intent).setup();
        // Advancing the clock by 59 seconds and then by one more checks that the demo-end flag is
        // set by 59 s and cleared by 60 s. By then the game has also started Start.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(Logger.getBoolean("PREFERENCES_DEMO_APPLICATION_END"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(Logger.getBoolean("PREFERENCES_DEMO_APPLICATION_END"));
        Intent wrapper = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Start.class.getName(), wrapper.getComponent().getClassName());

        // A Start opened by the game shows the demo-ended layout, clears notification 23426, and
        // offers getting the game and exit but not code entry.
        Start ended = Robolectric.buildActivity(Start.class, wrapper).setup().windowFocusChanged(true).get();
        assertEquals(R.layout.layout_demo_ended, AppState.currentLayoutId);
        assertNull(shadowOf(notifications).getNotification(23426));
        assertEquals(View.VISIBLE, view(ended, R.id.button_get_the_game).getVisibility());
        assertEquals(View.GONE, view(ended, R.id.button_insert_code).getVisibility());
        assertEquals(View.VISIBLE, view(ended, R.id.button_exit).getVisibility());
        shot(ended.getWindow().getDecorView(), "demo_ended");
        game.pause().stop().destroy();

        // A new process must find the attempt that the demo spent: left: 2.
        freshProcess();
        Start again = startToMenu().get();
        String trials = ((TextView) view(again, R.id.text_view_trials_messasge)).getText().toString();
        assertTrue(trials, trials.contains("left: 2"));
    }

    @Test
    public void noTrialLeftHidesPlayDemo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the encoded value for zero attempts directly, so the menu opens with no plays
        // left.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("PREFERENCES_DEMO_ATTEMPTS", Logger.writeAttempts(0)).commit();
        Start start = startToMenu().get();
        assertEquals(View.GONE, view(start, R.id.button_play_demo).getVisibility());
        assertTrue(((TextView) view(start, R.id.text_view_trials_messasge)).getText().toString().contains("no demo plays left"));
    }

    /**
     * Sends a full Back press, down then up. It takes Window.Callback so that both activities and
     * dialogs can receive it.
     */
    static void back(android.view.Window.Callback target) {
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backOnTheMenuAsksExitNoStaysYesEnds() throws Exception {
        Start start = startToMenu().get();
        back(start);
        Dialog first = ShadowDialog.getLatestDialog();
        for (boolean shown : new boolean[] {true, false}) {   // opened by Back, it is spared one press
            back(first);
            assertEquals(shown, first.isShowing());
        }
        // The first round answers No and the app stays; the second answers Yes and Start finishes.
        // Idling lets the work posted by the click run before the check.
        for (int i = 0; i < 2; i++) {
            back(start);
            AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            assertEquals("Exit?", shadowOf(exit).getMessage().toString());
            exit.getButton(i == 0 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i == 1, start.isFinishing());
        }
    }

    @Test
    public void trialCountAndDemoTimeAreKeptEncoded() {
        // Every count, including -1 and 200, is stored as a value outside -1..200 and reads back
        // unchanged. 60000 ms survives clampDemoTime followed by toMillis.
        for (int trials : new int[] {-1, 0, 3, 200}) {
            int stored = Logger.writeAttempts(trials);
            assertTrue(stored < -1 || stored > 200);
            assertEquals(trials, Logger.readAttempts(stored));
        }
        assertEquals(60000L, Logger.toMillis(Logger.clampDemoTime(60000L)));
    }
}
