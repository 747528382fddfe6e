/*
 * Runs the download screen for a free game. onCreate clears the game's temp folder, builds a query
 * from intent extras and IGP properties, and starts a thread running DownloadStarter.
 * requestDownloadLink sends that query to FreemiumConfig.iapBaseUrl and keeps the link from a
 * pipe-separated reply. onStatus takes the download result and either opens the screenshot screen
 * and the package installer or finishes with a download-failed result. Static fields hold the
 * state that the static helpers and the activity share, and onCreate resets the download fields on
 * each launch.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.LATAM.GloftUNOG.R;
import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android.wrapper.ResumeHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * This activity downloads the free game and displays progress updates.
 * 
 */
public class IGPDownloadFreemium extends Activity implements
		DownloadStatusListener {

	/** The download path for the .apk file on external storage. **/
	static String downloadDir;

	/** The name of the downloaded .apk file. **/
	static String apkFileName;

	/**
	 * Holds the available bytes minus the requested bytes from the last hasFreeSpace call, so a
	 * value of zero or below means the download does not fit.
	 */
	private static long freeSpaceBytes;

	static ProgressBar downloadProgressBar;
	static ProgressBar secondaryProgressBar;
	static TextView statusTextView;

	/**
	 * Comes from the GAME_INDEX extra and is added to IGP.slotGameNames to pick the game name
	 * shown in the mobile-data dialog.
	 */
	private static int gameIndex;
	/**
	 * Set by requestDownloadLink to everything after the third separator of a 10003 reply. A
	 * failed request leaves it unchanged.
	 */
	public static String downloadLink = "";
	public static String gameLink = "";

	/**
	 * Built in onCreate and placed after "?" in the request URL, so it must be built before
	 * requestDownloadLink runs.
	 */
	private static String requestParams = "";

	public static boolean downloadEnabled = false;

	/**
	 * Reset to -1 at the start of each request. It stays -1 if no HTTP status was read.
	 */
	private static int responseCode = -1;

	private static String responseBody = "";

	/**
	 * Assigned in onCreate. showUsing3gDialog uses it for its inflater and dialog builder, so that
	 * method needs onCreate to have run.
	 */
	public static Activity instance = null;

	/**
	 * A no-argument Handler binds to the Looper of the thread that runs this initializer, so
	 * messages posted by showMessage run on that thread.
	 */
	private static Handler mHandler = new Handler();

	static FileDownloadTask downloadTask = null;
	/**
	 * Set when the user cancels from the back-key dialog or when finish runs with in-app download
	 * on. onCreate clears it.
	 */
	static boolean cancelRequested = false;

	/**
	 * Size in bytes, shown in megabytes in the mobile-data dialog. onCreate resets it to 0.
	 */
	public static long totalDownloadSize = 0;

	/**
	 * When not empty, the mobile-data dialog shows this text instead of the game name.
	 */
	public static String customDialogMessage = "";

	public static void showMessage(int errorCode, String errorMessage) {
		// Wraps the code and message in a ProgressUpdateRunnable and posts it, so the caller's
		// thread does not run it directly.
		mHandler.post(new ProgressUpdateRunnable(errorCode, errorMessage));
	}

	/**
	 * Returns true if there's enough space left on external storage to download
	 * a certain number of bytes.
	 * 
	 * @param numBytes
	 *            The size of the data to download
	 * @return true if the download size fits on external storage, false
	 *         otherwise
	 */
	public static boolean hasFreeSpace(long numBytes) {
		StatFs stat = new StatFs(downloadDir);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Example: 1000 free blocks of 4096 bytes are 4,096,000 bytes. A request for 4,000,000
		// leaves 96,000 and returns true, while a request for exactly 4,096,000 leaves 0 and
		// returns false.
		freeSpaceBytes = (availableBlocks * blockSize) - numBytes;
		return (freeSpaceBytes > 0);
	}

	public static boolean requestDownloadLink() {
		boolean linkRetrieved = false;

		try {
			// Clearing these first means a failed call never leaves the status or body of an
			// earlier request behind.
			responseCode = -1;
			responseBody = "";

			String url = FreemiumConfig.iapBaseUrl + "?" + requestParams;

			HttpURLConnection conn = null;
			try {
				URL baseURL = new URL(url);
				conn = (HttpURLConnection) baseURL.openConnection();
			} catch (MalformedURLException e1) {
				// If the URL can't be parsed or the connection can't be opened, the method returns
				// false before any header is set.
				return linkRetrieved;
			} catch (IOException e1) {
				return linkRetrieved;
			}
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setConnectTimeout(3000);
			try {
				// A ProtocolException is only printed. HttpURLConnection's default method is GET,
				// so the request goes ahead.
				conn.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			}

			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// support x-up-gl-imei header for android devices up to 5.1
			if (Build.VERSION.SDK_INT > 22) {
				// API 23 and later send the hdidfv header instead, so each request carries exactly
				// one of the two device headers.
				conn.setRequestProperty("x-up-gl-hdidfv",
						DeviceUtils.getHdidfv(DeviceUtils.getContext()));
			} else {
				conn.setRequestProperty("x-up-gl-imei",
						DeviceUtils.getDeviceId());
			}
			// send the user agent header when no phone model is configured
			String phoneModel = IGP.getProperty("PHONE-MODEL");
			// Null and empty become "0", so the check below treats them like an explicitly
			// configured "0".
			if (phoneModel == null || phoneModel.equals("")) {
				phoneModel = "0";
			}
			if (phoneModel.equals("0")) {
				conn.setRequestProperty("user-agent", IGP.userAgent);
			}
			conn.setRequestProperty("x-up-gl-project", "javafreemiumdigp");
			// The credentials header is added only when IGP.getTag returns a value.
			if (IGP.getTag() != null)
				conn.setRequestProperty("x-anon-credentials", IGP.getTag());

			try {
				conn.connect();
			} catch (IOException e) {
				e.printStackTrace();
				// A connect failure returns false and leaves responseCode at -1.
				return linkRetrieved;
			}

			try {
				responseCode = conn.getResponseCode();
			} catch (IOException e) {
				return linkRetrieved;
			}
			// Any status other than 200 skips parsing and returns false, while responseCode keeps
			// the status that was received.
			if (responseCode == 200) {
				// extract the IGP server response from the stream
				try {
					responseBody = IGPUtils.readStream(conn.getInputStream());

					int firstDiv, secondDiv;
					firstDiv = responseBody.indexOf("|");
					secondDiv = -1;

					// The second separator is searched for only when the first one is past
					// position 0. With no separator or a leading one, secondDiv stays -1.
					if (firstDiv > 0) {
						secondDiv = responseBody.indexOf("|", firstDiv + 1);
					}

					String metaSubstring;
					// When there is no later separator, the code runs to the end of the body. With
					// no separator at all, firstDiv is -1 and the whole body is used.
					if (secondDiv > firstDiv) {
						metaSubstring = responseBody.substring(firstDiv + 1,
								secondDiv);
					} else {
						metaSubstring = responseBody.substring(firstDiv + 1);
					}

					// only the "10003" code carries a download link
					if (metaSubstring.compareTo("10003") == 0) {
						// the download link follows the next separator
						int startPos = responseBody
								.indexOf("|", secondDiv + 1);
						if (startPos <= 0) {
							return false;
						}
						// The link keeps everything after that separator, including any later
						// pipes.
						downloadLink = responseBody.substring(startPos + 1);

					} else if (metaSubstring.compareTo("00001") == 0
							|| metaSubstring.compareTo("00003") == 0
							|| metaSubstring.compareTo("00004") == 0
							|| metaSubstring.compareTo("00006") == 0
							|| metaSubstring.compareTo("00007") == 0
							|| metaSubstring.compareTo("00010") == 0
							|| metaSubstring.compareTo("00011") == 0
							|| metaSubstring.compareTo("00012") == 0
							|| metaSubstring.compareTo("00400") == 0
							|| metaSubstring.compareTo("00401") == 0) {
						// known error codes
						return false;
					} else {
						return false;
					}
				} catch (IOException e) {
					// A failure reading the body returns false, and downloadLink keeps its earlier
					// value.
					return false;
				}

				if (conn != null) {
					conn.disconnect();
				}
				// Only a 10003 reply with a link reaches this point.
				linkRetrieved = true;
			}
		} catch (Exception e) {
			// Any unchecked exception thrown while building or parsing the request makes the
			// method return false.
			linkRetrieved = false;
		}
		return linkRetrieved;
	}

	/**
	 * Returns the path to the temp directory used for downloading this game.
	 * 
	 * @return The path to the temp directory used for downloading this game.
	 */
	public static String getTempDownloadPath() {
		// This is the same folder that onCreate empties, made unique per game by IGP.gameIgpCode.
		File tempDir = new File(IGPUtils.getExternalDir() + "/"
				+ IGP.gameIgpCode + "_Tempdownload");
		// mkdirs also creates missing parent folders and leaves an existing folder alone. The path
		// is returned either way.
		tempDir.mkdirs();
		return tempDir.getAbsolutePath();
	}

	/**
	 * @see DownloadStatusListener#onStatus(int)
	 */
	@Override
	public final void onStatus(int status) {
		
		if (status == FileDownloadTask.STATUS_OK) {
			// If the apk name is empty or the file is missing, nothing happens and the activity
			// stays open.
			if (apkFileName != null && !apkFileName.equals("")) {
				try {
					final File apk = new File(downloadDir + "/" + apkFileName);
					if (apk.exists()) {
						// apk-ul exista, use-it
						Intent productScreenshot = new Intent(this,
								IGPScreenshot.class);
						// SINGLE_TOP with REORDER_TO_FRONT brings an existing screenshot activity
						// forward instead of stacking a new one.
						productScreenshot
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(productScreenshot); // go shots
						// Points the installer at the downloaded file with the APK MIME type. The
						// extras allow replacing an installed package and name this package as the
						// installer.
						Intent install_apk = new Intent(
								Intent.ACTION_INSTALL_PACKAGE);
						install_apk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						install_apk.setDataAndType(
								Uri.fromFile(apk),
								"application/vnd.android.package-archive");
						install_apk.putExtra(
								"android.intent.extra.NOT_UNKNOWN_SOURCE", true);
						install_apk.putExtra(
								"android.intent.extra.ALLOW_REPLACE", true);
						install_apk
								.putExtra(
										Intent.EXTRA_INSTALLER_PACKAGE_NAME,
										getApplicationInfo().packageName);
						// The installer is started from IGP.currentActivity, and then this
						// activity closes.
						IGP.currentActivity.startActivity(install_apk);
						finish(); // finish this activity
					}
				} catch (Exception err) {
					// Any exception while building or starting the intents finishes with the
					// download-failed result.
					setResult(IGP.DIALOG_IGP_ERROR_DOWNLOAD_FAILED);
					finish();
				}
			}
		} else {
			// Every status other than STATUS_OK is reported to the caller as a failed download.
			setResult(IGP.DIALOG_IGP_ERROR_DOWNLOAD_FAILED);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// With in-app download, closing the activity for any reason also sets the shared
		// cancellation flag.
		if (FreemiumConfig.downloadInApp) {
			cancelRequested = true;
		}
		// Dropping the reference does not interrupt the thread.
		downloadThread = null;
	}

	/**
	 * Holds the thread started in onCreate, and finish clears it.
	 */
	private Thread downloadThread = null;

	public final void showUsing3gDialog() {

		// Uses the static instance rather than this, so the dialog belongs to the activity created
		// last.
		LayoutInflater confirm3GInflater =
				instance.getLayoutInflater();

		View confirm3GLayout = confirm3GInflater
				.inflate(R.layout.wdigp_popup_confirm_using_3g_to_download, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(instance);

		final TextView tvGameName = (TextView) confirm3GLayout
				.findViewById(R.id.text_view_dialog3G_game_name);
		final TextView tvContentSize = (TextView) confirm3GLayout
				.findViewById(R.id.text_view_dialog3G_content_size);
		final TextView tvContentPrice = (TextView) confirm3GLayout
				.findViewById(R.id.text_view_dialog3G_content_price);
		final TextView tvContent = (TextView) confirm3GLayout
				.findViewById(R.id.text_view_dialog3G_content1);
		final Button btnDownloadNow = (Button) confirm3GLayout
				.findViewById(R.id.btn_dialog3G_DownloadNow);
		final Button btnCancel = (Button) confirm3GLayout
				.findViewById(R.id.btn_dialog3G_cancel);

		// For Arabic, the custom typeface is used below Honeycomb and the text is aligned to the
		// right.
		if (IGP.isLanguage("AR")) {

			if (!IGP.isHoneycombOrLater()) {
				final Typeface tf = IGP.getTypeface();
				if (tf != null) {
					tvGameName.setTypeface(tf);
					tvContentSize.setTypeface(tf);
					tvContentPrice.setTypeface(tf);
					tvContent.setTypeface(tf);
					btnDownloadNow.setTypeface(tf);
					btnCancel.setTypeface(tf);
				}
			}

			tvGameName.setGravity(Gravity.RIGHT);
			tvContentSize.setGravity(Gravity.RIGHT);
			tvContentPrice.setGravity(Gravity.RIGHT);
			tvContent.setGravity(Gravity.RIGHT);
			btnDownloadNow.setGravity(Gravity.RIGHT);
			btnCancel.setGravity(Gravity.RIGHT);
		}

		String gameName = IGP.getSlotStringValue(IGP.slotGameNames + gameIndex);
		// Html.fromHtml is used, so markup in the slot strings or the custom message is rendered.
		tvGameName.setText(Html.fromHtml(customDialogMessage.equals("") ? gameName
				: customDialogMessage));
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: 15,728,640 bytes divided by 1024 twice is 15, shown as "15.00 MB".
		String tempContentSize = df.format(totalDownloadSize / 1024d / 1024d) + " MB";
		tvContentSize.setText(Html.fromHtml(IGP
				.getSlotStringValue(IGP.slotSize) +
				" " + tempContentSize));
		tvContentPrice.setText(Html.fromHtml("<b>" + IGP.getSlotStringValue(IGP.slotPrice) +
				" " + IGP.getSlotStringValue(IGP.slotFreePrice) + " *" + "</br>"));
		tvContent.setText(Html.fromHtml("<b>* " +
				IGP.getSlotStringValue(IGP.slotNote) + "</b> " + IGP.getSlotStringValue(IGP.slotMobileDataNote)));
		btnDownloadNow.setText(Html.fromHtml(IGP.getSlotStringValue(IGP.slotDownloadNow)));
		btnCancel.setText(Html.fromHtml(IGP.getSlotStringValue(IGP.slotCancel)));

		// This overrides the Arabic right alignment for the name and both buttons. Only the size,
		// price and note text keep it.
		tvGameName.setGravity(Gravity.CENTER);
		btnDownloadNow.setGravity(Gravity.CENTER);
		btnCancel.setGravity(Gravity.CENTER);

		final AlertDialog confirm3GDialog = builder.create();
		// Cancelling the dialog with back or an outside touch closes the activity unless it is
		// already finishing.
		confirm3GDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				if (isFinishing() == false)
					finish();
			}
		});
		// The view is set with zero insets so the custom layout fills the dialog.
		confirm3GDialog.setView(confirm3GLayout, 0, 0, 0, 0);

		// Both listeners get this activity and the dialog so they can act on both.
		btnDownloadNow.setOnClickListener(new DownloadNowListener(this, confirm3GDialog));

		btnCancel.setOnClickListener(new DismissDialogListener(this, confirm3GDialog));

		confirm3GDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that static helpers and dialogs can reach this activity from then on.
		instance = this;
		setContentView(R.layout.wdigp_downloading);

		boolean externalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		// Only a writable mount enables the cleanup. A read-only mount counts as unavailable.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(state)) {
			// We can only read the media
			externalStorageAvailable = false;
		}
		if (externalStorageAvailable) {
			// delete files from temp directory
			File tempDir = new File(IGPUtils.getExternalDir() + "/"
					+ IGP.gameIgpCode + "_Tempdownload");
			if (tempDir.exists() && tempDir.isDirectory()) {
				File[] list = tempDir.listFiles();
				// Leftover files from an earlier attempt are deleted so a new download starts in
				// an empty folder.
				for (File file : list) {
					file.delete();
				}
			}
		}

		// Static fields survive between launches, so the previous download's task, cancel flag and
		// size are cleared here.
		downloadTask = null;
		cancelRequested = false;
		totalDownloadSize = 0;

		// Both extras must be present, and GAME_CODE must be a decimal string, or parseInt throws.
		gameIndex = getIntent().getExtras().getInt("GAME_INDEX");
		String gameCode = getIntent().getExtras().getString("GAME_CODE");
		String gameEndpoint = "";
		// GAME_CODE is 1-based. "3" selects freemiumGameIds[2], while an out-of-range code leaves
		// the endpoint empty and sends an empty digp_screen.
		int gIndex = Integer.parseInt(gameCode) - 1;
		if (gIndex >= 0 && gIndex < IGP.freemiumGameIds.length) {
			gameEndpoint = IGP.freemiumGameIds[gIndex];
		} else {
			gameCode = "";
		}

		String phoneModel = "";
		// The result has the form
		// "b=getfreedownloadlinkdigp|endpoint|model|random&digp_origin=...&digp_download=...&digp_screen=...&digp_version=...&igp_type=...".
		requestParams = "b=getfreedownloadlinkdigp" + "|" + gameEndpoint;
		phoneModel = IGP.getProperty("PHONE-MODEL");
		if (phoneModel == null || phoneModel.equals("")) {
			phoneModel = "0";
		}
		requestParams += "|" + phoneModel;
		requestParams += "|" + IGPUtils.randomDigits();
		requestParams += "&digp_origin=";

		String igp_code = IGP.getProperty("GAME-IGP-CODE");
		// GAME-IGP-CODE must be set, or trim throws. Whitespace around it is removed before it is
		// added.
		igp_code = igp_code.trim();
		requestParams += igp_code;

		requestParams += "&digp_download=" + IGPUtils.readSerialKey();
		requestParams += "&digp_screen=" + gameCode;
		requestParams += "&digp_version=" + IGP.versionString;

		requestParams += "&igp_type=" + IGP.layoutPrefix;

		// The download setup runs on its own thread, off the UI thread.
		downloadThread = new Thread(new DownloadStarter(this));
		downloadThread.start();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// The back key is handled here only with in-app download. Otherwise the default handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && FreemiumConfig.downloadInApp) {
			if (downloadTask != null) {
				// If no progress has been made yet, the task is cancelled and the activity closes
				// without a pause dialog.
				if (FileDownloadTask.progressChanged) {
					// The download is paused before the dialog opens, so nothing downloads while
					// the user decides.
					FileDownloadTask.paused = true;

					TextView tv = new TextView(this);
					if (IGP.isLanguage("AR")) {
						if (!IGP.isHoneycombOrLater()) {
							final Typeface tf = IGP.getTypeface();
							if (tf != null) {
								tv.setTypeface(tf);
							}
						}

						tv.setGravity(Gravity.RIGHT);
					}
					tv.setText(Html.fromHtml(IGP
							.getSlotStringValue(IGP.slotDownloadPaused)));
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(10, 10, 10, 10);
					new AlertDialog.Builder(this)
							.setView(tv)
							.setPositiveButton(IGP
									.getSlotStringValue(IGP.slotResume),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface arg0, int arg1) {
											// Resume restarts the paused task through
											// reRunDownload.
											if (downloadTask != null)
												downloadTask
														.reRunDownload();
										}
									})
							.setNegativeButton(IGP
									.getSlotStringValue(IGP.slotCancelDownload),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int arg1) {
											// Cancel sets the failed result before finishing.
											// Dismissing the dialog below stops the task the same
											// way but does not set a result.
											setResult(IGP.DIALOG_IGP_ERROR_DOWNLOAD_FAILED);
											downloadTask.cancel(true);
											cancelRequested = true;
											finish();
										}
									})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								public void onCancel(DialogInterface dialog) {
									downloadTask.cancel(true);
									cancelRequested = true;
									finish();
								}
							}).show();
				} else {
					downloadTask.cancel(true);
					finish();
				}
			} else {
				// Back with no task started simply closes the screen.
				finish();
			}
		} else {
			returnValue = super.onKeyUp(keyCode, event);
		}

		// true means the back key was handled here.
		return returnValue;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ResumeHelper is notified after the framework's own onResume.
		ResumeHelper.onActivityResume(this);
	}
}
