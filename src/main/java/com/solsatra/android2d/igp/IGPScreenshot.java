/*
 * Shows one promoted game's screenshot with a hint line and optional conditions text, and lets the
 * user buy or download that game. initViews reads the game index and type from the intent, then
 * looks up the game and its first frame bitmap in IGP's shared lists. It sizes the screenshot
 * area, fills the texts and attaches shared touch and click listeners. buyOrDownload starts an SMS
 * purchase for type 1 games, or opens the freemium download screen with request code 100, whose
 * result onActivityResult handles. Several lifecycle methods finish the screen when IGP is closing
 * or free mode is allowed, and the static closing flag makes later actions do nothing once leaving
 * has begun.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.LATAM.GloftUNOG.R;
import com.solsatra.android.LATAM.GloftUNOG.SMS;
import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android.wrapper.ResumeHelper;
import com.solsatra.android2d.engine.Engine;

import java.util.ArrayList;

import javax.microedition.midlet.BaseActivity;

public class IGPScreenshot extends BaseActivity {
	public static Activity activity = null;
	/**
	 * Taken from the first inflated screenshot layout and then reused for every later instance, so
	 * size changes made here carry over between screens.
	 */
	private static LinearLayout.LayoutParams layoutParams = null;
	/**
	 * Set true when the screen is leaving and false at the end of initViews; buyOrDownload and
	 * onWindowFocusChanged do nothing while it is true.
	 */
	static boolean closing = false;

	/**
	 * Reset to false on each onCreate.
	 */
	public static boolean conditionClickInProgress = false;

	Button closeButton;

	Button skipButton;

	private TextView conditionText;

	private TextView hintText;

	private ImageView screenshotImage;

	private RelativeLayout screenshotLayout;

	int gameIndex = -1;

	/**
	 * Chooses the hint text: 1 shows a price, anything else shows the download prompt.
	 * buyOrDownload uses the item's own gameType instead.
	 */
	private int gameType = 0;

	private ImageView transparentImage = null;

	LinearLayout hintLayout = null;

	private GameItem game = null;

	/**
	 * One listener serves the close button, the skip button and the hint area.
	 */
	private View.OnTouchListener touchListener = new ScreenshotTouchListener(
			this);

	private View.OnClickListener clickListener = new ScreenshotConditionListener(
			this);

	// buys the shown game by SMS or opens its download page
	static void buyOrDownload(IGPScreenshot screenshot) {
		// The game index is bounds-checked against IGP.entries, so an index out of range does
		// nothing.
		if (!IGP.isClosing && !closing && !screenshot.isFinishing()) {
			GameItem item = null;
			if ((screenshot.gameIndex >= 0) && (IGP.entries != null)
					&& (screenshot.gameIndex < IGP.entries.size()))
				item = (GameItem) IGP.entries.get(screenshot.gameIndex);
			if (item != null) {
				if (item.gameType == 1) {
					if (!IGP.isClosing && !closing && !screenshot.isFinishing()) {
						// Without a network, and with SMS enabled, only a toast is shown;
						// otherwise the SMS purchase starts, with "0" as the phone model when none
						// is set.
						if (!DeviceUtils.isNetworkReady() && SMS.isSmsEnabled()) {
							Toast.makeText(screenshot.getBaseContext(),
									IGP.getSlotStringValue(IGP.slotNoNetwork), Toast.LENGTH_SHORT).show();
						} else {
							String model = IGP.getProperty("PHONE-MODEL");
							if ((model == null) || (model.equals("")))
								model = "0";
							SMS.stateBuyIGP2(item.source, item.gameId,
									IGP.getEntryUrl(screenshot.gameIndex), model,
									"com.solsatra.android2d.igp.IGPScreenshot",
									IGP.layoutPrefix, true);
						}
					}
				} else {
					// With skipGameLink set, the download screen gets an empty link instead of the
					// item's linkUrl.
					if (IGP.skipGameLink)
						IGPDownloadFreemium.gameLink = "";
					else
						IGPDownloadFreemium.gameLink = item.linkUrl;
					Intent intent = new Intent(screenshot, IGPDownloadFreemium.class);
					intent.putExtra("GAME_INDEX", screenshot.gameIndex);
					intent.putExtra("GAME_CODE", item.source);
					// Request code 100 is matched in onActivityResult.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// The result comes back to onActivityResult under request code 100.
					screenshot.startActivityForResult(intent, 100);
					if (FreemiumConfig.trackingEnabled && (Engine.getInstance() != null))
						Engine.dispatchEvent(51909, new Object[] { IGP.layoutName,
								item.gameId, 216526, 216527 });
				}
			}
		}
	}

	/**
	 * Called from both onCreate and onNewIntent, and expects the intent to carry extras. Views are
	 * rebound each time, and closing is reset at the end.
	 */
	private void initViews() {
		setContentView(R.layout.wigp_screenshot);

		if (IGP.isPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		activity = this;

		this.gameIndex = getIntent().getExtras().getInt("GAME_INDEX");
		if ((this.gameIndex >= 0) && (IGP.entries != null)
				&& (this.gameIndex < IGP.entries.size())) {
			this.game = ((GameItem) IGP.entries
					.get(this.gameIndex));
		}
		this.gameType = getIntent().getExtras().getInt("GAME_TYPE");

		this.closeButton = ((Button) findViewById(R.id.wigp_btn_screenshot_close));
		if (this.closeButton != null)
			this.closeButton.setOnTouchListener(this.touchListener);

		this.skipButton = ((Button) findViewById(R.id.wigp_btn_screenshot_skip));
		if (this.skipButton != null)
			this.skipButton.setOnTouchListener(this.touchListener);

		this.conditionText = ((TextView) findViewById(R.id.wigp_tv_condition));
		if (this.conditionText != null) {
			this.conditionText
					.setMovementMethod(ScrollingMovementMethod.getInstance());
			this.conditionText.setOnClickListener(this.clickListener);
			this.conditionText.setVisibility(View.GONE);

			this.screenshotImage = ((ImageView) findViewById(R.id.wigp_img_screenshot));
		}
		// Shows the first frame of the game's bitmap list, only when the index is inside that
		// list.
		if ((IGP.gameFrameBitmaps != null)
					&& (this.screenshotImage != null)
					&& (this.gameIndex < IGP.gameFrameBitmaps.size()))
				this.screenshotImage
						.setImageBitmap(((ArrayList<Bitmap>) IGP.gameFrameBitmaps
								.get(this.gameIndex)).get(0));

		this.hintText = ((TextView) findViewById(R.id.wigp_tv_screenshot_hint));
		// For Arabic, the text is right-aligned and uses IGP's typeface before Honeycomb.
		if (IGP.isLanguage("AR")) {
			if (!IGP.isHoneycombOrLater()) {
				Typeface typeface = IGP.getTypeface();
				if (typeface != null)
					this.hintText.setTypeface(typeface);
			}
			this.hintText.setGravity(Gravity.RIGHT);
		}

		updateHintText();

		this.screenshotLayout = ((RelativeLayout) findViewById(R.id.wigp_screenshot_layout));
		if ((layoutParams == null) && (this.screenshotLayout != null))
			layoutParams = (LinearLayout.LayoutParams) this.screenshotLayout
					.getLayoutParams();

		if ((layoutParams != null)
				&& (IGP.gameFrameBitmaps != null)
				&& (this.gameIndex < IGP.gameFrameBitmaps
						.size())) {
			// On large portrait layouts, the frame is scaled by the width and height ratios of the
			// screen to the size picked in the loading screen, each at least 1. When the ratios
			// differ by less than 1, the smaller is used: 2.5 and 2.4 give 2.4. Otherwise half the
			// gap plus 1 is used: 3.0 and 1.5 give 1.75.
			if (IGP.isLargeScreen()) {
				if (IGP.isPortraitLayout) {
					int frameWidth = ((ArrayList<Bitmap>) IGP.gameFrameBitmaps
							.get(this.gameIndex)).get(0)
							.getWidth();
					int frameHeight = ((ArrayList<Bitmap>) IGP.gameFrameBitmaps
							.get(this.gameIndex)).get(0)
							.getHeight();
					float multiplier = (float) IGP.screenWidth
							/ IGP.sizeTable[IGP.selectedSize][0];
					if (multiplier < 1.0F)
						multiplier = 1.0F;
					float heightMultiplier = (float) IGP.screenHeight
							/ IGP.sizeTable[IGP.selectedSize][1];
					if (heightMultiplier < 1.0F)
						heightMultiplier = 1.0F;
					if (multiplier > heightMultiplier) {
						if (multiplier - heightMultiplier >= 1.0F)
							multiplier = (multiplier - heightMultiplier) / 2.0F + 1.0F;
						else
							multiplier = heightMultiplier;
					} else {
						if (heightMultiplier - multiplier >= 1.0F)
							multiplier = (heightMultiplier - multiplier) / 2.0F + 1.0F;
					}

					layoutParams.width = ((int) (frameWidth * multiplier));
					layoutParams.height = ((int) (frameHeight * multiplier));
				} else {
					// Large landscape layouts use a fixed 800x480 area.
					layoutParams.width = 800;
					layoutParams.height = 480;
				}
				layoutParams.gravity = Gravity.CENTER;
				// The image is given the same size as its container so it fills the area.
				RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) this.screenshotImage
						.getLayoutParams();
				imgParams.width = layoutParams.width;
				imgParams.height = layoutParams.height;
				this.screenshotImage.setLayoutParams(imgParams);
			} else {
				// Other screens use the frame bitmap's own pixel size.
				layoutParams
						.width = ((ArrayList<Bitmap>) IGP.gameFrameBitmaps
						.get(this.gameIndex)).get(0)
						.getWidth();
				layoutParams
						.height = ((ArrayList<Bitmap>) IGP.gameFrameBitmaps
						.get(this.gameIndex)).get(0)
						.getHeight();
			}

			this.screenshotLayout.setLayoutParams(layoutParams);
		}

		this.hintLayout = ((LinearLayout) findViewById(R.id.wigp_layout_tv_screenshot_hint));
		if (this.hintLayout != null) {
			this.hintLayout.setVisibility(View.VISIBLE);
			this.hintLayout.setOnTouchListener(this.touchListener);
		}

		this.transparentImage = ((ImageView) findViewById(R.id.wigp_img_transprent));
		this.transparentImage.setVisibility(View.GONE);

		closing = false;
	}

	/**
	 * For type 1, the SMS price (or the buy-now string when there is none) is combined with the
	 * price text, which loses its parentheses and is upper-cased, then wrapped in new ones. For
	 * example, "(abc)" becomes "\n(ABC)" after the price. For Arabic, a right-to-left mark comes
	 * before the parenthesis.
	 */
	private void updateHintText() {
		String price = "";
		String msg = "";
		if (this.hintText != null) {
			// Type 1 games show a price plus the SMS price text in parentheses. Other types show
			// the touch-to-download slot string.
			if (this.gameType == 1) {
				if ((IGP.isSmsRegion) && (this.game != null))
					price = SMS.getPriceIGP2(this.game.source,
							this.game.gameId);
				// The buy-now slot string is the fallback when there is no price.
				if ((price == null) || (price.equals("")))
					price = IGP
							.getSlotStringValue(IGP.slotBuyNow);
				if (this.game != null)
					msg = SMS.getPriceTextIGP2(this.game.source,
							this.game.gameId,
							IGP.languages[IGP.languageIndex]);
				if ((msg != null) && (!msg.equals(""))) {
					msg = msg.replace('(', ' ');
					msg = msg.replace(')', ' ');
					msg = msg.trim();
					msg = msg.toUpperCase();
					if (IGP.isLanguage("AR")) {
						price = price + "\n" + "\u200f(" + msg + ")";
					} else {
						price = price + "\n" + "(" + msg + ")";
					}
				}

				if ((price != null) && (this.hintText != null)) {
					this.hintText.setText(price);
					if (FreemiumConfig.yellowText)
						this.hintText.setTextColor(Color.parseColor("#FFFF00"));
				}
			} else {
				msg = IGP
						.getSlotStringValue(IGP.slotTouchToDownload);
				if ((msg != null) && (this.hintText != null)) {
					this.hintText.setText(msg);
					if (FreemiumConfig.yellowText)
						this.hintText.setTextColor(Color.parseColor("#FFFF00"));
				}
			}
		}

		// Conditions appear only for type 1 games: the legal text in SMS regions and the price
		// text elsewhere, with each "|" turned into a line break, so "a|b" becomes two lines.
		if (this.conditionText != null) {
			this.conditionText.setText("");
			if ((this.game != null) && (this.game.gameType == 1)) {
				String legaltouch = null;
				if (IGP.isSmsRegion)
					legaltouch = SMS.getLegalTouchIGP2(this.game.source,
							this.game.gameId);
				else {
					legaltouch = SMS.getPriceIGP2(this.game.source,
							this.game.gameId);
				}
				if (legaltouch != null) {
					if (legaltouch.indexOf("|") != -1)
						legaltouch = legaltouch.replace("|", "\n");
					this.conditionText.setText(legaltouch);
				}
			}
			// The condition text is hidden when empty.
			if (this.conditionText.getText().length() == 0)
				this.conditionText.setVisibility(View.GONE);
			else {
				this.conditionText.setVisibility(View.VISIBLE);
				if (FreemiumConfig.yellowText)
					this.conditionText.setTextColor(Color.parseColor("#FFFF00"));
			}
			this.conditionText.invalidate();
		}
	}

	/**
	 * closing is set before anything else so that touches arriving during the switch back are
	 * ignored.
	 */
	public final void returnToIgp() {
		closing = true;
		Intent i = new Intent(this, IGP.class);
		// The existing IGP screen is reused.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		finish();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 100:
			// 101 opens downloadLink in the browser. On failure it builds the same intent and
			// tries once more; when that fails too, the screen stays as it is.
			if (resultCode == 101) {
				try {
					// Waits 100 ms on the calling thread before launching the browser.
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					// do nothing
				}

				Intent tempIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(IGPDownloadFreemium.downloadLink));
				try {
					tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(tempIntent);
				} catch (Exception e) {
					tempIntent = new Intent("android.intent.action.VIEW",
							Uri.parse(IGPDownloadFreemium.downloadLink));
					tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						startActivity(tempIntent);
					} catch (Exception e2) {
					}
				}

			} else {
				// When showProgress is set, the dialog has a single OK button and resets
				// FileDownloadTask.progressChanged. Otherwise it offers Cancel and OK, and OK is
				// handled by OpenLinkClickListener. Html.fromHtml turns each "<br />" into a line
				// break.
				if (resultCode == IGP.DIALOG_IGP_ERROR_DOWNLOAD_FAILED) {
					TextView messageView = new TextView(this);
					if (IGP.isLanguage("AR")) {
						if (!IGP.isHoneycombOrLater()) {
							Typeface typeface = IGP.getTypeface();
							if (typeface != null)
								messageView.setTypeface(typeface);
						}
						messageView.setGravity(Gravity.RIGHT);
					}
					String message = "";
					if (FreemiumConfig.showProgress) {
						message = FileDownloadTask.progressChanged
								?
								IGP.getSlotStringValue(IGP.slotDownloadFailed) + "<br />"
										+ IGP.getSlotStringValue(IGP.slotTryLater)
								:
								IGP.getSlotStringValue(IGP.slotDownloadFailed) + "<br />"
										+ IGP.getSlotStringValue(IGP.slotTryLater);
						messageView.setText(Html.fromHtml(message));
						FileDownloadTask.progressChanged = false;
					} else {
						message = IGP.getSlotStringValue(IGP.slotDownloadNotStarted) + "<br />" + IGP.getSlotStringValue(IGP.slotOpenInBrowser);
						messageView.setText(Html.fromHtml(message));
					}
					messageView.setGravity(Gravity.CENTER);
					messageView.setPadding(10, 10, 10, 10);
					if (FreemiumConfig.showProgress) {
						new AlertDialog.Builder(this)
								.setView(messageView)
								.setPositiveButton(
										IGP.getSlotStringValue(IGP.slotOk),
										new ScreenshotDialogListener(this))
								.setOnCancelListener(
										new ScreenshotCancelListener(this))

								.show();
					} else {
						new AlertDialog.Builder(this)
								.setView(messageView)
								.setPositiveButton(
										IGP.getSlotStringValue(IGP.slotCancel),
										new CancelClickListener(this))
								.setNegativeButton(
										IGP.getSlotStringValue(IGP.slotOk),
										new OpenLinkClickListener(this))

								.show();
					}

				}

			}

			break;

		}

		// Passed on to the superclass for every request code.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		conditionClickInProgress = false;
		// The screen closes at once when IGP is closing, free mode is allowed or there are no
		// entries; closing is set so that no action runs.
		if ((IGP.isClosing) || (IGPUtils.isFreeModeAllowed())
				|| (IGP.entries == null)) {
			finish();
			closing = true;
		} else {
			initViews();
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves through returnToIgp and is still passed to the superclass.
			returnToIgp();
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Applies the same guard as onCreate and then rebuilds the views.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if ((IGP.isClosing) || (IGPUtils.isFreeModeAllowed())
				|| (IGP.entries == null)) {
			finish();
			closing = true;
		} else {
			initViews();
		}
	}

	protected void onPause() {
		super.onPause();
		if ((IGP.isClosing) || (IGPUtils.isFreeModeAllowed())) {
			finish();
		}
	}

	/**
	 * Orientation follows the same rule as the loading screen, and both this screen and
	 * IGP.currentActivity are reported to ResumeHelper.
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

		if ((IGP.isClosing) || (IGPUtils.isFreeModeAllowed())) {
			finish();
		} else {
			ResumeHelper.onActivityResume(IGP.currentActivity);
			ResumeHelper.onActivityResume(this);
		}
	}

	/**
	 * Refreshes the texts each time focus changes. The hint is then limited to the layout width
	 * minus the skip button: with 800 and 120, the hint is capped at 680 pixels. This needs
	 * layoutParams and skipButton to be set.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if ((IGP.isClosing) || (closing) || (isFinishing())) {

		}

		else {
			updateHintText();
			if (this.hintText != null) {
				int textWidth = this.hintText.getMeasuredWidth();
				float maxHintWidth = layoutParams.width - this.skipButton.getWidth();
				if (textWidth > maxHintWidth) {
					this.hintText.setWidth((int) maxHintWidth);
				}
				this.hintText.invalidate();
			}
			if (hasFocus) {
				ResumeHelper.onActivityResume(this);
			}
		}
	}

}
