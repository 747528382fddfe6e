/*
 * Builds the JSON body of an analytics request. One constructor parses an existing body. The other
 * assembles device identifiers, app fields, optional location and a fresh random uuid into a new
 * object. Events are then appended to an "events" array through addEvent, and toString serializes
 * the whole object. The getters read uuid, ggid and the event count back, returning defaults
 * instead of throwing.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.wrapper.DeviceUtils;

public final class AnalyticsPayload {
    /**
     * Null when the string constructor's input fails to parse, and every method below reads it
     * directly.
     */
    public JSONObject json;

    public AnalyticsPayload(String json) {
        try {
            // A parse failure is logged and leaves json null.
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Keys are put in a fixed order, and a JSONException at any put silently ends construction,
     * leaving json with only the keys added before it.
     */
    public AnalyticsPayload(int ggid, String imei, String mac, String hdidfv, String gdid, String protoVer, String anonId, String fedAccessToken, String aid, String sn, String clientId) {
        try {
            String unixTimestamp = "" + (System.currentTimeMillis() / 1000);
            this.json = new JSONObject();

            // Empty values are left out.
            if(mac != null && mac != null && !mac.equals("")){
                this.json.put("mac", mac);
            }
            if (imei!= null && imei != null && !imei.equals("")) {
                this.json.put("imei", imei);
            }
            if(aid!=null&&aid!=null&&!aid.equals("")){
                this.json.put("aid", aid);
            }
            if(sn!=null&&sn!=null&&!sn.equals("")){
                this.json.put("sn", sn);
            }
            this.json.put("ggid", ggid);
            // protoVer and clientId are put without checks, and org.json's put with a null value
            // removes the key, so a null here leaves that key out.
            this.json.put("proto_ver", protoVer);
            this.json.put("platform", "android");
            this.json.put("client_id", clientId);
            if (true) {
                String data_center_id = AppInfo.getDataCenterId();
                // data_center_id is added only when AppInfo returns a non-empty value.
                if (data_center_id != null && !data_center_id.equals("")) {
                    this.json.put("data_center_id", data_center_id);
                }
            }

            // The uuid must be put before the location step, because the failure log there reads
            // it back through getUuid.
            this.json.put("uuid", UUID.randomUUID().toString());

            int fetchLocationFlags = DeviceUtils.getLocationStatus();
            // Only status 0 adds latitude, longitude and accuracy. Any other status adds none of
            // them and is logged with its code.
            if (fetchLocationFlags == 0) {
                this.json.put("latitude", DeviceUtils.getLatitude());
                this.json.put("longitude", DeviceUtils.getLongitude());
                this.json.put("accuracy", DeviceUtils.getLocationAccuracy());
            } else {
                Logger.debugLog("[Message][GeoLocation]: (!) Failed for package UUID: " + this.getUuid() + " with status code: " + fetchLocationFlags);
            }

            this.json.put("glot_rev", "314");
            this.json.put("ver", AppInfo.getVersion());

            // Unlike mac or imei, hdidfv and gdid are checked only for null, so an empty string is
            // still sent.
            if (hdidfv != null) {
                this.json.put("hdidfv", hdidfv);
            }

            if (gdid != null) {
                this.json.put("gdid", gdid);
            }

            String anonIdValue = anonId;
            // A null or empty anonId is sent as "0", so anon_id is always present.
            if (anonId == null || anonId.equals("")) {
                anonIdValue = "0";
            }

            this.json.put("anon_id", anonIdValue);

            // The token needs a non-empty value and the AppInfo switch. It is still added when
            // anon_id fell back to "0", with only a warning logged.
            if (fedAccessToken != null && !fedAccessToken.equals("")) {
                if(AppInfo.isFedAccessTokenEnabled()){
                    if (anonIdValue.equals("0")) {
                        Logger.debugLog("Warning!!! ... Try to include fed_access_token but the anon_id has wrong value");
                    }
                    this.json.put("fed_access_token", fedAccessToken);
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Returns 0 before any event is added, since the missing key throws and is caught.
     */
    public final int getEventCount() {
        try {
            return this.json.getJSONArray("events").length();
        } catch (JSONException e) {
            return 0;
        }
    }

    public final String getUuid() {
        try {
            // Yields "" when the key is absent or can't be read as a string.
            return this.json.has("uuid") ? this.json.getString("uuid") : "";
        } catch (JSONException e) {
            return "";
        }
    }

    public final int getGgid() {
        try {
            // Yields 0 when ggid is absent or can't be read as an int.
            return this.json.has("ggid") ? this.json.getInt("ggid") : 0;
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Returns false for a null record or a JSON error, otherwise appends eventRecord.body. The
     * empty array is created first because accumulate on a missing key stores the bare value,
     * whereas on an existing JSONArray it appends.
     */
    final boolean addEvent(EventRecord eventRecord) {
        if (eventRecord != null) {
            try {
                if (!this.json.has("events")) {
                    this.json.put("events", new JSONArray());
                }
                this.json.accumulate("events", eventRecord.body);
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        return this.json.toString();
    }
}
