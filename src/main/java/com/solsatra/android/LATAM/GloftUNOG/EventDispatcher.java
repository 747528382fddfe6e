/*
 * Queues analytics event records and saves them into per-type slots of a shared store, grouping
 * each event into a payload that carries the manager's device identifiers. addEvent either saves a
 * high-priority event at once on the caller's thread or appends it to a queue that the worker
 * thread from startThread drains after each 50 ms wait. A queued record of type 3 is a control
 * signal: the first one merges pending async copies back into slots 1, 0 and 2, and each one, when
 * the manager reports connectivity, asks the store to consume those slots. Saves and merges lock
 * this object, so a caller-thread save cannot interleave with a worker-thread save or merge.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventDispatcher extends Config implements Runnable {

    /**
     * Pending normal-priority events in arrival order, appended by addEvent on the caller's thread
     * and read and removed by run on the worker, relying on Vector's own per-call locking.
     */
    private Vector eventQueue = new Vector();
    /**
     * Kept so startThread can join the earlier worker before starting another.
     */
    private Thread worker = null;
    private AppInfo manager;
    private SlotStore messageStore;
    /**
     * Checked before each slot is consumed in run; in this class only its initializer sets it.
     */
    private boolean retryEnabled = true;
    private boolean paused;
    /**
     * Set by the first type-3 event, so pushBackEvents runs once per dispatcher instance.
     */
    private boolean recoveryDone = false;

    EventDispatcher(AppInfo manager) {
        this.manager = manager;
        this.messageStore = SlotStore.getInstance();
        // Hands the current GGI to the store before any load or save goes through this dispatcher.
        this.messageStore.invalidateOnMismatch(AppInfo.getGgi());
        this.paused = false;
    }

    /**
     * Merges the store's async copy of a slot back into its saved payload, placing the async
     * events ahead of the saved ones, then clears the async copy.
     */
    private void pushBackEvents(int slotIndex) {
        synchronized (this) {
            if (this.messageStore.hasAsync(slotIndex)) {

                try {
                    AnalyticsPayload tempPayload = this.messageStore.peekAsync(slotIndex);
                    AnalyticsPayload storePayload = this.messageStore.load(slotIndex);
                    // With no stored message, the async message is stored as it is.
                    JSONArray tempEventArray = storePayload == null ? new JSONArray() : tempPayload.json.getJSONArray("events");
                    if (storePayload == null) storePayload = tempPayload;
                    JSONArray storedEventArray = storePayload.json.getJSONArray("events");
                    // Walks the async events from last to first and inserts each at index 0, so
                    // they end up ahead in their original order: async [a,b] with stored [c] gives
                    // [b,c], then [a,b,c].
                    for (int i = tempEventArray.length() - 1; i >= 0; i--) {
                        int type = ((JSONObject) tempEventArray.get(i)).getInt("type");
                        // put(index, value) replaces, so the stored events move up one first.
                        for (int j = storedEventArray.length(); j > 0; j--) storedEventArray.put(j, storedEventArray.get(j - 1));
                        storedEventArray.put(0, tempEventArray.get(i));
                        Logger.logAtLevel("[Recover]: Pushing back event " + type + ":" + ((JSONObject) tempEventArray.get(i)).toString(), 1);
                    }
                    this.messageStore.save(storePayload, slotIndex);
                } catch (Exception err) {
                    Logger.logInfo("ERROR when pushback event: " + slotIndex);
                }

                // Outside the try, so the async entry is cleared whether the merge saved or threw.
                this.messageStore.clearAsync(slotIndex);
            }
        }
    }

    /**
     * Appends the event to the payload in the slot numbered by event.type; if there is none or it
     * refuses the event, builds a fresh payload from the manager's trimmed identifiers and saves
     * that to the slot instead. Returns the store's save result, or false on any exception.
     */
    private boolean saveEvent(EventRecord event) {
        synchronized (this) {
            boolean ret = false;

            try {
                AnalyticsPayload message = this.messageStore.load(event.type);
                if (message != null) {
                    if (message.addEvent(event)) {
                        Logger.logInfo("Saving event " + event.id + " to old message");
                        return this.messageStore.save(message, event.type);
                    } else {
                        Logger.logInfo("Can not saving event " + event.id + " to old message");
                    }
                }

                message = new AnalyticsPayload(
                        AppInfo.getGgi(),
                        StringUtils.trimOrNull(this.manager.getImei()),
                        StringUtils.trimOrNull(this.manager.getMacAddress()),
                        StringUtils.trimOrNull(this.manager.getVendorHardwareId()),
                        StringUtils.trimOrNull(this.manager.getGdid()),
                        this.manager.getProtocolVersion(),
                        StringUtils.trimOrNull(this.manager.getAnonId()),
                        StringUtils.trimOrNull(this.manager.getFedAccessToken()),
                        StringUtils.trimOrNull(this.manager.getAndroidId()),
                        StringUtils.trimOrNull(AppInfo.getSerialNumber()),
                        StringUtils.trimOrNull(this.manager.getClientId())
                );

                message.addEvent(event);
                Logger.logInfo("Saving event " + event.id + " to new message");
                ret = this.messageStore.save(message, event.type);

                return ret;

            } catch (Exception ex) {
                Logger.logInfo("ERROR when saving message");
                Logger.logException(ex);
                return false;
            }
        }
    }

    /**
     * Removes a queued event only after its save succeeded; an immediate event was never queued,
     * so there is nothing to remove.
     */
    private void processEvent(EventRecord event, boolean isImmediately) {
        if (saveEvent(event)) {
            if (!isImmediately) {
                eventQueue.removeElement(event);
            }
        }
    }

    /**
     * Receive a new event, if its high priority, will process it immediately,
     * otherwise is added to processing queue
     */
    public final boolean addEvent(EventRecord event, boolean isHighPriority) {
        if (event == null) {
            return false;
        } else {
            if (isHighPriority) {   // event with high priority is processed now
                // Queried before each save, here and in run; its result is not read on this path.
                this.manager.hasConnectivity();
                processEvent(event, isHighPriority);
            } else {    // normal event, add to waiting list
                eventQueue.addElement(event);
            }
            // True for any non-null event, even when an immediate save fails.
            return true;
        }
    }

    /**
     * Created new independent thread to process collected events
     */
    public final void startThread() {

        // Blocks until the earlier worker's run returns before replacing it; an interrupt while
        // joining is swallowed.
        if (this.worker != null) {
            try {
                this.worker.join();
            } catch (Exception e) {
            }
        }

        this.worker = new Thread(this);
        this.worker.start();
    }

    public final void run() {

        while (true) {
            try {
                // wait needs this object's monitor, so it sits in the synchronized block; an
                // interrupt only cuts the pause short.
                synchronized (this) {
                    wait(50);
                }
            } catch (Exception ex) {
            }

            // An event whose save fails stays at the head and is retried after the next wait.
            while (eventQueue.size() > 0) {

                EventRecord event = (EventRecord) eventQueue.elementAt(0);

                // type 3 triggers recovery and flushing of the stored slots
                if (event.type == 3) {
                    // Removed before handling, so a type-3 record is never retried and the loop
                    // moves straight on to the next record without waiting.
                    this.eventQueue.removeElement(event);
                    if (!recoveryDone) { // push stored events back only once
                        recoveryDone = true;
                        // Slots are merged in the order 1, 0, 2, the same order they are consumed
                        // below.
                        this.pushBackEvents(1);
                        this.pushBackEvents(0);
                        this.pushBackEvents(2);
                    }

                    Logger.logInfo("m_manager.HasConnectivity() : " + this.manager.hasConnectivity());
                    if (this.manager.hasConnectivity()) {
                        if (retryEnabled) {
                            // The check is repeated per slot, so an async entry in one slot does
                            // not stop the other two being consumed.
                            if (!this.messageStore.hasAsync(1)) {
                                this.messageStore.consume(1);
                            }
                        }

                        if (retryEnabled) {
                            if (!this.messageStore.hasAsync(0)) {
                                this.messageStore.consume(0);
                            }
                        }

                        if (retryEnabled) {
                            if (!this.messageStore.hasAsync(2)) {
                                this.messageStore.consume(2);
                            }
                        }
                        // Set only when a type-3 record found connectivity.
                        this.manager.connectionHandled = true;
                    }
                } else {
                    this.manager.hasConnectivity();
                    // On success processEvent removes the record, so index 0 then holds the next
                    // one.
                    processEvent(event, false);
                    if (eventQueue.indexOf(event) == 0) {
                        break;
                    }
                }
            }
        }
    }
}
