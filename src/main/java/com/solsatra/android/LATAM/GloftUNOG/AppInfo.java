package com.solsatra.android.LATAM.GloftUNOG;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.solsatra.android.wrapper.DeviceUtils;

import java.util.TimeZone;

import javax.microedition.midlet.MidletActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracking manager that Engine starts. It owns the config loader, the event queue
 * (EventDispatcher), the sender (EventSender) and the global device id. Its thread asks the config
 * server for the event and gdid servers, keeps the gdid up to date and, every flushInterval ms,
 * queues the flush record that hands the stored events to the sender.
 */
public final class AppInfo implements Runnable {
    /** Milliseconds between two flushes of the stored events. */
    static int flushInterval = 10 * 1000;

    /**
     * The events this build sends: the slot each one is stored in (0 stream, 1 priority, 2
     * batched), the batch size of batched events and the names of the params in the order they
     * are passed. 159740-159746 are the wrapper's events (TrackingEvents).
     */
    private static final String EVENTS = "{"
            + "'51909':{'slot':0,'params':[{'p':'igp'},{'p':'game'},{'p':'from'},{'p':'to'}]},"
            + "'159740':{'slot':2,'batch_size':10,'params':[{'p':'screen'}]},"
            + "'159741':{'slot':1,'params':[{'p':'screen'}]},"
            + "'159742':{'slot':0,'params':[{'p':'trials'}]},"
            + "'159743':{'slot':0,'params':[{'p':'age'},{'p':'gender'}]},"
            + "'159744':{'slot':1,'params':[]},"
            + "'159745':{'slot':1,'params':[]},"
            + "'159746':{'slot':0,'params':[]}}";

    /**
     * 0 means the GGI has not been read yet. getGgi() reads the app property again for as long as
     * it stays 0.
     */
    static int ggi;
    private static String version;
    /** The anonymous id of the player, sent as anon_id ("0" while unknown). */
    static String anonId;

    long sessionStart;
    volatile boolean initialized;
    /**
     * This stays "0" until the config loader returns the server address. run() keeps asking the
     * config server while it is "0".
     */
    volatile String configUrl = "0";
    volatile boolean sendingEnabled;
    /**
     * Both flags are checked by canSend(). trackingDisabled also makes dispatch() drop every
     * event.
     */
    volatile boolean sendingBlocked;
    volatile boolean trackingDisabled;
    boolean forceFlushBatches;
    boolean connectionHandled;
    JSONObject eventConfig;
    EventDispatcher eventQueue;

    private final EventSender sender;
    private final ConfigLoader configLoader;
    private final GlobalDeviceIdManager gdidManager = new GlobalDeviceIdManager();
    private final String binName;
    private final String clientId;
    private String vendorHardwareId;
    private int token;

    AppInfo(String appName, String appVersion, String appAuthor, String binName) {
        version = appVersion;
        this.binName = binName;
        // For example, bin name b, GGI 1234 and version 1.0.0 give the client id
        // "b:1234:1.0.0:android".
        clientId = binName + ":" + getGgi() + ":" + appVersion + ":android";
        String androidId = getAndroidId();
        try {
            eventConfig = new JSONObject(EVENTS);
            if (androidId != null) {
                // The digest is shared static state, so it is reset before each use.
                Md5Digest.reset();
                Md5Digest.update(androidId + appAuthor, "UTF-8");
                vendorHardwareId = Md5Digest.toHexString();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The token counter carries on from the value saved by the last run. Without the file it
        // starts at 0.
        byte[] state = Logger.readInternalFile("glot_state");
        if (state != null) {
            token = Logger.readInt(state, 0);
        }
        eventQueue = new EventDispatcher(this);
        sender = new EventSender(this);
        configLoader = new ConfigLoader("" + getGgi());
        Logger.logInfo("Tracking " + appName + " " + appVersion + " as " + clientId);
    }

    /**
     * sessionStart and sendingEnabled are set before the threads start, so the threads see them.
     * initialized is set last, so getState() reports 0 until everything has started.
     */
    public static AppInfo create(String appName, String appVersion, String appAuthor, String binName) {
        AppInfo info = new AppInfo(appName, appVersion, appAuthor, binName);
        info.sessionStart = System.currentTimeMillis();
        info.sendingEnabled = true;
        info.eventQueue.startThread();
        info.sender.start();
        new Thread(info).start();
        info.initialized = true;
        return info;
    }

    public final void run() {
        // lastRequest starts at 0, so the first config request goes out on the first pass.
        long lastRequest = 0L;
        long lastFlush = System.currentTimeMillis();
        // This loop wakes every 100 ms for the life of the process. Interrupts are ignored.
        while (true) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
            long now = System.currentTimeMillis();
            if (configUrl.equals("0")) {
                // Once a config has been parsed, the server address is taken and the gdid manager
                // starts. Until then, a new request is sent at most once per Config.connectTimeout
                // ms.
                if (configLoader.parseConfig()) {
                    configUrl = configLoader.fetchConfig();
                    gdidManager.initialize(this, "" + getGgi(), configLoader.gdid);
                } else if (now - lastRequest > Config.connectTimeout) {
                    lastRequest = now;
                    configLoader.fetchConfig();
                }
            } else {
                // The gdid manager works in seconds.
                gdidManager.update(now / 1000L);
            }
            if (now - lastFlush >= flushInterval) {
                lastFlush = now;
                // Record type 3 with id 0 is the flush marker, not an event.
                eventQueue.addEvent(new EventRecord(0, 3), false);
            }
        }
    }

    /** Records one event; its params are named by the event's definition in eventConfig. */
    public final void dispatch(int id, Object[] params) {
        if (trackingDisabled) {
            return;
        }
        try {
            JSONObject definition = eventConfig.getJSONObject("" + id);
            JSONArray names = definition.getJSONArray("params");
            JSONObject data = new JSONObject();
            // Params past the definition's names are dropped. Names without a param are left out
            // of data.
            for (int i = 0; i < names.length() && i < params.length; i++) {
                data.put(names.getJSONObject(i).getString("p"), params[i]);
            }
            data.put("ver", version);
            data.put("count", 1);
            // An id that is not in EVENTS throws a JSONException here, and the event is only
            // logged.
            EventRecord event = new EventRecord(id, definition.getInt("slot"));
            event.body = new JSONObject();
            event.body.put("type", id);
            event.body.put("data", data);
            event.body.put("token", getToken());
            event.body.put("ts", (int) (System.currentTimeMillis() / 1000L));
            event.body.put("ts_local", (int) localTimestamp());
            // getToken() has just advanced the counter. Saving it before queueing keeps a restart
            // from reusing the token.
            saveState();
            // The second argument is true only for slot 1, the priority events.
            eventQueue.addEvent(event, event.type == 1);
        } catch (JSONException e) {
            Logger.logInfo("Event " + id + " not recorded: " + e);
        }
    }

    public final void pause() {
        sendingEnabled = false;
    }

    public final void resume() {
        sendingEnabled = true;
    }

    /** 0 before start, 1 while sending is on, 2 while paused. */
    public final int getState() {
        return !initialized ? 0 : sendingEnabled ? 1 : 2;
    }

    final boolean canSend() {
        return !sendingBlocked && !trackingDisabled && hasConnectivity();
    }

    final boolean hasConnectivity() {
        try {
            NetworkInfo network = ((ConnectivityManager) DeviceUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return network != null && network.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** Keeps the token counter, so tokens stay unique across runs. */
    final synchronized void saveState() {
        byte[] state = new byte[4];
        Logger.writeInt(token, state, 0);
        Logger.writeInternalFile("glot_state", state);
    }

    final void reportError(int code, String message, String packageUuid) {
        Logger.debugLog("[" + code + "] " + message + " (package " + packageUuid + ")");
    }

    final synchronized String getToken() {
        return "" + (++token);
    }

    /** No federation login runs in this build, so there is no access token. */
    final String getFedAccessToken() {
        return null;
    }

    static boolean isFedAccessTokenEnabled() {
        return false;
    }

    /** The gdid, or null while none is known. */
    final String getGdid() {
        String gdid = gdidManager.getGlobalDeviceId();
        // An empty gdid is reported as null.
        return gdid.length() > 0 ? gdid : null;
    }

    final String getImei() {
        try {
            return ((TelephonyManager) DeviceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    final String getMacAddress() {
        try {
            return ((WifiManager) DeviceUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** The MD5 of the Android id and the vendor: one id per device for all of the vendor's apps. */
    final String getVendorHardwareId() {
        return vendorHardwareId;
    }

    final String getAndroidId() {
        return Settings.Secure.getString(DeviceUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    final String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getSerialNumber() {
        return Build.SERIAL;
    }

    final String getClientId() {
        return clientId;
    }

    final String getProtocolVersion() {
        return "3";
    }

    final String getAnonId() {
        return anonId;
    }

    /** Stored text is XOR-ed with the bin name and Base64-encoded; decrypt undoes it. */
    final String encrypt(String text) {
        // mask() XORs in place with the same key both ways, so decrypt(encrypt(s)) gives s back.
        // For example, 0x41 with key byte 0x62 gives 0x23, and 0x23 gives 0x41 again. Both
        // directions use the platform's default charset.
        return Base64.encodeToString(mask(text.getBytes()), Base64.NO_WRAP);
    }

    final String decrypt(String text) {
        return new String(mask(Base64.decode(text, Base64.NO_WRAP)));
    }

    private byte[] mask(byte[] data) {
        byte[] key = binName.getBytes();
        for (int i = 0; i < data.length; i++) {
            // The key repeats: byte i uses key byte i % key length.
            data[i] ^= key[i % key.length];
        }
        return data;
    }

    /** The game's GGI, read once from the app property GAME-GGI. */
    static int getGgi() {
        if (ggi == 0) {
            String property = MidletActivity.getAppProperty(DeviceUtils.getContext(), "GAME-GGI");
            // A missing property leaves 0, so the next call reads it again. A non-numeric value
            // throws NumberFormatException.
            ggi = property != null ? Integer.parseInt(property) : 0;
        }
        return ggi;
    }

    static String getVersion() {
        return version;
    }

    /** No data centre is assigned to this build. */
    static String getDataCenterId() {
        return null;
    }

    /** Local wall-clock time in seconds since the epoch. */
    static long localTimestamp() {
        long now = System.currentTimeMillis();
        // The zone offset is added in ms before dividing. For example, UTC+2 adds 7,200,000 ms,
        // which is 7200 s.
        return (now + TimeZone.getDefault().getOffset(now)) / 1000L;
    }
}
