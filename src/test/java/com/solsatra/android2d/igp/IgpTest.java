/*
 * Runs the promotion screens against the free-game and link servers of ServerStandIn. IGPLoading
 * loads the data file, IGP lists two games, IGPScreenshot shows one, and IGPDownloadFreemium asks
 * for a link, downloads the APK and starts the installer. Robolectric only records started
 * activities, so next takes the next started intent and builds that activity, following a flow
 * screen by screen; intents for other apps, and for a screenshot screen that is still open, are
 * returned as they are. wrapperReady sets the wrapper's statics as they are while Start runs and
 * clears what earlier tests left behind.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.solsatra.android.LATAM.GloftUNOG.AppState;
import com.solsatra.android.LATAM.GloftUNOG.GloftUNOG;
import com.solsatra.android.LATAM.GloftUNOG.PurchaseTest;
import com.solsatra.android.LATAM.GloftUNOG.R;
import com.solsatra.android.LATAM.GloftUNOG.SMS;
import com.solsatra.android.LATAM.GloftUNOG.Start;
import com.solsatra.android.wrapper.DeviceUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MidletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import phone.AppRunner;
import standin.ServerStandIn;

/** The promotion screens: loading, list, one game, the free game's download. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IgpTest {
    Application app;

    @Before
    public void wrapperReady() throws Exception {
        // Each test starts with an OK reply carrying FREE_GAME_LINK; tests change the status and
        // body to cover failures.
        ServerStandIn.startFreeGames();
        ServerStandIn.freeLinkStatus = 200;
        ServerStandIn.freeLinkBody = "OK|10003|0|" + ServerStandIn.FREE_GAME_LINK;
        app = RuntimeEnvironment.getApplication();
        DeviceUtils.setContext(app);
        // A StatFs on "/" now reports 524288 blocks, 262144 of them free and available.
        ShadowStatFs.registerStats("/", 1 << 19, 1 << 18, 1 << 18);
        // The wrapper's model is up (as while Start runs) and its profile was read.
        Class<?> appState = Class.forName("com.solsatra.android.LATAM.GloftUNOG.AppState");
        // Both fields are set by reflection, after AppState is loaded by name, as they cannot be
        // reached directly.
        for (String name : new String[] {"modelCreated", "initDone"}) {
            java.lang.reflect.Field f = appState.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, true);
        }
        com.solsatra.android.LATAM.GloftUNOG.AppState.profileLoading = false;
        IGP.isClosing = false;
        IGPScreenshot.activity = null;                               // none from an earlier test
        IGP.languageIndex = 0;
        SMS.clearWrapperData();                                      // no promotion screens left open by an earlier test
    }

    /**
     * Like PurchaseTest.until, but polls every 20 ms and names what it waited for.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The next activity the app started, started (or, for another app, its intent). */
    Object next(String what) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(what, () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        // && binds tighter than ||, so an intent is returned unbuilt when it has no component
        // (another app) or when it targets IGPScreenshot while that screen is still open.
        if (found[0].getComponent() == null || found[0].getComponent().getClassName().equals(IGPScreenshot.class.getName())
                && IGPScreenshot.activity != null && !IGPScreenshot.activity.isFinishing()) {
            return found[0];
        }
        try {
            // Otherwise the class is loaded by name, built with setup, idled, given window focus
            // and idled again, so its focus work has run before it is returned.
            Class<? extends Activity> type = Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(type, found[0]).setup().get();
            ShadowLooper.idleMainLooper();
            a.onWindowFocusChanged(true);
            ShadowLooper.idleMainLooper();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Dispatches a down and an up at the view's centre in screen coordinates, both at one
     * timestamp. This reaches touch listeners, which performClick would not.
     */
    static void touch(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            a.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * The latest dialog only while it is showing, so a dismissed one reads as null.
     */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** IGPDownloadFreemium as IGPScreenshot starts it for the free game (entry 1, the first free game). */
    IGPDownloadFreemium download() {
        // Opens the download screen directly with GAME_INDEX 1 and GAME_CODE "1".
        Intent intent = new Intent(app, IGPDownloadFreemium.class).putExtra("GAME_INDEX", 1).putExtra("GAME_CODE", "1");
        return Robolectric.buildActivity(IGPDownloadFreemium.class, intent).setup().get();
    }

    void loadData() {
        loadData(app);
    }

    /** The data as IGPLoading loads it; context gives the app properties. */
    void loadData(Context context) {
        // The 800x480 data file matches the landscape screen pinned in @Config.
        IGP.dataFileName = "dataIGP_800x480";
        IGP.init(context, 800, 480);
        // Nine phases, -1 through 7, loaded in ascending order.
        for (int phase = -1; phase <= 7; phase++) {
            IGP.loadResources(phase);
        }
    }

    /** The list of two games, loaded by IGPLoading as IGPLauncher.startLoading starts it. */
    IGP list() throws InterruptedException {
        // Language 0, landscape, no welcome page. The loader then starts IGP, which next builds.
        Intent launch = new Intent().setClassName(app, IGPLoading.class.getName())
                .putExtra("language", 0).putExtra("isPortrait", false).putExtra("hasWelcomePage", false);
        Robolectric.buildActivity(IGPLoading.class, launch).setup();
        IGP igp = (IGP) next("the list");
        ListView list = igp.findViewById(R.id.igp_listview_games);
        // getCount can already be 2 before rows are laid out, so the wait is on child views, which
        // the tests click.
        await("two rows", () -> list.getChildCount() == 2);
        return igp;
    }

    /**
     * Clicks the free game's splash in row 1, touches the hint, chooses Download now in the mobile
     * network dialog and follows intents until the installer. It expects a full progress bar,
     * "1.00MB / 1.00MB", a file the size of FREE_GAME, a last link request starting with the
     * free-link call, and the download screen finishing.
     */
    @Test
    public void loadingListOneGameAndFreeDownloadToInstaller() throws Exception {
        ListView list = list().findViewById(R.id.igp_listview_games);
        assertEquals("dataIGP_800x480", IGP.dataFileName);
        assertEquals(2, list.getCount());
        list.getChildAt(1).findViewById(R.id.wigp_img_splash_game).performClick();
        IGPScreenshot shot = (IGPScreenshot) next("the screenshot screen");
        assertEquals("TOUCH HERE TO DOWNLOAD FOR FREE", ((android.widget.TextView) shot.findViewById(R.id.wigp_tv_screenshot_hint)).getText().toString());
        touch(shot, shot.hintLayout);
        IGPDownloadFreemium freemium = (IGPDownloadFreemium) next("the download screen");
        await("the mobile network question", () -> dialog() != null);
        dialog().findViewById(R.id.btn_dialog3G_DownloadNow).performClick();
        Intent install = null;
        // Any intent other than ACTION_INSTALL_PACKAGE is skipped until the installer appears.
        while (install == null) {
            Object n = next("the installer");
            if (n instanceof Intent && Intent.ACTION_INSTALL_PACKAGE.equals(((Intent) n).getAction())) {
                install = (Intent) n;
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals(100, IGPDownloadFreemium.downloadProgressBar.getProgress());
        assertEquals("1.00MB / 1.00MB", IGPDownloadFreemium.statusTextView.getText().toString());
        // The installer's data URI points to the downloaded file, whose length must equal
        // FREE_GAME's.
        assertEquals(ServerStandIn.FREE_GAME.length, new File(install.getData().getPath()).length());
        assertTrue(ServerStandIn.freeLinkRequests.get(ServerStandIn.freeLinkRequests.size() - 1).startsWith("b=getfreedownloadlinkdigp|1769|0|"));
        assertTrue(freemium.isFinishing());
    }

    /**
     * Expects languages EN and SP, TILE of type 1 and KART of type 0, English slot strings, an
     * entry URL with a two-digit ctg, a 560-wide KART screenshot and a 540-wide background. With
     * languageIndex 1, reloading phases 0, 1 and 7 turns slotFree into GRATIS.
     */
    @Test
    public void dataChunksGiveLanguagesGamesStringsAndImages() {
        loadData();
        assertArrayEquals(new String[] {"EN", "SP"}, IGP.languages);
        assertEquals(2, IGP.entries.size());
        GameItem promo = (GameItem) IGP.entries.get(0), free = (GameItem) IGP.entries.get(1);
        assertEquals("TILE", promo.gameId);
        assertEquals(1, promo.gameType);
        assertEquals("KART", free.gameId);
        assertEquals(0, free.gameType);
        // slotGameNames + 1 indexes the name of entry 1.
        assertEquals("KART RUSH", IGP.getSlotStringValue(IGP.slotGameNames + 1));
        assertEquals("No network connection.", IGP.getSlotStringValue(IGP.slotNoNetwork));
        assertTrue(IGP.getEntryUrl(0), IGP.getEntryUrl(0).matches("http://iap\\.publisher\\.example/redir/\\?from=UNOG&game=TLQS&op=LATAM&ctg=SC\\d\\d&lg=EN"));
        Bitmap screenshot = (Bitmap) ((ArrayList) IGP.gameFrameBitmaps.get(1)).get(0);
        assertEquals(560, screenshot.getWidth());
        assertEquals(540, IGP.backgroundBitmap.getWidth());
        IGP.languageIndex = 1;
        IGP.loadResources(0);
        IGP.loadResources(1);
        IGP.loadResources(7);
        assertEquals("GRATIS", IGP.getSlotStringValue(IGP.slotFree));
    }

    /**
     * An OK reply with status 200 sets downloadLink. An empty body and a 503 both return false and
     * keep the earlier link, even when the 503 body holds another one.
     */
    @Test
    public void downloadLinkReplyOkEmptyAndNon200() {
        assertTrue(IGPDownloadFreemium.requestDownloadLink());
        assertEquals(ServerStandIn.FREE_GAME_LINK, IGPDownloadFreemium.downloadLink);
        ServerStandIn.freeLinkBody = "";
        assertFalse(IGPDownloadFreemium.requestDownloadLink());
        ServerStandIn.freeLinkStatus = 503;
        ServerStandIn.freeLinkBody = "OK|10003|0|http://iap.publisher.example/freemium/files/stale.apk";
        assertFalse(IGPDownloadFreemium.requestDownloadLink());
        assertEquals(ServerStandIn.FREE_GAME_LINK, IGPDownloadFreemium.downloadLink);
    }

    /**
     * Without Wi-Fi the screen asks first, and Cancel finishes it with no task started. With Wi-Fi
     * connected and enabled, a second screen starts downloadTask with no dialog, and the task is
     * cancelled so it does not run on past the test.
     */
    @Test
    public void mobileNetworkAsksBeforeDownloadWifiDoesNot() throws Exception {
        loadData();
        IGPDownloadFreemium freemium = download();
        await("the mobile network question", () -> dialog() != null);
        assertNull(IGPDownloadFreemium.downloadTask);
        dialog().findViewById(R.id.btn_dialog3G_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(freemium.isFinishing());
        assertNull(IGPDownloadFreemium.downloadTask);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        download();
        await("the download without a question", () -> IGPDownloadFreemium.downloadTask != null);
        assertNull(dialog());
        IGPDownloadFreemium.downloadTask.cancel(true);
    }

    /**
     * A start with the game already unlocked goes through StartGame to GloftUNOG, and the loop
     * builds each started activity until the game. Key 0 must start IGPLoading, which is only
     * created, and then IGP with two rows.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void boughtGameStartedAgainOpensTheListOnKey0() throws Exception {
        new PurchaseTest().freshProcess();
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("KEY_ENTER_CONFIRMED", false)
                .putBoolean("PREFERENCES_GAME_UNLOCKED", true).commit();              // bought on an earlier start
        Robolectric.buildActivity(Start.class).setup();
        Object game;
        do {
            game = next("the full game");                                              // StartGame, then the game
        } while (!(game instanceof GloftUNOG));
        Canvas screen = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        View view = ((Activity) game).getWindow().getDecorView();
        view.draw(screen);                                                             // the game's first frame
        // Down followed by up makes one key press.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            ((Activity) game).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_0));
        }
        // Each poll also draws a frame; peek leaves the intent in place for the next step.
        await("the loading screen", () -> { view.draw(screen); return shadowOf(app).peekNextStartedActivity() != null; });
        // created only: the main looper is not idled while the loader polls, so a loader that never ends fails here
        Robolectric.buildActivity(IGPLoading.class, shadowOf(app).getNextStartedActivity()).create();
        // Waits without idling the main looper until the loader starts IGP, naming
        // IGPLoading.state on a timeout.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(app).peekNextStartedActivity() == null; Thread.sleep(20)) {
            assertTrue("the loading screen waits at step " + IGPLoading.state, System.currentTimeMillis() < end);
        }
        ListView list = ((IGP) next("the list")).findViewById(R.id.igp_listview_games);
        await("two rows", () -> list.getChildCount() == 2);
        ((Activity) game).finish();
    }

    /**
     * The front end reaches its main menu on a Mexican SIM, then the full game and the list open.
     * The promoted entry's hint opens Start, which starts the order SMS with number 12345. After a
     * send result of 1 with no reply, the menu's IGP button leads back to IGPScreenshot.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)                           // the profile server stand-in is https
    public void promotedGameHintBuysItByTheFrontEndsSmsAndComesBack() throws Exception {
        // The front end was up on the phone's SIM (no feed from the profile server: bundled profiles), then the full game.
        new PurchaseTest().freshProcess();
        ShadowTelephonyManager sim = shadowOf(app.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimCountryIso("mx");
        sim.setSimOperator("334020");
        sim.setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("KEY_ENTER_CONFIRMED", false).commit();
        Robolectric.buildActivity(Start.class).setup().windowFocusChanged(true);
        await("the main menu", () -> AppState.currentLayoutId == R.layout.layout_main_menu);
        Robolectric.buildActivity(GloftUNOG.class, new Intent().putExtra("IS_FULL", true)).setup();
        Robolectric.buildActivity(IGPLoading.class, new Intent(app, IGPLoading.class).putExtra("hasWelcomePage", false)).setup();
        ListView list = ((IGP) next("the list")).findViewById(R.id.igp_listview_games);
        await("two rows", () -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.wigp_img_splash_game).performClick();         // TILE QUEST, promoted
        IGPScreenshot shot = (IGPScreenshot) next("the screenshot screen");
        touch(shot, shot.hintLayout);
        Start buy = (Start) next("the front end");
        IntentForResult send = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(666, send.requestCode);
        assertEquals("12345", send.intent.getStringExtra("SMS_SERVER_NUMBER"));   // the SIM carrier's DIGP profile
        assertTrue(send.intent.getStringExtra("SMS_TEXT").startsWith("BUY SolsatraOrder "));
        shadowOf(buy).receiveResult(send.intent, 1, null);                         // sent; no reply ever comes
        ShadowLooper.idleMainLooper();
        buy.findViewById(R.id.button_main_menu_IGP).performClick();
        assertEquals(IGPScreenshot.class.getName(), ((Intent) next("back")).getComponent().getClassName());
    }

    /**
     * One back press, down and up, must close the list once and finish IGP; two closes would raise
     * the count by 2.
     */
    @Test
    public void backOnTheListClosesItOnce() throws Exception {
        IGP igp = list();
        int closes = MidletActivity.igpWelcomeState;                                   // closeIgp counts each close
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            igp.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertEquals(closes + 1, MidletActivity.igpWelcomeState);
        assertTrue(igp.isFinishing());
    }

    /**
     * Copies the raw content resource without its URL-TEMPLATE-GAME lines and serves the copy
     * through a Resources subclass and a ContextWrapper. Loading must still give two entries, with
     * KART second.
     */
    @Test
    public void withoutUrlTemplateTheGamesAreStillListed() throws Exception {
        Resources res = app.getResources();
        StringBuilder content = new StringBuilder();
        int id = res.getIdentifier("content", "raw", app.getPackageName());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(res.openRawResource(id), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("URL-TEMPLATE-GAME:")) {
                    content.append(line).append('\n');
                }
            }
        }
        // Every raw id gets the filtered content as a new stream on each call, so it can be read
        // more than once.
        Resources noTemplate = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public InputStream openRawResource(int rawId) {
                return new ByteArrayInputStream(content.toString().getBytes());
            }
        };
        // Cleared so that the assertions see a fresh load, not entries left by an earlier test.
        IGP.entries = null;
        loadData(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return noTemplate;
            }
        });
        assertNotNull(IGP.entries);
        assertEquals(2, IGP.entries.size());
        assertEquals("KART", ((GameItem) IGP.entries.get(1)).gameId);
    }

    /**
     * startLoading(0, true, false), with an activity as DeviceUtils' context, must start
     * IGPLoading with isPortrait true.
     */
    @Test
    public void portraitGameAsksForAPortraitLoadingScreen() {
        DeviceUtils.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        IGPLauncher.startLoading(0, true, false);
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(IGPLoading.class.getName(), loading.getComponent().getClassName());
        assertTrue(loading.getBooleanExtra("isPortrait", false));
    }

    /**
     * Text repeated 8 times is wider than the view. The saved state is written to a Parcel,
     * rewound with setDataPosition(0) and read back with the test's class loader, and needsScroll
     * must still be true.
     */
    @Test
    public void scrollingHintStateComesBackFromItsParcel() {
        IGPTextViewScroller hint = new IGPTextViewScroller(app);
        hint.setText("TOUCH HERE TO DOWNLOAD FOR FREE ".repeat(8));                      // wider than the screen
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(hint.onSaveInstanceState(), 0);
        parcel.setDataPosition(0);
        ScrollerSavedState state = parcel.readParcelable(IgpTest.class.getClassLoader());
        parcel.recycle();
        assertTrue(state.needsScroll);
    }

    /**
     * checkActivities(true) makes starting an activity throw when nothing can handle the intent,
     * so there is no browser and no installer. Result 101 with a link, result 102 followed by the
     * dialog's negative button, and a finished download must each leave no crash. The last one
     * finishes the download screen with DIALOG_IGP_ERROR_DOWNLOAD_FAILED.
     */
    @Test
    public void noBrowserOrInstallerForTheFreeGameLeavesNoCrashAndReportsTheFailedInstall() throws Exception {
        ((ListView) list().findViewById(R.id.igp_listview_games)).getChildAt(1).findViewById(R.id.wigp_img_splash_game).performClick();
        IGPScreenshot shot = (IGPScreenshot) next("the screenshot screen");
        shadowOf(app).checkActivities(true);                                  // no browser, no installer
        try {
            // the download screen answers 101: open the link in the browser
            IGPScreenshot.buyOrDownload(shot);
            IGPDownloadFreemium.downloadLink = ServerStandIn.FREE_GAME_LINK;
            shadowOf(shot).receiveResult(shadowOf(shot).getNextStartedActivityForResult().intent, 101, null);
            assertFalse(shot.isFinishing());

            // the download failed (102), and the dialog's open-link button opens the game's page
            FreemiumConfig.showProgress = false;
            IGPScreenshot.buyOrDownload(shot);
            shadowOf(shot).receiveResult(shadowOf(shot).getNextStartedActivityForResult().intent, 102, null);
            ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertFalse(shot.isFinishing());

            // the free game was downloaded; the installer does not open
            IGPDownloadFreemium freemium = download();
            // The APK is placed in the temp download path under apkFileName before onStatus
            // reports STATUS_OK.
            IGPDownloadFreemium.downloadDir = IGPDownloadFreemium.getTempDownloadPath();
            IGPDownloadFreemium.apkFileName = "kart.apk";
            new File(IGPDownloadFreemium.downloadDir, "kart.apk").createNewFile();
            freemium.onStatus(FileDownloadTask.STATUS_OK);
            assertTrue(freemium.isFinishing());
            assertEquals(IGP.DIALOG_IGP_ERROR_DOWNLOAD_FAILED, shadowOf(freemium).getResultCode());
        } finally {
            // Restores showProgress and turns activity checks off again for later tests.
            FreemiumConfig.showProgress = true;
            shadowOf(app).checkActivities(false);
        }
    }
}
