/*
 * Static holder for the last result, the purchase text and a pending flag.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class GameState
{
	public static int lastResult = -1;
	
	public static String purchaseText; 
	
	public static boolean pending = false;
	
	public static void reset (){
	}

}
