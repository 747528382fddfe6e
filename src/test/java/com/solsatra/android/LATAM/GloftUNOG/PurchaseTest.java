/*
 * Drives the Start activity under Robolectric through buying the full game, and checks what each
 * step leaves in AppState, the shared preferences and the intents Start fires. Every test begins
 * with freshProcess, which starts the profile and billing servers of ServerStandIn and puts
 * AppState's statics back to their defaults, because statics outlive a test in one JVM. boot then
 * fakes a ready SIM of a given country and operator and builds Start. menu also hands Start window
 * focus and waits for the main menu. click and find press buttons by their visible text, and until
 * pumps the main looper until a condition holds.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import phone.AppRunner;
import standin.ServerStandIn;

/** Buying the full game through Start: profiles, SMS and HTTP billing (both end unpaid), the unlock code. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PurchaseTest {
    /**
     * The application Robolectric built; boot sets its SIM, permissions and preferences before
     * Start is created from it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by boot; menu uses it to hand Start window focus.
     */
    ActivityController<Start> controller;
    /**
     * The activity under test, read by click, text and the shadow checks of started intents.
     */
    Start start;

    /**
     * Public so that IgpTest can run the same reset before it brings up the front end.
     */
    @Before
    public void freshProcess() throws Exception {
        ServerStandIn.startProfileAndBillingServers();
        // Runs FrontEndTest's reset first, then adds the resets the buy flow needs on top of it.
        new FrontEndTest().freshProcess();
        AppState.resetState();
        // Set again before every test so that a value from an earlier test does not carry over.
        AppState.pendingSmsTimeout = -1;
        AppState.useCacheProfile = false;
        // Both names are fields that cannot be reached directly, so reflection with setAccessible
        // clears them. f.set(null, ...) only works because they are static.
        for (String name : new String[] {"recoveryMode", "unlockCodeRequested"}) {
            java.lang.reflect.Field f = AppState.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
        // Cleared like the fields above, since this static also survives from one test to the
        // next.
        Start.smsReceiverRegistered = false;
    }

    /** Starts Start on a phone whose SIM is of the country and operator given. */
    Start boot(String iso, String operator, boolean smsWasSent) {
        ShadowTelephonyManager sim = shadowOf(app.getSystemService(TelephonyManager.class));
        // The operator string is MCC followed by MNC, so "334020" is MCC 334 with MNC 020, the
        // form later tests match carriers against.
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimCountryIso(iso);
        sim.setSimOperator(operator);
        sim.setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
        // Granted before setup, so the permissions are already held when Start is created.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        // commit writes synchronously, so both flags are on disk before Start is built.
        // KEY_ENTER_CONFIRMED is false and PREFERENCES_SMS_WAS_SENT is as the caller asked.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("KEY_ENTER_CONFIRMED", false)
                .putBoolean("PREFERENCES_SMS_WAS_SENT", smsWasSent).commit();
        // setup runs create, start, postCreate, resume and visible in order.
        controller = Robolectric.buildActivity(Start.class).setup();
        return start = controller.get();
    }

    /**
     * Boots as boot does, hands Start window focus, then polls until AppState reports the main
     * menu layout.
     */
    void menu(String iso, String operator, boolean smsWasSent) throws Exception {
        boot(iso, operator, smsWasSent);
        controller.windowFocusChanged(true);
        until(() -> AppState.currentLayoutId == R.layout.layout_main_menu);
    }

    /**
     * Polls every 50 ms for up to 20 s and idles the main looper between checks so that posted
     * work runs. A condition that is already true returns without idling. On a timeout the message
     * names the current layout id, which shows where the flow stopped.
     */
    static void until(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out on layout " + AppState.currentLayoutId, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The shown view with this text (new lines read as spaces), or null. */
    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().replace('\n', ' ').equals(text) && v.isShown()) {
            return (TextView) v;
        }
        // For a view that is not a ViewGroup the loop condition fails at once, so the search ends
        // there.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches the latest dialog's window while it is still showing, otherwise the activity's
     * window, so a dismissed dialog left in ShadowDialog is ignored. After performClick the main
     * looper is idled once, so handlers posted by the click run before the next assertion.
     */
    void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : start.getWindow().getDecorView();
        TextView view = find(root, text);
        assertNotNull("no \"" + text + "\" on layout " + AppState.currentLayoutId, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the text of a view on Start's current layout. The cast fails if the id is not a
     * TextView.
     */
    String text(int id) {
        return ((TextView) start.findViewById(id)).getText().toString();
    }

    /**
     * The unlock state, read through Logger under PREFERENCES_GAME_UNLOCKED.
     */
    static boolean unlocked() {
        return Logger.getBoolean("PREFERENCES_GAME_UNLOCKED");
    }

    /**
     * A Mexican SIM with no feed lists countries first. Other countries adds a web store entry
     * whose link must carry from=UNOG and lang=en. Argentina then offers carriers, and Example Net
     * AR leads to the buy menu of profile 202, whose terms show its price.
     */
    @Test
    public void getTheGameListsCountriesThenCarriersAndOtherCountriesOpensTheStore() throws Exception {
        menu("mx", "334020", false);                 // the profile server has no feed for this SIM
        click("Get the full game");
        assertEquals(R.layout.layout_country_selection, AppState.currentLayoutId);
        assertNotNull(find(start.getWindow().getDecorView(), "Mexico"));
        click("Other countries");
        click("Other countries (web store)");
        // getNextStartedActivity removes the intent it returns, so the browser intent is consumed
        // here.
        assertEquals("https://store.example/android/?from=UNOG&lang=en", shadowOf(start).getNextStartedActivity().getDataString());
        // The test expects the country list to stay in place after the web store is opened, so
        // Argentina can still be clicked.
        click("Argentina");
        assertEquals(R.layout.layout_carrier_selection, AppState.currentLayoutId);
        click("Example Net AR");
        assertEquals(R.layout.layout_sms_buy_menu, AppState.currentLayoutId);
        // Field 0 of a profile is the id that getProfile looks up elsewhere, here 202.
        assertEquals("202", AppState.getProfileField(0));
        click("Terms");
        assertTrue(text(R.id.textView_legal_text).contains("1.50 USD (example)"));
    }

    /**
     * With an Argentine SIM the profile server answers a feed, and initProfile has finished with
     * it by the time it returns, as the assertions rely on. The current profile is 901 with
     * primary entry AR and fields 11 and 12 from the feed. Field 3 lists carriers as name<MNC>
     * joined by '~', the first one marked by a leading '*'. The feed is also cached under
     * PREFERENCES_CACHED_PROFILE followed by the SIM operator, starting with the profile id and
     * ';'.
     */
    @Test
    public void theServerFeedOfTwoCarriersIsParsedAndCachedForTheSimOperator() {
        boot("ar", "722310", false);
        AppState.initProfile();
        assertTrue(AppState.profilesLoaded);
        SmsProfile profile = AppState.profileManager.getCurrentProfile();
        assertEquals("901", profile.getProperty(0));
        assertEquals("AR", profile.getPrimaryEntry().code);
        assertEquals("GAME", profile.getProperty(11));
        assertEquals("34567", profile.getProperty(12));
        String carriers = profile.getProperty(3);
        assertEquals("*Example Mobile AR<310>~Example Net AR<340>", carriers);
        // AppState.MNC is set directly. 310 and 340 appear in the list and 020 does not, so only
        // 020 is expected to be refused.
        for (String mnc : new String[] {"310", "340", "020"}) {
            AppState.MNC = mnc;
            assertEquals(!mnc.equals("020"), AppState.isCarrierAllowed(carriers));
        }
        assertTrue(Logger.getString("PREFERENCES_CACHED_PROFILE722310").startsWith("901;"));
    }

    /**
     * A Mexican SIM gets no feed, so the five bundled profiles load, the standard one is 101 for
     * the SIM's carrier and the profile type is "1". A cached feed line then replaces them with
     * the single profile 301 and type "2", while loadProfilesFromServer returns false because no
     * feed came from the server. A cached DIGP line likewise yields DIGP profile 101.
     */
    @Test
    public void withoutAFeedTheBundledFilesServeAndAfterwardsTheCachedFeed() {
        boot("mx", "334020", false);
        AppState.initProfile();                       // the server answers no feed, nothing is cached
        assertFalse(AppState.profilesLoaded);
        assertEquals(5, AppState.profileManager.getProfilesList2().size());
        assertEquals("101", AppState.profileManager.getStandardProfile().getProperty(0));   // the SIM's carrier
        assertEquals("1", Start.getProfileType());
        // The fifth line (index 4) of the bundled profilesPromo resource is saved as if it had
        // been cached on an earlier run.
        AppState.saveCachedProfile(Logger.readResourceLines("profilesPromo", "UTF-8", "\n")[4]);   // a feed kept before
        assertFalse(AppState.profileManager.loadProfilesFromServer(AppState.purchaseRequest));
        assertEquals(1, AppState.profileManager.getProfilesList2().size());
        assertEquals("301", AppState.profileManager.getCurrentProfile().getProperty(0));
        assertEquals("2", Start.getProfileType());
        AppState.isPromoState = true;                 // a feed of one line holds no promo profile
        // The finally block resets isPromoState, so a failed assertion cannot leak promo state
        // into later tests.
        try {
            AppState.profileManager.loadProfilesFromServer(AppState.purchaseRequest);
            assertEquals("301", AppState.profileManager.getCurrentProfile().getProperty(0));
        } finally {
            AppState.isPromoState = false;
        }
        // The first line (index 0) of the same resource is saved as the cached DIGP feed.
        AppState.saveCachedDigpProfile(Logger.readResourceLines("profilesPromo", "UTF-8", "\n")[0]);   // the promoted game's
        assertFalse(AppState.profileManager.loadDigpFromServer(AppState.purchaseRequest));
        assertEquals("101", AppState.profileManager.getDigpProfile().getProperty(0));
    }

    /**
     * A shadow NetworkInfo of the given type in DISCONNECTED state with subtype 0. available says
     * whether that network could connect at all.
     */
    static NetworkInfo disconnected(int type, boolean available) {
        return ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, available, NetworkInfo.State.DISCONNECTED);
    }

    /**
     * The server has a feed for this SIM, but for both network setups the cached feed is cleared
     * and the profiles are reloaded. With nothing connected, the test expects the five bundled
     * profiles and profilesLoaded false.
     */
    @Test
    public void withoutAConnectedNetworkTheProfilesReloadFromTheBundledFiles() throws Exception {
        menu("ar", "722310", false);                  // the profile server holds a feed for this SIM
        ShadowConnectivityManager network = shadowOf(start.getSystemService(ConnectivityManager.class));
        NetworkInfo wifiOn = disconnected(ConnectivityManager.TYPE_WIFI, true);
        NetworkInfo wifiOff = disconnected(ConnectivityManager.TYPE_WIFI, false);
        NetworkInfo dataOff = disconnected(ConnectivityManager.TYPE_MOBILE, true);
        // Wi-Fi on but not connected with mobile data off; then a device without a mobile network
        for (NetworkInfo[] wifiAndMobile : new NetworkInfo[][] {{wifiOn, dataOff}, {wifiOff, null}}) {
            network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiAndMobile[0]);
            // A null TYPE_MOBILE entry makes the device report no mobile network at all.
            network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, wifiAndMobile[1]);
            // Cleared on each pass, so the reload cannot fall back on the feed cached at boot.
            Logger.clearCachedProfiles();              // the server's feed, cached at the start
            Start.gameActivity.reinitProfile();
            // reinitProfile does not finish before it returns, so the loop waits for
            // profileLoading to go false.
            until(() -> !AppState.profileLoading);
            assertFalse(AppState.profilesLoaded);
            assertEquals(5, AppState.profileManager.getProfilesList2().size());
        }
    }

    /**
     * The SMS route end to end. The SIM carrier's buy menu opens a confirmation dialog that
     * survives one back press. Start then starts SMSSender for result with code 666, number 12345
     * and an order text. SMSSender sends it through SmsManager; a RESULT_OK sent broadcast
     * finishes the sender with result 1, and Start stays on the sending layout with
     * PREFERENCES_SMS_WAS_SENT recorded. Of two incoming texts, only the one holding the code
     * computed from PREFERENCES_UNIQUE_CODE unlocks the game.
     */
    @Test
    public void buyBySmsSendsTheOrderAndOnlyAnSmsHoldingTheCodeUnlocks() throws Exception {
        menu("mx", "334020", false);
        click("Get the full game");
        click("Mexico");                             // the SIM's carrier: its buy menu at once
        assertEquals(R.layout.layout_sms_buy_menu, AppState.currentLayoutId);
        click("Buy the full game 1.00 USD (example)");
        FrontEndTest.back(ShadowDialog.getLatestDialog());   // the confirmation is spared one press
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click("OK, buy");                            // the profile's buy confirmation
        IntentForResult send = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(666, send.requestCode);
        assertEquals(app.getPackageName() + ".SMSSender", send.intent.getComponent().getClassName());
        assertEquals("12345", send.intent.getStringExtra("SMS_SERVER_NUMBER"));
        String order = send.intent.getStringExtra("SMS_TEXT");
        // The order must be "BUY SolsatraOrder ", then Base64 characters with optional '='
        // padding, then exactly one trailing space.
        assertTrue(order, order.matches("BUY SolsatraOrder [A-Za-z0-9+/]+=* "));
        assertEquals(R.layout.layout_sms_sending, AppState.currentLayoutId);

        // Robolectric only records activities started for result, so SMSSender is built here from
        // the captured intent.
        SMSSender sender = Robolectric.buildActivity(SMSSender.class, send.intent).setup().get();
        ShadowSmsManager carrier = shadowOf(SmsManager.getDefault());
        // Polled, since the message need not be sent while setup runs.
        until(() -> carrier.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = carrier.getLastSentTextMessageParams();
        assertEquals("12345", sms.getDestinationAddress());
        assertEquals(order, sms.getText());
        // The sent PendingIntent's saved intent is replayed as an ordered broadcast with
        // RESULT_OK, which is how SmsManager reports a successful send.
        app.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        ShadowLooper.idleMainLooper();
        assertTrue(sender.isFinishing());
        // The sender reports 1, and the next step hands the same 1 back to Start as the result.
        assertEquals(1, shadowOf(sender).getResultCode());
        shadowOf(start).receiveResult(send.intent, 1, null);
        assertEquals(R.layout.layout_sms_sending, AppState.currentLayoutId);   // waiting for the code
        assertTrue(Logger.getBoolean("PREFERENCES_SMS_WAS_SENT"));

        // The expected code comes from the app's own Logger.computeUnlockCode applied to the
        // stored unique code.
        String code = Logger.computeUnlockCode(Logger.getString("PREFERENCES_UNIQUE_CODE"));
        // The first text has no code. The unlocked check at the top of the second pass proves it
        // left the game locked, and the check after the loop covers the second text.
        for (String body : new String[] {"Thanks for your order", "Your unlock code: " + code}) {
            assertFalse(unlocked());
            // SMS_RECEIVED with a "pdus" array of raw PDUs is the form in which the platform
            // delivers an incoming text.
            Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
            app.sendBroadcast(received.putExtra("pdus", new Object[] {deliverPdu(body)}));
            ShadowLooper.idleMainLooper();
        }
        assertTrue(unlocked());
        assertEquals(R.layout.layout_unlocked_silent, AppState.currentLayoutId);
    }

    /** An SMS-DELIVER PDU from 12345 with a UCS-2 body. */
    static byte[] deliverPdu(String body) {
        // UTF-16BE gives the UCS-2 bytes, two per character.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // All header bytes are fixed except the last, which carries the body's length in bytes.
        byte[] head = {0, 4, 5, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0, 8, 0x12, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length};
        // copyOf pads the header with zeros up to the full size, and arraycopy then writes the
        // body after it.
        byte[] pdu = java.util.Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        return pdu;
    }

    /**
     * Carrier lists of bundled profiles 101 and 102 are rewritten from name<MNC> to name[MCC+MNC].
     * Start must still match the SIM 334020 and go straight to the buy menu of profile 101.
     */
    @Test
    public void theSimCarrierListedByMccAndMncInBracketsIsChosenAtOnce() throws Exception {
        menu("mx", "334020", false);
        for (String id : new String[] {"101", "102"}) {   // "Example Mobile MX<020>" as "Example Mobile MX[334020]"
            SmsProfile mexican = AppState.profileManager.getProfile(id);
            // Only MNCs beginning with 0 are rewritten, e.g. <020> becomes [334020].
            mexican.setProperty(3, mexican.getProperty(3).replace("<0", "[3340").replace('>', ']'));
        }
        click("Get the full game");
        click("Mexico");
        assertEquals(R.layout.layout_sms_buy_menu, AppState.currentLayoutId);
        assertEquals("101", AppState.profileManager.getCurrentProfile().getProperty(0));
    }

    /**
     * An Argentine SIM on MNC 340 gets no feed and a bundled profile whose field 19 is an HTTP
     * billing URL. After the buy is confirmed, the test waits for the failed-send layout and
     * expects result code 2, no unlock and a Try again button.
     */
    @Test
    public void buyByHttpBillingEndsOnTheFailedScreen() throws Exception {
        menu("ar", "722340", false);                  // a carrier billed by HTTP, no feed from the server
        click("Get the full game");
        click("Argentina");
        assertEquals("http://billing.example:20002/billing", AppState.getProfileField(19));
        click("Buy the full game 1.50 USD (example)");
        click("OK, buy");
        until(() -> AppState.currentLayoutId == R.layout.layout_sms_sent_failed);
        assertEquals(2, PurchaseRequest.getResultCode());
        assertFalse(unlocked());
        assertNotNull(find(start.getWindow().getDecorView(), "Try again"));
    }

    /**
     * Each canned reply is put on the static connection before handleResponse runs. SUCCESS gives
     * 0, FAILURE|7 gives 7 and FAILURE|PB12 gives 12. A non-numeric failure, BUSY and an empty
     * reply all give 40.
     */
    @Test
    public void billingRepliesGiveTheirResultCodes() {
        boot("mx", "334020", false);
        PurchaseRequest request = new PurchaseRequest(new DeviceHandler());
        String[] replies = {"SUCCESS|1234", "FAILURE|7", "FAILURE|PB12", "FAILURE|x", "BUSY", ""};
        int[] codes = {0, 7, 12, 40, 40, 40};
        for (int i = 0; i < replies.length; i++) {
            PurchaseRequest.getConnection().response = replies[i];
            assertTrue(request.handleResponse());
            // The reply is also the assertion message, so a failure names its input.
            assertEquals(replies[i], codes[i], PurchaseRequest.getResultCode());
        }
    }

    /**
     * With an order SMS marked as sent, the menu offers Insert unlock code. A wrong code and an
     * empty one show the wrong-code text and relabel the confirm button Try again. The computed
     * code unlocks and shows the unlocked layout, whose play button starts StartGame with IS_FULL
     * "full".
     */
    @Test
    public void insertCodeTakesOnlyTheCodeOfTheUniqueNumberAndPlaysTheFullGame() throws Exception {
        menu("mx", "334020", true);                   // an order SMS was sent before
        click("Insert unlock code");
        for (String unbound : new String[] {"Help", "Get a new unlock code", "Exit"}) {  // bound in the new TnB UI only
            assertNull(find(start.getWindow().getDecorView(), unbound));
        }
        String code = Logger.computeUnlockCode(Logger.getString("PREFERENCES_UNIQUE_CODE"));
        for (String typed : new String[] {"123456", "", code}) {
            assertFalse(unlocked());
            ((EditText) start.findViewById(R.id.editText_input_code)).setText(typed);
            start.findViewById(R.id.button_confirm_code).performClick();
            // Only the failed attempts are checked here, since the right code replaces the layout.
            if (!typed.equals(code)) {
                assertEquals(View.VISIBLE, start.findViewById(R.id.textView_wrong_code).getVisibility());
                assertEquals("Try again", text(R.id.button_confirm_code));
            }
        }
        assertTrue(unlocked());
        assertEquals(R.layout.layout_unlocked, AppState.currentLayoutId);
        // Idled so that work posted by the unlock runs before the play button is pressed.
        ShadowLooper.idleMainLooper();
        start.findViewById(R.id.button_play_full_game).performClick();
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals(StartGame.class.getName(), game.getComponent().getClassName());
        assertEquals("full", game.getStringExtra("IS_FULL"));
    }

    /**
     * Support shows exactly MAINTEXT_SUPPORT, Help mentions Insert unlock code, and Get a new
     * unlock code shows MAINTEXT_RECOVERY, whose button goes to country selection. The clicks
     * between them rely on Back returning to the menu.
     */
    @Test
    public void helpSupportAndTheRecoveryNoteShowTheirTexts() throws Exception {
        menu("mx", "334020", true);
        click("Support");
        assertEquals(start.getString(R.string.MAINTEXT_SUPPORT), text(R.id.text_view_help));
        click("Back");
        click("Help");
        assertTrue(text(R.id.text_view_help).contains("Insert unlock code"));
        click("Back");
        click("Get a new unlock code");
        assertEquals(start.getString(R.string.MAINTEXT_RECOVERY), text(R.id.textView_note_recovery));
        start.findViewById(R.id.button_note_recovery).performClick();
        assertEquals(R.layout.layout_country_selection, AppState.currentLayoutId);
    }

    /**
     * encodeField writes a 6-bit tag, an 8-bit length and 8 bits per character, so "12" gives
     * length 00000010 followed by 0x31 and 0x32, while null gives length 0 and no value bits.
     * getDeviceIdTag gives 000001 for the 15-digit id and 000110 for the 14-character one.
     * binaryToBytes packs 8 bits per byte, so 01000001 01000010 is "AB".
     */
    @Test
    public void payloadFieldsAreTagLengthAndValueBits() {
        assertEquals("011011" + "00000010" + "00110001" + "00110010", Logger.encodeField("011011", "12"));
        assertEquals("000000" + "00000000", Logger.encodeField("000000", null));
        assertEquals("000001", Logger.getDeviceIdTag("356938035643809"));
        assertEquals("000110", Logger.getDeviceIdTag("A0000012345678"));
        assertEquals("AB", new String(Logger.binaryToBytes("0100000101000010"), StandardCharsets.US_ASCII));
    }
}
