/*
 * Checks the analytics path against ServerStandIn. The Engine is initialized once per JVM; events
 * are packed into JSON packages and posted, and the server's answer status decides whether a
 * package is dropped or sent again. await scans every package the server has received for the
 * count-th one that holds a marker and got a given status. Other tests cover the global device id
 * kept on disk while its server fails, the re-queuing of unsent events in SlotStore, and a content
 * provider for keys.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android2d.engine.Engine;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

@RunWith(phone.AppRunner.class)
public class TrackingTest {
    /**
     * Static so the static helpers can read it; replaced before every test.
     */
    static ServerStandIn server;

    @Before
    public void startTracking() throws Exception {
        server = ServerStandIn.start();
        // Both endpoints answer 200 unless a test changes them.
        server.eventStatus = 200;
        server.gdidStatus = 200;
        // The Engine persists across tests, so it is set up only on the first one, with the
        // context and flush interval in place before initialize.
        if (Engine.getInstance() == null) {
            DeviceUtils.setContext(RuntimeEnvironment.getApplication());
            AppInfo.flushInterval = 300;
            Engine.initialize("Card Game", "1.2.1", "Solsatra", "GloftUNOG");
        }
    }

    /** Waits for the count-th package holding marker that was answered with status. */
    static JSONObject await(String marker, int status, int count) throws Exception {
        // Up to 400 polls 50 ms apart, about 20 s. Each pass recounts from the first package, so
        // count 3 needs three distinct matching packages, for example three refused sends of one
        // event.
        for (int i = 0; i < 400; i++, Thread.sleep(50)) {
            int seen = 0;
            for (ServerStandIn.Received p : server.packages) {
                if (p.status == status && p.body.contains(marker) && ++seen == count) {
                    return new JSONObject(p.body);
                }
            }
        }
        throw new AssertionError("no package " + count + " with " + marker + " answered " + status);
    }

    /**
     * Waits up to about 10 s for the glot_gdid file to exist, without failing on a timeout; the
     * assertions that follow judge the result.
     */
    static void awaitGdid() throws Exception {
        for (int i = 0; i < 200 && !Logger.internalFileExists("glot_gdid"); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Event 51909 with four parameters must arrive as the last event of a package with ggid 10001,
     * version 1.2.1 and the gdid the server assigned. Its parameters come back in data under igp,
     * game and to.
     */
    @Test
    public void eventReachesServerInPackageWithHeader() throws Exception {
        awaitGdid();
        Engine.dispatchEvent(51909, new Object[]{"IGP252", "g-e2e", 216525, 216526});
        JSONObject pkg = await("g-e2e", 200, 1);
        JSONArray events = pkg.getJSONArray("events");
        assertEquals(10001, pkg.getInt("ggid"));
        assertEquals("1.2.1", pkg.getString("ver"));
        assertEquals("" + server.gdid.get(), pkg.getString("gdid"));
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals(51909, event.getInt("type"));
        JSONObject data = event.getJSONObject("data");
        assertEquals("IGP252", data.getString("igp"));
        assertEquals("g-e2e", data.getString("game"));
        assertEquals(216526, data.getInt("to"));
    }

    /**
     * A package answered 996 must be seen three times and never accepted later. One answered 990
     * is seen three times and is then delivered once the server returns 200.
     */
    @Test
    public void refusedPackageDroppedOn996KeptOn990() throws Exception {
        server.eventStatus = 996;
        TrackingEvents.trackTrials(996996);
        await("996996", 996, 3);
        server.eventStatus = 990;
        TrackingEvents.trackTrials(990990);
        await("990990", 990, 3);
        server.eventStatus = 200;
        await("990990", 200, 1);
        for (ServerStandIn.Received p : server.packages) {
            assertFalse(p.status == 200 && p.body.contains("996996"));
        }
    }

    /**
     * Two screen events with the same id must arrive as a single event carrying count 2.
     */
    @Test
    public void batchingMergesTwoEventsOfBatchedType() throws Exception {
        TrackingEvents.onScreenChanged(4242);
        TrackingEvents.onScreenChanged(4242);
        JSONArray events = await("\"screen\":4242", 200, 1).getJSONArray("events");
        int found = 0;
        for (int i = 0; i < events.length(); i++) {
            JSONObject data = events.getJSONObject(i).getJSONObject("data");
            if (data.optInt("screen") == 4242) {
                found++;
                assertEquals(2, data.getInt("count"));
            }
        }
        assertEquals(1, found);
    }

    /**
     * The static initialized and initializing flags are reset by reflection. With the gdid server
     * answering 500, a new manager must still end up with the id assigned earlier.
     */
    @Test
    public void gdidStoredAndReadBackWhenServerFails() throws Exception {
        awaitGdid();
        String assigned = "" + server.gdid.get();
        server.gdidStatus = 500;
        for (String name : new String[]{"initialized", "initializing"}) {  // as in a new process
            Field f = GlobalDeviceIdManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
        GlobalDeviceIdManager manager = new GlobalDeviceIdManager();
        manager.initialize(new AppInfo("Card Game", "1.2.1", "Solsatra", "GloftUNOG"), "10001", "http://gdid-server.example:20001");
        // update gets the current time in seconds and is called until an id appears or about 10 s
        // pass.
        for (int i = 0; i < 200 && manager.getGlobalDeviceId().isEmpty(); i++, Thread.sleep(50)) {
            manager.update(System.currentTimeMillis() / 1000);
        }
        assertEquals(assigned, manager.getGlobalDeviceId());
    }

    /**
     * Joins the event types in order, e.g. 3, 4, 1, 2 gives "3412"; this stays readable only while
     * types are single digits.
     */
    static String types(AnalyticsPayload payload) throws Exception {
        String types = "";
        for (int i = 0; i < payload.getEventCount(); i++) {
            types += payload.json.getJSONArray("events").getJSONObject(i).getInt("type");
        }
        return types;
    }

    /**
     * pushBackEvents is private, so reflection reaches it. A pushed-back async payload goes ahead
     * of the stored events: 12 first, then 34 gives 3412, and the async slot is empty afterwards.
     * A directory named GLOT_Stream_Async then blocks the hand-over file, so consume returns null
     * and the stored events stay.
     */
    @Test
    public void unsentEventsGoBackAheadOfTheStoredOnesAndAFailedHandOverKeepsThem() throws Exception {
        Engine.pauseEngine();                         // no flush or send meanwhile
        AppInfo.flushInterval = Integer.MAX_VALUE;
        // One second of slack after pausing before the store is touched.
        Thread.sleep(1000);
        SlotStore store = SlotStore.getInstance();
        File blocker = DeviceUtils.getContext().getFileStreamPath("GLOT_Stream_Async");
        try {
            java.lang.reflect.Method pushBack = EventDispatcher.class.getDeclaredMethod("pushBackEvents", int.class);
            pushBack.setAccessible(true);
            // org.json accepts single-quoted strings, so the payloads can be written without
            // escapes.
            String head = "{'ggid':" + AppInfo.getGgi() + ",'events':[";
            // Starts from an empty stored stream.
            Logger.deleteInternalFile("GLOT_Stream");
            store.saveAsync(new AnalyticsPayload(head + "{'type':1},{'type':2}]}"), 0);   // no stored message
            pushBack.invoke(new EventDispatcher(null), 0);
            assertEquals("12", types(store.load(0)));
            store.saveAsync(new AnalyticsPayload(head + "{'type':3},{'type':4}]}"), 0);
            pushBack.invoke(new EventDispatcher(null), 0);
            assertEquals("3412", types(store.load(0)));
            assertFalse(store.hasAsync(0));

            assertTrue(blocker.mkdir());              // the hand-over file cannot be written
            assertNull(store.consume(0));
            assertEquals("3412", types(store.load(0)));
        } finally {
            blocker.delete();
            Logger.deleteInternalFile("GLOT_Stream");
            // Restores the interval and resumes the engine even after a failure, since the Engine
            // outlives this test.
            AppInfo.flushInterval = 300;
            Engine.resumeEngine();
        }
    }

    /**
     * Inserts key shared_key with value v-42 and reads it back through a key=? selection.
     */
    @Test
    public void providerReturnsInsertedKey() {
        Robolectric.setupContentProvider(KeyProvider.class, "com.solsatra.android.LATAM.GloftUNOG.KeyProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.solsatra.android.LATAM.GloftUNOG.KeyProvider/key");
        ContentValues values = new ContentValues();
        values.put("key", "shared_key");
        values.put("value", "v-42");
        assertNotNull(resolver.insert(uri, values));
        Cursor cursor = resolver.query(uri, new String[]{"value"}, "key=?", new String[]{"shared_key"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("v-42", cursor.getString(0));
    }
}
