/*
 * Fetches a config entry over HTTP and caches its "etsv2" and "gdid" values. fetchConfig starts a
 * GET and returns "0" until a value is cached. parseConfig is then polled until the request
 * finishes and the JSON body is read. State 1 means a request is waiting to be parsed; 0 means
 * idle or done.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader
{
	private  int state;
    private  HttpRequest request = null;
    private  String configId;
    private  String etsV2;
    String gdid;

  public ConfigLoader(String event_type)
  {
    this.configId = event_type;
  }

  public final boolean parseConfig()
  {
// Before any fetchConfig call the state is 0, so this returns false and never touches the null
// request.
switch( this.state )
    {
    case 1: 
      if (!this.request.isBusy())
      {
        String str;
        if (this.request.responseBody != null)
          try
          {
            str = this.request.responseBody;
		    JSONObject json = new JSONObject( str);
		    this.etsV2 = json.getString( "etsv2");
		    this.gdid = json.getString( "gdid");
		    if ((this.etsV2 == null) && (this.gdid == null))
                break;
		    // Moving to state 0 stops later polls from parsing the same body again.
		    this.state = 0;
		    break;
		  }
		  catch (JSONException e)
		  {
            Logger.debugLog(e.toString());
          break;
        }
        // The state stays 1 here, so every later poll logs the missing body again.
        if(this.request.responseBody == null)
        {
          Logger.debugLog("RESPONSE NULL (http://config-server.example:20001/config/" + this.configId + ") - " + this.request.statusCode );
        }
      }
    }
    return etsV2 != null;
  }

  public final String fetchConfig()
  {
    String ret = "0";
    if (this.etsV2 != null)
      ret = this.etsV2;
    else
    {
      this.state = 1;
      String uri = "/config/" + this.configId;
      if (this.request == null)
    	request = new HttpRequest();
      this.request.startGet("http://config-server.example:20001", uri);
    }
    return ret;
  }
}
