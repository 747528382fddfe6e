package com.solsatra.android.LATAM.GloftUNOG;

import org.json.JSONObject;

/**
 * One tracking event on its way to a slot: type is the slot (0 stream, 1 priority, 2 batched; 3
 * is the flush marker), id the event type, body the event object that is stored and sent.
 */
final class EventRecord {
    int type;
    int id;
    JSONObject body;

    /**
     * All fields are left at 0 or null.
     */
    EventRecord() {
    }

    EventRecord(int id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public final String toString() {
        // Format is id@type:body, e.g. "159741@1:{...}".
        return id + "@" + type + ":" + body;
    }
}
