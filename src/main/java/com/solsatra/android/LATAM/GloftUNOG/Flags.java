/*
 * Static switches and pending request strings, shared across the package; only their starting
 * values are set here.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class Flags
{
	static boolean debugMode = false;
	

	static boolean sendEnabled = true;
	static boolean retryEnabled = true;
	
    static String pendingUrl = null;
    static String pendingQuery = null;
    
    static boolean forceOffline = false;
    static boolean networkAllowed = true;
    static boolean noSimCardMode = false;
    
}
