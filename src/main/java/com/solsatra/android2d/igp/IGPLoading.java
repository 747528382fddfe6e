/*
 * Shows a loading screen while one background thread loads the in-game promotion data in numbered
 * steps, then opens the IGP screen and closes itself. onCreate reads the language and orientation
 * extras, records the screen size, and, for the portrait layout, picks the asset resolution that
 * best fits the screen. It then starts the loader thread if none is running. The thread walks a
 * static state counter from 0 to 10, calling IGP init or loadResources for each step and posting a
 * progress update to the UI thread after each one.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.solsatra.android.LATAM.GloftUNOG.R;
import com.solsatra.android.LATAM.GloftUNOG.SMS;
import com.solsatra.android.wrapper.ResumeHelper;

import java.io.InputStream;

import javax.microedition.midlet.BaseActivity;

public class IGPLoading extends BaseActivity implements Runnable {
	/**
	 * Static, so only one loader runs at a time; onCreate starts it only when this is null, and
	 * run clears it when it finishes.
	 */
	private static Thread loadingThread = null;

	public static Activity activity = null;

	static int state = 0;

	private static int screenHeight = 0;

	private static int screenWidth = 0;

	ProgressBar progressBar = null;

	/**
	 * Fills IGP.sizeAvailable by probing an asset for each candidate size, then picks the first
	 * available size whose window holds the screen; each window bound is half the gap to the
	 * neighbouring size. In landscape, 480x320 sits between 800x480 and 320x240, so its width
	 * bounds are 480-80=400 and 480+160=640, and its height bounds are 280 and 400; a 600x360
	 * screen picks it. The first size has no upper bound and the last has no lower bound. If no
	 * available size fits, the IGP fields are left unchanged.
	 */
	private void getDefaultLayout() {
		int dxFix1 = 0;
		int dyFix2 = 0;
		int dxFix2 = 0;
		int dyFix1 = 0;
		String path = null;
		if (IGP.isPortrait)
			IGP.sizeTable = new int[][] { { 480, 800 }, { 320, 480 },
					{ 240, 320 } };
		else
			IGP.sizeTable = new int[][] { { 800, 480 }, { 480, 320 },
					{ 320, 240 } };
		AssetManager am = getAssets();
		InputStream stream = null;
		IGP.sizeAvailable = new boolean[IGP.sizeTable.length];
		for (int counter = 0; counter < IGP.sizeTable.length; counter++) {
			stream = null;
			path = "dataIGP_" + IGP.sizeTable[counter][0] + "x"
					+ IGP.sizeTable[counter][1];
			try {
				stream = am.open(path);
				stream.close();
			} catch (Exception e) {
				// asset for this size is missing
			}
			// stream stays null when open throws, so a non-null stream means the asset exists.
			if (stream != null)
				IGP.sizeAvailable[counter] = true;
			else
				IGP.sizeAvailable[counter] = false;
		}
		for (int counter = 0; counter < IGP.sizeTable.length; counter++) {
			if (!IGP.sizeAvailable[counter])
				continue;
			int width, height;
			boolean first = false, last = false;
			width = IGP.sizeTable[counter][0];
			height = IGP.sizeTable[counter][1];
			if ((counter - 1) >= 0) {
				dxFix1 = Math.abs((IGP.sizeTable[counter - 1][0] - width) / 2);
				dyFix1 = Math.abs((IGP.sizeTable[counter - 1][1] - height) / 2);
			} else
				first = true;
			if ((counter + 1) < IGP.sizeTable.length) {
				dxFix2 = Math.abs((width - IGP.sizeTable[counter + 1][0]) / 2);
				dyFix2 = Math.abs((height - IGP.sizeTable[counter + 1][1]) / 2);
			} else
				last = true;
			if (((screenWidth <= width + dxFix1) || first)
					&& ((screenWidth >= width - dxFix2) || last)
					&& ((screenHeight <= height + dyFix1) || first)
					&& ((screenHeight >= height - dyFix2) || last)) {
				// we found the best size fitting the screen
				IGP.screenResolution = IGP.sizeTable[counter][0] + "x"
						+ IGP.sizeTable[counter][1];
				IGP.dataFileName = "dataIGP_" + IGP.screenResolution;
				IGP.selectedSize = counter;
				break;
			}
		}
	}

	/**
	 * Back is consumed so the user cannot leave while loading.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;// consume back event
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		if (IGPUtils.isFreeModeAllowed()) {
			finish();
			return;
		}

		setContentView(R.layout.wdigp_newloading);
		activity = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		this.progressBar = ((ProgressBar) findViewById(R.id.wigp_process_mainloading));
		findViewById(R.id.wigp_tv_loading);

		// Missing keys give the Bundle defaults of 0 and false.
		if (getIntent().getExtras() != null)
			IGP.languageIndex = getIntent().getExtras().getInt("language");
		if (getIntent().getExtras() != null)
			IGP.isPortrait = getIntent().getExtras().getBoolean("isPortrait");
		if (getIntent().getExtras() != null)
			IGP.isWelcomeMode = getIntent().getExtras().getBoolean(
					"hasWelcomePage");
		if (IGP.isPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// Depends on the screen size and isPortrait being set above, because the candidate table
		// is built from isPortrait.
		if (IGP.isPortraitLayout)
			getDefaultLayout();
		state = 0;
		if (loadingThread == null) {
			loadingThread = new Thread(this);
			loadingThread.start();
		}
		runOnUiThread(new UserAgentLoader(this, this));
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * In landscape, the system auto-rotate setting decides between fixed landscape and sensor
	 * landscape.
	 */
	protected void onResume() {
		if (!IGP.isPortrait) {
			int rotationSettingOn = Settings.System.getInt(
					getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			if (rotationSettingOn == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
		super.onResume();
		ResumeHelper.onActivityResume(this);
	}

	public void run() {
		while (true) {
			if (state == 11) {
				break;
			}
			switch (state) {
			// Step 8 repeats while SMS.checkIgpStatus() returns true, because the decrement here
			// cancels the increment below; steps 9 and 10 wait until it returns false.
			case 0:
				IGP.releaseResources();
				IGP.init(this, screenWidth, screenHeight);
				break;
			case 1:
				IGP.loadResources(-1);
				break;
			case 2:
				IGP.loadResources(0);
				break;
			case 3:
				IGP.loadResources(1);
				break;
			case 4:
				IGP.loadResources(2);
				break;
			case 5:
				IGP.loadResources(3);
				break;
			case 6:
				IGP.loadResources(4);
				break;
			case 7:
				IGP.loadResources(5);
				break;
			case 8:
				if (!SMS.checkIgpStatus()) {
					break;
				}
				state--;
				break;
			case 9:
				IGP.loadResources(6);
				break;
			case 10:
				IGP.loadResources(7);
				break;
			}
			this.runOnUiThread(new ProgressUpdater(this));
			state++;
		}
		// Reorders the existing IGP screen to the front instead of stacking a new one, and clears
		// the thread reference so a later loading screen starts a fresh loader.
		if (state == 11) {
			Intent i = new Intent(this, IGP.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);

			loadingThread = null;
			finish();
		}
	}

}
