/*
 * Runs a background worker that sends stored analytics payloads to a server and processes the
 * server's replies. The loop in run moves through three states: it waits for the configuration
 * URL, then loads a payload from store slot 1, 0 or 2 in that order and posts it, then polls the
 * HTTP session until a reply arrives. sendMessage records which slot was sent and where a
 * game-version split fell in savedMessageSlot and trimIndex. onResponse relies on those two
 * values, through trimSentEvents, to remove only the events that actually went out. Slot 2 is
 * never posted. Its batched events are merged by type and parameters, then pushed into the
 * client's event queue.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventSender manages the Event Transport System: it dispatches
 * analytics payloads to the server via {@link HttpCallback}, handles
 * HTTP status codes, back-off on failure, and persists failed messages.
 */
public final class EventSender extends Config implements Runnable {

    /**
     * Thread that executes run. start waits for any previous thread with join before creating and
     * starting a replacement.
     */
    private Thread worker = null;
    /**
     * Created in state 0 once the config URL is known, so it is null until then. Case 2 of run
     * checks for null before polling it.
     */
    private HttpCallback serverSession;
    /**
     * Stays false until a slot-2 pass gets through both of its loops. While it is false, leftover
     * batch events are promoted to normal events. After that they are appended back to the batch
     * queue instead.
     */
    protected boolean batchesPromoted = false;
    /**
     * Counts consecutive failed replies. It is reset to 0 on success, and also once it reaches
     * maxAttempts and the status code is handled.
     */
    private int retryCount = 0;
    private AppInfo client;

    // --- Pending message storage (backed by SlotStore) ---
    private SlotStore messageStore;
    /**
     * Payload most recently loaded from a slot. It is set back to null after every handled reply,
     * successful or not.
     */
    private AnalyticsPayload currentMessage;

    // --- ETS dispatch state ---
    // 0 = init, 1 = ready to send, 2 = waiting for server response
    private int state;
    private boolean stopped;

    // --- Bookkeeping for the current in-flight request ---
    private int savedMessageSlot = -1; // load slot of the message being sent
    private String packageUuid = "N/A"; // current package UUID
    private int trimIndex = -1;        // trim point for events of another game version
    /**
     * Zero or less means no delay. setDelay sets it, and run clears it once the delay has passed.
     */
    private int delaySeconds = 0;
    /**
     * Measured with elapsedRealtime, which is monotonic, so changing the wall clock does not
     * shorten or stretch the delay.
     */
    private long delayStartMillis;

    /**
     * Starting in state 0 makes run wait for the config URL before it tries to send anything.
     */
    EventSender(AppInfo client) {
        this.client = client;
        messageStore = SlotStore.getInstance();
        stopped = false;
        state = 0;
    }

    /**
     * Load the pending message from the given SlotStore slot.
     */
    private AnalyticsPayload loadMessage(int slot) {
        // Without a positive session start, null is returned and the slot is left untouched, so
        // the message survives for a later tick. run then falls through to the next slot.
        if (client.sessionStart <= 0L) {
            Logger.logInfo(
                    "AttempToCreateMessageFromSaveFile NULLLLLLLLLLLLLLLLLL");
            return null;
        }

        // The payload is read without being removed. A missing or event-less payload clears its
        // slot, so the loop does not keep selecting it every 50 ms.
        AnalyticsPayload payload = messageStore.peekAsync(slot);
        if (payload == null) {
            messageStore.clearAsync(slot);
            return null;
        }
        if (payload.getEventCount() <= 0) {
            messageStore.clearAsync(slot);
            return null;
        }

        Logger.logAtLevel("MSG Created \n" + payload, 1);
        return payload;
    }

    /**
     * Save a refused message to a file for diagnostic purposes.
     */
    private void saveRefusedMessage(int statusCode) {
        // With no slot recorded, no request from this sender is outstanding, so there is nothing
        // to save.
        if (savedMessageSlot == -1) {
            return;
        }

        AnalyticsPayload payload = messageStore.peekAsync(savedMessageSlot);
        if (payload == null) {
            return;
        }

        // The trimmed payload is only written to the external file. This method never calls
        // saveAsync, so it does not rewrite the slot.
        try {
            // Limit retained events to the max batch size.
            JSONArray events = payload.json.getJSONArray("events");
            // Only the first retryLimit events are kept, the same cap sendMessage applies. For
            // example, with 250 events and a retryLimit of 100, the file holds events 0 to 99.
            if (events.length() > retryLimit) {
                JSONArray kept = new JSONArray();
                for (int i = 0; i < retryLimit; i++) {
                    kept.put(events.get(i));
                }
                payload.json.remove("events");
                payload.json.put("events", kept);
            }

            // The name combines the status code with unix seconds. Two refusals with the same code
            // in the same second produce the same file name.
            String filename =
                "Refused_" + statusCode + "_" + currentTimestamp() + ".bin";
            Logger.writeExternalFile(filename, payload.toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Check if the supplied game version matches the version of the events
     * after the first one. Returns the index of the first event whose version
     * differs (or cannot be read), or -1 if all versions match.
     */
    private static int findVersionMismatch(JSONArray events,
            String expectedVersion) {
        // The loop starts at 1 because sendMessage takes expectedVersion from event 0. For
        // versions [a, a, b, b] it returns 2. An event whose data.ver cannot be read also counts
        // as a mismatch, so the message is split there.
        for (int i = 1; i < events.length(); i++) {
            try {
                String version = events.getJSONObject(i).
                        getJSONObject("data").getString("ver");
                if (version.compareTo(expectedVersion) != 0) {
                    return i;
                }
            } catch (JSONException e) {
                Logger.logInfo(
                        "[Network]: (!) CheckGameVersion: Exception catched");
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the current unix timestamp as a string.
     */
    private static String currentTimestamp() {
        // Integer division truncates milliseconds to whole seconds. Callers parse the string back
        // into an int for the JSON fields.
        return "" + System.currentTimeMillis() / 1000L;
    }

    /**
     * Remove sent events from the saved message file.
     * Called when the server accepts the messages.
     */
    private void trimSentEvents() {
        // Reads savedMessageSlot and trimIndex as sendMessage left them. Both are reset to -1 at
        // the end, so a second call before the next send does nothing.
        if (savedMessageSlot == -1) {
            return;
        }

        AnalyticsPayload payload = messageStore.peekAsync(savedMessageSlot);
        if (payload == null) {
            messageStore.clearAsync(savedMessageSlot);
        } else {
            try {
                JSONArray events = payload.json.getJSONArray("events");
                int total = events.length();
                JSONArray remaining = new JSONArray();

                // A trimIndex within (0, retryLimit] means exactly the first trimIndex events were
                // sent. With trimIndex 40 and 120 events, events 40 to 119 are saved back. A
                // larger trimIndex means the cap cut first, so the next branch handles it.
                if (trimIndex > 0 && trimIndex <= retryLimit) {
                    // Game-version mismatch: keep only the mismatching tail.
                    for (int i = trimIndex; i < total; i++) {
                        remaining.put(events.get(i));
                    }
                    payload.json.remove("events");
                    payload.json.put("events", remaining);
                    messageStore.saveAsync(payload, savedMessageSlot);
                } else if (total > retryLimit) {
                    // Keep any events beyond the batch-size limit.
                    for (int i = retryLimit; i < total; i++) {
                        remaining.put(events.get(i));
                    }
                    payload.json.remove("events");
                    payload.json.put("events", remaining);
                    messageStore.saveAsync(payload, savedMessageSlot);
                } else {
                    // Everything was sent — discard the stored message.
                    messageStore.clearAsync(savedMessageSlot);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // These resets also run after an exception or a missing payload, so a stale slot index is
        // never reused for the next reply.
        savedMessageSlot = -1;
        trimIndex = -1;
    }

    /**
     * Sends the current message stream
     */
    private void sendMessage(AnalyticsPayload payload, int loadSlot) {
        if (payload == null) {
            Logger.debugLog(
                    "!!!!!!!!!!! ERROR !!!!!!!! message NULL");
            return;
        }

        // Stamp the payload with timestamps, the federation access token
        // and the gdid.
        String timestamp = currentTimestamp();
        // Both timestamps are written again on every send, so a retried payload carries the time
        // of its latest attempt.
        String timestampLocal = AppInfo.localTimestamp() + "";
        try {
            payload.json.put("ts", Integer.parseInt(timestamp));
            payload.json.put("ts_local", Integer.parseInt(timestampLocal));
            // If a put fails, the exception is swallowed and packageUuid keeps the UUID of the
            // previous package.
            this.packageUuid = payload.getUuid();
        } catch (JSONException e) {
        }
        // The token is added only when the feature is enabled and the payload has none yet. A
        // retried payload that already has a token keeps it.
        if (!payload.json.has("fed_access_token") && AppInfo.isFedAccessTokenEnabled()) {
            try {
                String accessToken = this.client.getFedAccessToken();
                if (accessToken != null && accessToken != "") {
                    payload.json.put("fed_access_token", StringUtils.trimOrNull(accessToken));
                }
            } catch (JSONException e) {
            }
        }

        // Like the token, gdid is added only once. A later attempt does not overwrite an existing
        // value.
        if (!payload.json.has("gdid")) {
            try {
                String gdid = this.client.getGdid();
                if (gdid != null && gdid != "") {
                    payload.json.put("gdid", StringUtils.trimOrNull(gdid));
                }
            } catch (JSONException e) {
            }
        }

        // If the game version changes within the message, send only the
        // events before the change; then cap the number of events.
        try {
            // If the events array is missing, the outer catch logs the error and the payload is
            // posted without splitting or capping.
            JSONArray events = payload.json.getJSONArray("events");

            String currentVersion = "";
            try {
                // An empty array, or a first event without data.ver, throws here. The split is
                // then skipped and trimIndex keeps whatever value it already held.
                JSONObject firstEvent = events.getJSONObject(0);
                currentVersion = firstEvent.getJSONObject("data").
                        getString("ver");
                this.trimIndex = findVersionMismatch(events, currentVersion);
                // A positive index is where a different game version begins, and only the events
                // before it are sent. For versions [v1, v1, v2], two events go out, and
                // trimSentEvents later keeps the v2 tail in the slot.
                if (this.trimIndex > 0) {
                    JSONArray trimmed = new JSONArray();
                    for (int i = 0; i < this.trimIndex; i++) {
                        trimmed.put(events.get(i));
                    }
                    payload.json.remove("events");
                    payload.json.put("events", trimmed);
                }
            } catch (JSONException e) {
                Logger.logInfo(
                        "[Network]: (!) Exception catched when getting game version");
                Logger.logException(e);
            }

            // The array is read again because the split may have replaced it. The cap then applies
            // to the result of the split.
            events = payload.json.getJSONArray("events");
            if (events.length() > retryLimit) {
                JSONArray capped = new JSONArray();
                for (int i = 0; i < retryLimit; i++) {
                    capped.put(events.get(i));
                }
                payload.json.remove("events");
                payload.json.put("events", capped);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        // Hand the payload to the HTTP session.
        savedMessageSlot = loadSlot;
        HttpCallback session = this.serverSession;
        String body = payload.json.toString();
        // A fresh HttpRequest is attached on each send. When serverUrl is still null, no post is
        // started, but run still moves to state 2 after this call returns.
        session.request = new HttpRequest(session);
        if (session.serverUrl == null) {
            Logger.logInfo("SERVERCONFIG HAS NOT BEEN LOADED YET !!!!!");
        } else {
            String serverUrl = session.serverUrl;
            session.pendingBody = body;
            session.request.startPost(serverUrl, session.pendingBody);
            session.responseReceived = false;
        }
    }

    /**
     * Parse an integer from a string, returning 0 on failure.
     */
    private static int parseIntOrZero(String str) {
        // Any exception, including a null argument, yields 0. A literal "0" and a non-numeric
        // string therefore give the same result.
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            Logger.debugLog(e.getMessage() + "");
            return 0;
        }
    }

    /**
     * run resumes sending only once elapsed whole seconds strictly exceed secs. With secs = 5,
     * sending resumes when elapsed time reaches 6000 ms, because 5999 / 1000 = 5 is not greater
     * than 5. A value of 0 or less disables the delay.
     */
    protected final void setDelay(int secs) {
        delaySeconds = secs;
        delayStartMillis = SystemClock.elapsedRealtime();
        Logger.logInfo("[Network]: (!) ETS has delayed sending for " +
                delaySeconds + " second(s).");
    }

    /**
     * If a worker already exists, the caller blocks in join until that thread ends. Only then is a
     * new thread created over this same object.
     */
    public final void start() {
        if (worker != null) {
            try {
                worker.join();
            } catch (Exception e) {
            }
        }

        worker = new Thread(this);
        worker.start();
    }

    /**
     * UUID of the package most recently stamped by sendMessage. It is cleared to an empty string
     * after a successful reply.
     */
    protected final String getPackageUuid() {
        return packageUuid;
    }

    /**
     * Called on every response from the server. Handles
     * success/failure and status codes here.
     */
    protected final void onResponse(String response, boolean success) {
        if (success) {
            // Success!  Remove the saved payload and reset counters.
            retryCount = 0;
            // Must run before currentMessage is dropped and the state changes, so the stored slot
            // loses exactly what the server accepted.
            trimSentEvents();
            currentMessage = null;
            client.saveState();

            // Back to the ready state, so the next tick picks the next pending payload.
            state = 1;
            Logger.logInfo("Reponse: " + response + " for package UUID: " +
                packageUuid);
            packageUuid = "";
        } else {
            // Request failed.  Handle status codes & retry logic.
            retryCount++;
            // Below maxAttempts, the slot has not been trimmed, so state 1 reloads and resends the
            // same stored message. With maxAttempts = 3, failures one and two retry, and the third
            // goes on to status handling.
            if (retryCount < maxAttempts) {
                state = 1;
                return;
            }

            Logger.debugLog("SEND MESSAGE FAILD");
            retryCount = 0;
            if (response != null) {
                // If we have a status code (error case), parse it.
                int statusCode = parseIntOrZero(response);
                // The whole reply is tried first, then its first three characters. For example,
                // "996 Rejected" fails as a whole, and "996" then yields 996.
                if (statusCode == 0 && response != "0" &&
                        response.length() > 3) {
                    statusCode = parseIntOrZero(response.substring(0, 3));
                }
                // A code of 0 is reported here as non-numeric. Because 0 matches no case, the
                // switch also takes the default branch for it.
                if (statusCode == 0) {
                    client.reportError(1407,
                            "[Network]: (!) Received non-numeric HTTP status code! Code was: " + response,
                            packageUuid);
                }

                // Codes 989 and 996–998 save a refused copy and trim the slot. Codes 990, 994, 995
                // and 999 only report, so the stored message stays for a later attempt. Codes
                // 991–993 block sending, 992 and 993 also trim, and 993 also disables tracking.
                // Any other code blocks sending and trims without saving a copy.
                switch (statusCode) {
                    case 989:
                        client.reportError(989, "[Network]: (!) ETS - Invalid protocol!",
                                packageUuid);
                        // saveRefusedMessage must come before trimSentEvents, because the trim
                        // resets savedMessageSlot to -1 and the save would then return early.
                        saveRefusedMessage(statusCode);
                        trimSentEvents();
                        break;
                    case 990:
                        client.reportError(990,
                                "[Network]: (!) ETS - GGI/Version rejected by admin!",
                                packageUuid);
                        break;
                    case 991:
                        client.reportError(991,
                                "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending!",
                                packageUuid);
                        client.sendingBlocked = true;
                        client.trackingDisabled = false;
                        break;
                    case 992:
                        client.reportError(992,
                                "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending, erase from device!",
                                packageUuid);
                        saveRefusedMessage(statusCode);
                        trimSentEvents();
                        client.sendingBlocked = true;
                        client.trackingDisabled = false;
                        break;
                    case 993:
                        client.reportError(993,
                                "[Network]: (!) ETS - GGI/Version blocked by admin! Disable tracking, stop, erase!",
                                packageUuid);
                        saveRefusedMessage(statusCode);
                        trimSentEvents();
                        client.sendingBlocked = true;
                        client.trackingDisabled = true;
                        break;
                    case 994:
                        client.reportError(994,
                                "[Network]: (!) ETS - Server is shutting down, retrying sending",
                                packageUuid);
                        break;
                    case 995:
                        client.reportError(995,
                                "[Network]: (!) ETS - Batch storage refused, retrying sending",
                                packageUuid);
                        break;
                    case 996:
                        client.reportError(996,
                                "[Network]: (!) ETS - Rejected the events!",
                                packageUuid);
                        saveRefusedMessage(statusCode);
                        trimSentEvents();
                        break;
                    case 997:
                        client.reportError(997,
                                "[Network]: (!) ETS - Rejected the package!",
                                packageUuid);
                        saveRefusedMessage(statusCode);
                        trimSentEvents();
                        break;
                    case 998:
                        client.reportError(998,
                                "[Network]: (!) ETS - Rejected the headers!",
                                packageUuid);
                        saveRefusedMessage(statusCode);
                        trimSentEvents();
                        break;
                    case 999:
                        client.reportError(999, "[Network]: (!) ETS - Time has expired!",
                                packageUuid);
                        break;
                    default:
                        client.reportError(1500,
                                "[Network]: (!) Received unknown status code! Code was: " +
                                        statusCode, packageUuid);
                        client.sendingBlocked = true;
                        client.trackingDisabled = false;
                        trimSentEvents();
                        break;
                }
            }

            // State 0 rebuilds the HTTP session from configUrl before the next send is attempted.
            currentMessage = null;
            client.saveState();

            state = 0;
            client.saveState();
        }
    }

    @Override
    public final void run() {
        // The loop never breaks, so it runs for the life of the worker thread and advances one
        // state step per tick.
        while (true) {
            // Sleep 50ms to limit ETS execution speed.
            try {
                // wait needs this object's monitor. A notify on this object ends the 50 ms pause
                // early.
                synchronized (this) {
                    wait(50L);
                }
            } catch (Exception e) {
            }

            switch (state) {
                case 0: {
                    // Wait until the config address is known; then
                    // create the HTTP session and proceed to ready state.
                    if (client.initialized && client.configUrl.compareTo("0") != 0) {
                        serverSession = new HttpCallback(client.configUrl);
                        serverSession.sender = this;
                        serverSession.client = this.client;
                        state = 1;
                    }
                    break;
                }

                case 1: {
                    // Ready to send - check whether sending is enabled and possible.
                    if (!this.client.sendingEnabled || !client.canSend()) {
                        break;
                    }
                    int delayed = 0;
                    // The delay logic is computed into a flag, so the slot checks below are
                    // skipped while the delay is still running.
                    if (delaySeconds <= 0) {
                        delayed = 0;
                    } else {
                        long elapsed = SystemClock.elapsedRealtime() - delayStartMillis;
                        if (elapsed / 1000L > delaySeconds) {
                            delaySeconds = 0;
                            delayed = 0;
                        } else {
                            delayed = 1;
                        }
                    }
                    if (delayed != 0) {
                        break;
                    }
                    // 1. Slot 1 takes priority.
                    if (messageStore.hasAsyncData(1)) {
                        currentMessage = loadMessage(1);
                        if (currentMessage != null) {
                            sendMessage(currentMessage, 1);
                            client.saveState();
                            // saveState runs after the post has been handed off. State 2 then
                            // polls the session until onResponse moves the state on.
                            state = 2;
                            break;
                        }
                    }

                    // 2. Then a pending message from slot 0.
                    if (messageStore.hasAsyncData(0)) {
                        currentMessage = loadMessage(0);
                        if (currentMessage != null) {
                            sendMessage(currentMessage, 0);
                            client.saveState();
                            state = 2;
                            break;
                        }
                    }

                    // 3. Promote batch events to normal event slot.
                    if (messageStore.hasAsyncData(2)) {
                        currentMessage = loadMessage(2);
                        if (currentMessage != null) {
                            try {
                                JSONArray events =
                                        currentMessage.json.getJSONArray("events");
                                if (events.length() > 0) {
                                    boolean anyPromoted = false;

                                    // First pass: merge batch events of the same type
                                    // and parameters by combining counters, and promote
                                    // those that reach their batch size to normal events.
                                    for (int i = 0; i < events.length(); i++) {
                                        // Each type's settings come from eventConfig, keyed by the
                                        // type as a string. A missing entry or field throws, which
                                        // abandons the rest of the processing. Slot 2 is still
                                        // cleared afterwards.
                                        int type = events.getJSONObject(i).getInt("type");
                                        JSONObject bmetadata = client.eventConfig.getJSONObject("" + type);
                                        int batchSize = bmetadata.getInt("batch_size");
                                        JSONArray params = bmetadata.getJSONArray("params");
                                        int numParams = params.length();

                                        // If any parameter is marked batching, that parameter is
                                        // summed when events merge, and the merged count moves
                                        // into count_sb on promotion.
                                        boolean hasBatching = false;
                                        for (int p = 0; p < numParams; p++) {
                                            if (params.getJSONObject(p).has("batching")) {
                                                hasBatching = true;
                                                break;
                                            }
                                        }

                                        boolean batchSameEvent = true;
                                        // While the count is below batchSize and no forced flush
                                        // is set, the loop looks for a later event of the same
                                        // type with equal non-batching parameters. It adds that
                                        // event's counts into this one, removes it, and tries
                                        // again. With batchSize 10, counts 4, 3 and 5 merge to 7
                                        // and then 12, and the event is promoted.
                                        while (batchSameEvent) {
                                            JSONObject eventA = events.getJSONObject(i).getJSONObject("data");
                                            if (!client.forceFlushBatches && eventA.getInt("count") < batchSize) {
                                                batchSameEvent = false;
                                                for (int j = i + 1; j < events.length(); j++) {
                                                    if (events.getJSONObject(j).getInt("type") != type) {
                                                        continue;
                                                    }
                                                    JSONObject eventB = events.getJSONObject(j).getJSONObject("data");
                                                    boolean paramsMatch = true;
                                                    for (int p = 0; paramsMatch && p < numParams; p++) {
                                                        JSONObject param = params.getJSONObject(p);
                                                        String paramName = param.getString("p");
                                                        if (param.has("batching")) continue;
                                                        // If eventB lacks the parameter, get throws, and the
                                                        // outer catch stops the whole slot-2 pass.
                                                        paramsMatch = eventB.get(paramName).equals(eventA.get(paramName));
                                                    }
                                                    if (paramsMatch != true) continue;
                                                    eventA.put("count", eventB.getInt("count") + eventA.getInt("count"));
                                                    if (hasBatching) {
                                                        for (int p2 = 0; p2 < numParams; p2++) {
                                                            JSONObject xparam = params.getJSONObject(p2);
                                                            String paramName = xparam.getString("p");
                                                            if (xparam.has("batching")) {
                                                                eventA.put(paramName, eventB.getInt(paramName) + eventA.getInt(paramName));
                                                            }
                                                        }
                                                    }
                                                    events = Logger.removeJsonItem(events, j);
                                                    batchSameEvent = true;
                                                    break;
                                                }
                                                // The continue re-tests the while condition. When no
                                                // partner was found, batchSameEvent is false, so the
                                                // event stays in the array for the second pass.
                                                continue;
                                            }

                                            // Batch size reached: promote to normal events.
                                            if (hasBatching) {
                                                eventA.put("count_sb", eventA.getInt("count"));
                                                eventA.put("count", 1);
                                            } else {
                                                eventA.put("count_sb", 1);
                                            }
                                            EventRecord event = new EventRecord();
                                            // Type 0 queues the record as a normal event, while
                                            // the second pass uses 2 for events that go back to
                                            // the batch queue.
                                            event.type = 0;
                                            event.id = type;
                                            event.body = events.getJSONObject(i);
                                            event.body.put("token", client.getToken());
                                            String timestamp = "" + currentTimestamp();
                                            String timestampLocal = "" + AppInfo.localTimestamp();
                                            event.body.put("ts", Integer.parseInt(timestamp));
                                            event.body.put("ts_local", Integer.parseInt(timestampLocal));
                                            client.eventQueue.addEvent(event, false);
                                            client.saveState();
                                            Logger.logAtLevel("Promoted batch event " + type
                                                    + " to normal events:" + event.toString(), 1);
                                            // After a removal, i is decremented so the element
                                            // that shifted into position i is examined next.
                                            events = Logger.removeJsonItem(events, i);
                                            i--;
                                            anyPromoted = true;
                                            batchSameEvent = false;
                                        }
                                    }

                                    // Second pass: on the first run promote all remaining
                                    // batch events to normal events; afterwards append
                                    // them back to the batch queue.
                                    for (int i = 0; i < events.length(); i++) {
                                        int type = events.getJSONObject(i).getInt("type");
                                        EventRecord event = new EventRecord();
                                        event.type = 2;
                                        event.id = type;

                                        // Only on the first run are leftovers converted and
                                        // stamped as normal events, whether or not they reached
                                        // their batch size.
                                        if (batchesPromoted == false) {
                                            JSONObject bmetadata = client.eventConfig.getJSONObject("" + type);
                                            JSONArray params = bmetadata.getJSONArray("params");
                                            int numParams = params.length();
                                            boolean hasBatching = false;
                                            for (int p = 0; p < numParams; p++) {
                                                if (params.getJSONObject(p).has("batching")) {
                                                    hasBatching = true;
                                                    break;
                                                }
                                            }

                                            JSONObject eventA = events.getJSONObject(i).getJSONObject("data");
                                            if (hasBatching) {
                                                eventA.put("count_sb", eventA.getInt("count"));
                                                eventA.put("count", 1);
                                            } else {
                                                eventA.put("count_sb", 1);
                                            }

                                            event.type = 0;
                                            event.body = events.getJSONObject(i);
                                            event.body.put("token", client.getToken());
                                            String timestamp = "" + currentTimestamp();
                                            String timestampLocal = "" + AppInfo.localTimestamp();
                                            event.body.put("ts", Integer.parseInt(timestamp));
                                            event.body.put("ts_local", Integer.parseInt(timestampLocal));

                                            client.eventQueue.addEvent(event, false);
                                            anyPromoted = true;
                                            client.saveState();
                                            Logger.logAtLevel("Promoted [first time] batch event " +
                                                            type + " to normal events:" + event.toString(),
                                                    1);
                                        } else {
                                            // The data is appended back unchanged. No token or
                                            // timestamps are added here.
                                            event.body = events.getJSONObject(i);
                                            client.eventQueue.addEvent(event, true);
                                            Logger.logAtLevel("Appended back batch event " +
                                                            type + ":" + event.toString(),
                                                    1);
                                        }
                                    }

                                    // Set only when both loops finish without an exception, so an
                                    // aborted pass repeats the first-run behaviour next time.
                                    batchesPromoted = true;

                                    // At most one follow-up record is queued per slot-2 pass,
                                    // however many events were promoted.
                                    if (anyPromoted) {
                                        EventRecord followUp =
                                                new EventRecord(0, 3);
                                        client.eventQueue.addEvent(followUp, false);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                            // Done processing all batch events.
                            messageStore.clearAsync(2);
                            client.saveState();
                        }
                    }
                    break;
                }

                // The loop stays in state 2 until onResponse sets state 1 or 0. update is called
                // on every tick in between.
                case 2: {
                    // Waiting for the response - update the HTTP session.
                    if (serverSession != null) {
                        serverSession.update();
                    }
                    break;
                }
            }
        }
    }
}
