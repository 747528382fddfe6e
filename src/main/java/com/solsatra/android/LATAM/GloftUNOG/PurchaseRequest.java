/*
 * Builds and sends purchase HTTP requests and reads back the reply, whose fields are separated by
 * vertical bars. All state is static: the constructor replaces the shared device handler and
 * connection, so later static calls use whichever instance was built last. A send method cancels
 * any running request, sets resultCode to -100 and posts a query. handleResponse is then polled
 * until it returns true. After that, getResultCode holds 0 for success, a server code, or 40 for
 * an unreadable reply.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.net.URLEncoder;
import java.util.Locale;

public final class PurchaseRequest
{
    /**
     * Milliseconds since the epoch; set only by sendPurchaseRequest and zeroed by reset.
     */
    public static long lastRequestTime = 0l;
    public static String lastQuery = null;
    private static DeviceHandler phoneInfo;
    private static HttpConnection connection;
    private static int resultCode;
    private String responseText;

    /**
     * Replacing the static connection here drops any request that the previous connection was
     * running.
     */
    public PurchaseRequest(DeviceHandler deviceInfo)
    {
        phoneInfo = deviceInfo;
        lastQuery = null;
        if ((this.responseText != null) && (this.responseText.length() != 0))
            this.responseText = this.responseText.trim();
        
        connection = new HttpConnection();
        if (lastQuery == null)
        	lastQuery = "";
        else
            lastQuery = lastQuery.trim();
    }

    /**
     * If encoding throws, the unencoded input is returned instead.
     */
    private static String urlEncode( String input)
    {
    	try
    	{
    		String result = URLEncoder.encode( input , "UTF-8");
    		return result;
    	}
    	catch( Exception encodingException){
    	};
    	return input;
    }
    
    public static void sendHttpPurchase(String url, String siemens_pin, String siemens_bmf, String token, String target_id, String offline_profile, String enc_message)
    {
        String query;

        Logger.debugLog("sendHTTPPurchaseRequest");
        
        // Cancelling first keeps the shared connection to one request at a time.
        connection.cancel();
        
        // The query looks like b=unlockpurchase|pin|bmf|token|target&offline_profile=p, and
        // &d=message is added only when the message is non-empty.
        query = "b=unlockpurchase|" + siemens_pin + "|";
        query = query + siemens_bmf + "|";
        query = query + token + "|";
        query = query + target_id;
        query = query + "&offline_profile=" + offline_profile;
        
        if ((enc_message != null) && (!enc_message.equals("")))
            query = query + "&d=" + enc_message;

        Logger.debugLog("HTTP: url = " + url + " query= " + query );
        
        // -100 marks the request as pending until handleResponse stores a final code.
        resultCode = -100;
        
        connection.sendRequest(url, query);
    }
    
    public static ConnectionState getProfile()
    {
        return phoneInfo.getConnectionState();
    }

    public static void reset()
    {
    	lastRequestTime = 0l;
        connection.reset();
    }

    /**
     * The argument is ignored; the code is always set to -2.
     */
    public static void setStatusUnknown(int status)
    {
        resultCode = -2;
    }

    /**
     * Returns the field at a zero-based index, finding separators by searching for char code 124,
     * the vertical bar, from position 1 on. For "A|B|C", index 0 gives "A". Index 2 walks i to 3,
     * finds no further bar, uses the length 5 and returns "C". An empty field, such as index 1 of
     * "A||C", gives "", and an index past the last field returns null.
     */
    private static String splitField(String input, int index, char delimiter)
    {
        int k;
        int i = 0;
        int ii = input.indexOf(124, 1);

        for (k = index; k > 0; k--)
        {
            if (i == -1)
                return null;

            i = ii;
            ii = input.indexOf(124, ii + 1);
        }

        if (i != -1)
        {
            if (ii == -1)
                ii = input.length();
            // Each field after the first starts one character past its leading bar.
            if (index > 0)
                i++;
            if (i == ii)
            {
                return "";
            }
            else if (i <= ii)
            {
                try
                {
                    char[] arrayOfChar = new char[ii - i];
                    input.getChars(i, ii, arrayOfChar, 0);
                    String substring = new String(arrayOfChar);
                    return substring;
                }
                catch (IndexOutOfBoundsException boundsException)
                {

                }
            }
        }

        return null;
    }

    public static DeviceHandler getPhoneInfo()
    {
        return phoneInfo;
    }
    
    public static int getResultCode()
    {
        return resultCode;
    }

    public static boolean isFinished( )
    {
        return connection.finished;
    }

    public static String getResponse()
    {
        return connection.response;
    }

    public static HttpConnection getConnection()
    {
        return connection;
    }

    public static void sendPurchaseRequest( String url, boolean isDIGP)
    {
        connection.cancel();
        
        // The locale is used only when no game language is set.
        Locale locale = Locale.getDefault();
        
        String device = "game=" + AppState.getIgpCode();
    	device+= "&network_country_ISO=" + urlEncode(phoneInfo.getNetworkCountryIso());
    	device+= "&network_operator=" + urlEncode(phoneInfo.getNetworkOperator());
    	device+= "&network_operator_name=" + urlEncode(phoneInfo.getNetworkOperatorName());
    	
    	String str2 = AppState.MCC + AppState.MNC;
    	
    	device+= "&sim_country_iso=" + urlEncode(phoneInfo.getSimCountryIso());
    	device+= "&sim_operator=" + urlEncode(str2);
    	device+= "&sim_operator_name=" + urlEncode(phoneInfo.getSimOperatorName());
    	
    	device+= "&is_network_roaming=" + phoneInfo.isNetworkRoaming();
    	device+= "&android_build_device=" + urlEncode(phoneInfo.getBuildDevice());
    	device+= "&android_build_model=" + urlEncode(phoneInfo.getBuildModel());
    	
    	device+= "&v=" + "1.4";
    	
    	// The line number is left out when hdidfvUpdate equals 2.
    	if (AppState.hdidfvUpdate != 2)
        	device+= "&line_number=" + urlEncode(phoneInfo.getLineNumber());
    	
    	str2.substring(0,3);
    	
        String str3 = AppState.currentGameLanguage;

        if ((AppState.currentGameLanguage == null) || ((AppState.currentGameLanguage != null) && (AppState.currentGameLanguage.equalsIgnoreCase(""))))
            str3 = locale.getLanguage();

        str3 = str3.toLowerCase();
        
        // A language of "ec" is sent as "le".
        if(str3.equalsIgnoreCase("ec"))
            str3 = "le";
        
        str3 = urlEncode(str3);
        
        device+= "&lang=" + str3;
        
        // ptype tells the server whether this is a digp request or an ordinary unlock.
        if (isDIGP)
        	device+= "&ptype=digp";
        else
        	device+= "&ptype=unlock";

        resultCode = -100;
        
        lastRequestTime = System.currentTimeMillis();
        
        Logger.logInfo( device );
        
        connection.sendRequest( url , device );
    }
    
    
    public static boolean isInProgress()
    {
        return connection.isInProgress();
    }

    public final void purchase(String url)
    {
        sendPurchaseRequest(url,false);
    }
    
    /**
     * Returns the third field of the reply, "0" when there is no reply, and null when the reply
     * has fewer than three fields.
     */
    public final String getPriceField()
    {
        if ((connection.response != null) && (connection.response != ""))
        {
            String str = splitField(connection.response, 2, '|');
            return str;
        }
        return "0";
    }

    /**
     * Returns false while the request runs and true once a result is settled. A failed connection
     * returns true and leaves resultCode as it was, an empty reply gives 40, and otherwise the
     * first field decides.
     */
    public final boolean handleResponse()
    {
        Logger.debugLog("handleHTTPPurchaseRequest");
        
        if (!connection.isInProgress())
        {
            if (connection.failed)
            {
                return true;
            }
            else if ((connection.response == null) || (connection.response == ""))
            {
                resultCode = 40;
                return true;
            }
            else
            {
                String first = splitField(connection.response, 0, '|');

                try
                {
                    if (first.equals("FAILURE"))
                    {
                    	// For "FAILURE|12" this stores 12; a code that is not a number jumps to
                    	// the catch below.
                    	PurchaseRequest.resultCode = Integer.parseInt(splitField(connection.response, 1, '|'));
                        return true; 
                    }
                }
                catch ( NumberFormatException formatException)
                {
                    resultCode = 40;
                    String second = splitField(connection.response, 1, '|');
                    
                    // For "FAILURE|PB7" the first parse fails and the code is set to 40. Then the
                    // text after the first two characters, "7", replaces it; if that parse also
                    // fails, 40 stays.
                    int pos = second.indexOf("PB");
                    if (pos != -1)
                        try
                        {
                            String substring = second.substring(2, second.length());
                            PurchaseRequest.resultCode = Integer.parseInt(substring);
                        }
                        catch (NumberFormatException codeFormatException)
                        {

                        }
                    return true;
                }

                // Any first field other than SUCCESS or FAILURE yields 40.
                if (first.equals("SUCCESS"))
                {
                	resultCode = 0;
                	return true;
                }
                else
                {
                    resultCode = 40;
                    return true;
                }
            }
        }
		return false;
    }
    
}
