/*
 * Broadcast receiver whose onReceive returns at once, so any broadcast delivered to it has no
 * effect.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DemoUnlockReceiver extends BroadcastReceiver
{
	/**
	 * Region codes grouped under the inline labels; every entry is two letters except the final
	 * one.
	 */
	private static final String[] dataCenters =
	{
		// EU
		"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
		// Other Countries
		"GB", "AX", "AW", "IO", "VG", "IC", "BQ", "KY", "EA", "CW", "DG", "FK", "GF", "PF", "GI", "GL", "GP", "GG", "IM", "JE", "MQ", "YT", "MS", "NC", "PN", "RE", "BL", "SH", "MF", "PM",
				"SX", "TC", "WF", "FO", "TF", "CP", "GS", "BM", "AI",
		// OCEANIA
		"AU", "CC", "CX", "NF", "HM", "NZ", "CK", "NU", "TK",
		"AQ", "ATA" };

	/**
	 * Neither the context nor the intent is read.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		return;
	}
}
