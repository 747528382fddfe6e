/*
 * Obtains a numeric global device id from a server, falling back to an encrypted copy in internal
 * storage. initialize stores the AppInfo and base URL. On the first call across all instances it
 * has requestGlobalId build a GET query of device identifiers and start an HttpRequest, whose work
 * runs on a worker thread. The caller must then call update repeatedly with the current time.
 * update polls the request, parses the JSON field gdid, then validates and saves it, or tries the
 * stored copy once and then schedules retries with a growing pause. The static initialized,
 * initializing and retryInterval values are shared by every instance.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import org.json.JSONException;
import org.json.JSONObject;

public final class GlobalDeviceIdManager
{
    /**
     * Set to 8001 just before each request; update handles a finished poll only when it holds this
     * value.
     */
    private int requestStage;
    /**
     * Status of the last unsuccessful request, kept for the retry decision in update; 0 when no
     * status was received.
     */
    private int responseCode;
    /**
     * Time passed to update when the failure was recorded; a retry waits until timeNow minus this
     * reaches retryInterval.
     */
    private long lastTime;

    private static boolean initialized = false;
    private static boolean initializing = false;
    /**
     * Static, so the pause is shared by all instances and is never reset: it starts at 15 and each
     * pass through the retry step adds 5 while it is below 300, so after 57 such passes no further
     * request is sent.
     */
    private static int retryInterval = 15;
    private String baseUrl;
    private String gameId;
    private AppInfo deviceInfo;
    private HttpRequest http = null;
    /**
     * 1 while update should poll the current request, 0 once a finished request has been handled;
     * only 1 causes any polling.
     */
    private int state;

    private String deviceType = "";
    private String deviceVersion = "";
    private String androidId = ""; 
    private String serialNumber = "";
    private String vendorHardwareId = ""; 
    private String imei = "";
    private String macAddress = "";    
    private String globalDeviceId = "";

    /**
     * True from initialize until an id is obtained; a retry request is sent only while it stays
     * true.
     */
    private boolean requesting = false;
    private boolean gdidLoaded = false;
    /**
     * Set when a poll ends without a valid id; while set, update decides whether and when to retry
     * instead of polling.
     */
    private boolean retryPending = false;
    private boolean infoLoaded = false;
    /**
     * Cleared after the stored copy fails to load, so the local file is tried at most once per
     * instance.
     */
    private boolean localFallbackAllowed = true;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds the assign_global_id GET request and starts it, returning 0 in every case.
     */
    private int requestGlobalId() {
        // Device details are read once and cached, so deviceInfo must already be set by
        // initialize; null values become empty strings so the checks below leave them out of the
        // query.
        if (!infoLoaded) {
            deviceType = "android";
            deviceVersion = deviceInfo.getDeviceVersion();            
            androidId = deviceInfo.getAndroidId();
            serialNumber = AppInfo.getSerialNumber();
            vendorHardwareId = deviceInfo.getVendorHardwareId();
            imei = deviceInfo.getImei();
            macAddress = deviceInfo.getMacAddress();
            if (androidId == null)
              androidId = "";
            if (vendorHardwareId == null)
              vendorHardwareId = "";
            if (imei == null)
              imei = "";
            if (serialNumber == null)
              serialNumber = "";
            if (macAddress == null)
              macAddress = "";
            infoLoaded = true;
        }
        
        String baseUrl = this.baseUrl;
        String deviceType = this.deviceType;
        String deviceVersion = this.deviceVersion;
        String androidId = this.androidId;
        String vendorHardwareId = this.vendorHardwareId;
        String imei = this.imei;
        String serialNumber = this.serialNumber;
        String macAddress = this.macAddress;
        requestStage = 8001;
        
        // Example: gameId 123 with every identifier except the device type empty gives the query
        // cid=123&source=JavaGlot_314&device_type=android; each other value is appended only when
        // non-empty.
        String url = baseUrl + "/assign_global_id/?";                         
        String query = "cid=" + gameId; 
        query += "&source=JavaGlot_314";
        if (deviceType != null && !deviceType.equals(""))
            query += "&device_type=" + deviceType;
        if (deviceVersion != null && !deviceVersion.equals(""))
            query += "&device_version=" + deviceVersion;
        String idfv = "";
        if (idfv != null && !idfv.equals(""))
            query += "&idfv=" + idfv;
        String idfa = "";
        if (idfa != null && !idfa.equals(""))
            query += "&idfa=" + idfa;
        if (androidId != null && !androidId.equals(""))
            query += "&aid=" + androidId;
        if (macAddress != null && !macAddress.equals(""))
            query += "&mac=" + macAddress;
        if (vendorHardwareId != null && !vendorHardwareId.equals(""))
            query += "&hdidfv=" + vendorHardwareId;
        if (imei != null && !imei.equals(""))
            query += "&imei=" + imei;
        if (serialNumber != null && !serialNumber.equals(""))
            query += "&sn=" + serialNumber;

        // After a finished request update sets http to null, so a retry gets a fresh HttpRequest
        // here, which is never busy and therefore starts at once.
        if (http == null) {
          http = new HttpRequest();
        }
        
        // state 1 makes update poll this request; startGet returns immediately while the request
        // runs on its own thread.
        state = 1;
        http.startGet(url, query);
        return 0;
    }
    
    /**
     * Encrypts the id through deviceInfo and writes it to the internal file glot_gdid; a failed
     * write or any exception is only logged, so the in-memory id stays in use.
     */
    private void saveGlobalId() {
        try {
            byte[] encoded = deviceInfo.encrypt(globalDeviceId).getBytes();
            boolean ok = Logger.writeInternalFile("glot_gdid", encoded);
            if (!ok) {
                Logger.logInfo("GlobalDeviceIDManager.SaveGlobalDeviceIds: cannot save 'glot_gdid' file!!!");
            }
        } 
        catch (Exception ex) {
            Logger.logException(ex);
        }
    }
    
    /**
     * Reads glot_gdid and decrypts it into globalDeviceId, returning true only when file data
     * exists and no exception occurs; a missing file or a failure leaves the id unchanged and
     * returns false.
     */
    private boolean loadGlobalId() {
        boolean loaded = false;
        try {           
            byte[] encoded = Logger.readInternalFile("glot_gdid");
            if (encoded != null) {
                String decoded = Logger.bytesToString(encoded, 0);
                decoded = deviceInfo.decrypt(decoded);
                globalDeviceId = decoded;
                loaded = true;
            }
            else {
                Logger.logInfo("GlobalDeviceIDManager.LoadGlobalDeviceIds: data == null!!!");
            }
        } 
        catch (Exception ex) {
            Logger.logException(ex);
        }
        return loaded;
    }
    
    /**
     * Accepts 1 to 20 characters, each an ASCII digit from '0' to '9' (codes 48 to 57): 12345
     * passes, while 12a and a 21-digit value fail. Callers must screen out null, since length() is
     * called first.
     */
    private static boolean isValidGdid(String gdid) {
        int len = gdid.length();
        if (gdid.isEmpty() || len > 20) {
            Logger.logInfo("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, empty or too long! GDID: " + gdid);
            return false;
        }
        for (int i = 0; i < len; ++i)
        {
            char c = gdid.charAt(i);
            if (c < 48 || c > 57) {
                Logger.logInfo("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, gdid contains non numerical character! GDID: " + gdid);
                return false;
            }
        }
        return true;
    }
    
    public final String getGlobalDeviceId() {
        return this.globalDeviceId;
    }
    
    /**
     * Stores baseUrl and appInfo on every call, but only the first call across all instances, seen
     * through the static flags, starts a request. Later calls return 0 without one, and -23 is
     * returned while initializing is set but initialized is not.
     */
    public final int initialize(AppInfo appInfo, String gameId, String baseUrl) {
        int result = 0;
        this.baseUrl = baseUrl;
        deviceInfo = appInfo;
        if (!initialized)
        {
            if (!initializing)
            {
                initializing = true;
                this.gameId = gameId;
                http = new HttpRequest();      
                
                if (http != null)
                {
                    requesting = true;
                }
                else {
                    requesting = false;
                    initializing = false;
                    result = -14;
                }
                // gameId and deviceInfo are assigned above because requestGlobalId reads them.
                requestGlobalId();
                initialized = true;
            }
            else {
                result = -23;
            }
        }
        return result;
    }
    
    /**
     * Called repeatedly with the current time. When a retry is pending it decides whether to drop
     * the stored id, stop, wait or resend; otherwise, while state is 1, it polls the request and
     * acts on the result.
     */
    public final void update(long timeNow)
    {
        // Example: a 503 passes the checks below and, once retryInterval has elapsed since
        // lastTime, sends a new request; a 404 on a finished request clears retryPending and
        // leaves state 0, so later calls do nothing.
        if (retryPending)
        {
            // these responses invalidate the stored gdid
            if (responseCode == 409 || (responseCode == 417 && gdidLoaded))
            {
                // A 409 skips the interval check and falls through to an immediate resend, still
                // bounded by the retryInterval limit below.
                globalDeviceId = "";
                gdidLoaded = false; 
            }
            // only server errors, and finished requests that got no status, are retried (a request
            // still in flight also reports no status)
            else if ((responseCode != 0 || state != 0) && (responseCode < 500 || responseCode >= 600)) {
                // No need to retry, stop watching
                retryPending = false;
                return;
            }
            else if (timeNow - lastTime < retryInterval) {
                // Minimal interval between requests hasn't passed, postpone
                return;
            }
            
            retryPending = false;
            // Once retryInterval reaches 300 this block is skipped and retryPending is already
            // cleared, so no further request is made.
            if (retryInterval < 300) {
                // Wait longer next time
                retryInterval += 5;
                if (requesting && !gdidLoaded && globalDeviceId.equals("")) {
                    requestGlobalId();
                }
            }
        }
        else {
            switch (state)
              {
                case 1: 
                {          
                    String gdid = null;
                    
                    int httpResultCode = 0;
                    if (http != null)
                    {
                        if (!http.isBusy()) {
                            // Read before reset below, which sets the status back to 0.
                            httpResultCode = http.statusCode;

                            if (http.responseBody != null)
                            {            
                                try {
                                    // A body that is not JSON or lacks gdid leaves gdid null,
                                    // which is then handled like a failed request.
                                    JSONObject obj = new JSONObject(http.responseBody);
                                    gdid = obj.has("gdid") ? obj.getString("gdid") : null;
                                } catch (JSONException ex) {
                                    Logger.debugLog(ex.toString());
                                } catch (Exception ex) {
                                    Logger.debugLog(ex.toString());
                                }
                            }
                            // Setting http to null marks the request as finished for the fallback
                            // test below and makes the next requestGlobalId build a new one.
                            http.reset();
                            http = null;
                            // A finished request ends the polling state, with or without a body.
                            state = 0;
                        }
                    }
                    else {
                        Logger.logInfo("********* GlobalDeviceIDManager: CallbackFunct(): m_http==null");
                    }

                    // While the request is still busy, gdid stays null and http is non-null, so
                    // the last branch sets retryPending with responseCode 0. The next update
                    // clears it through the no-status rule, and polling resumes on the call after
                    // that.
                    switch (requestStage)
                    {
                        case 8001:
                          // A valid server id is kept and saved encrypted; clearing requesting
                          // stops any later retry from resending.
                          if (gdid != null && isValidGdid(gdid)) {
                              globalDeviceId = gdid;
                              gdidLoaded = true;            
                              requesting = false;
                              saveGlobalId();
                          }
                          else if (http == null && localFallbackAllowed) {
                              // load from local storage
                              if (loadGlobalId()) {
                                  gdidLoaded = true;            
                                  requesting = false;
                                  Logger.logInfo("********* GlobalDeviceIDManager: CallbackFunct(): load from local success!");
                              }
                              else {
                                  // The stored copy is tried only once; later failures go straight
                                  // to the final branch with the HTTP status.
                                  localFallbackAllowed = false;
                                  gdidLoaded = false;
                                  // httpResultCode is 0 when the request got no status, which the
                                  // retry rules treat like a server error.
                                  responseCode = httpResultCode;
                                  lastTime = timeNow;
                                  retryPending = true;
                              }
                          }
                          else {
                              gdidLoaded = false;
                              responseCode = httpResultCode;
                              lastTime = timeNow;
                              retryPending = true;
                          }
                          break;
                    }              
                }
              }
        }
    }
}
