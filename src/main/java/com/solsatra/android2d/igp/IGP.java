/*
 * Shows a list of other games as an Android activity, with its text and images packed in one asset
 * file made of an offset index and numbered chunks. The static init method loads the index and
 * parses chunk 0, which holds the languages, game names and picture indexes. It then builds the
 * GameItem entries with link URLs taken from app properties and settles welcome mode.
 * loadResources is then called once per phase to fill the static bitmaps and localized strings.
 * onCreate and onWindowFocusChanged later place them into the views and build the list adapter.
 * Almost all state is static and shared, so init must run first, phase 0 must reload the index
 * before phases 1 to 4, and phase -1 must create the bitmap lists before phases 3 and 4 add to
 * them.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsatra.android.LATAM.GloftUNOG.R;
import com.solsatra.android.LATAM.GloftUNOG.SMS;
import com.solsatra.android.wrapper.ResumeHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.midlet.BaseActivity;

public class IGP extends BaseActivity
{
	Button closeButton;
	/**
	 * A single listener instance handles touches for the close button, play-now button, welcome
	 * page and more-game image; it is built with this activity.
	 */
	private View.OnTouchListener touchListener = new ButtonTouchListener(this);
	private ImageView welcomeMaskView;
	Button playNowButton;
	private ImageView playNowTextView;
	LinearLayout welcomePageLayout = null;
	private LinearLayout welcomeMoreGameLayout = null, moreGameLayout = null, moreGameContainer = null,
			gameListLayout = null;
	private RelativeLayout welcomeSplashLayout = null, playNowLayout = null;

	/**
	 * Defaults to true, and while it is true isLargeScreen reports a large screen whatever the
	 * size.
	 */
	public static boolean isPortraitLayout = true;
	public static String userAgent = "";
	/**
	 * Row of sizeTable whose width and height phase -1 puts into the portrait welcome image file
	 * names.
	 */
	public static int selectedSize = 0;
	/**
	 * Chooses the layout resource and the requested orientation in onCreate, and which sizing
	 * branch the layout code takes.
	 */
	public static boolean isPortrait = false;
	/**
	 * Set by closeIgp and cleared again at the end of each onCreate.
	 */
	public static boolean isClosing = false;
	public static final int DIALOG_IGP_ERROR_DOWNLOAD_FAILED = 102;
	public static boolean skipGameLink = false;

	/**
	 * Guards the one-time list setup in onWindowFocusChanged; onCreate clears it so each new
	 * activity builds its own adapter.
	 */
	private static boolean windowInitialized = false;

	public static int screenWidth;
	public static int screenHeight;

	public static String versionString = "";
	public static String layoutPrefix = "";
	public static String layoutName = "";
	/**
	 * True only when URL-OPERATOR passed isValidValue with mask 7; together with templateOK it
	 * adds the operator row to the list.
	 */
	static boolean hasOperatorUrl = false;
	private static String operatorUrl = "";
	private static String operatorCode = "";

	/**
	 * Asset name opened by both readIndex and readChunk.
	 */
	public static String dataFileName = "dataIGP";
	/**
	 * Position in promoLanguages and languages; it picks the per-language pictures, the string
	 * block in phase 1 and the "&lg=" value of links.
	 */
	public static int languageIndex = 0;

	/**
	 * GameItem list, with promos first and freemium games after them, so a position here matches
	 * the order of the bitmap lists built in phases 3 and 4.
	 */
	public static ArrayList entries = null;
	/**
	 * Rows of width and height; in this class it is only read in phase -1 to build welcome asset
	 * names.
	 */
	public static int[][] sizeTable = null;

	public static float density = 1;
	public static boolean isSmsRegion = false;
	public static boolean isSmsAvailable = false;

	private static Context appContext;
	private static AssetManager assets;
	public static Activity currentActivity;
	private static Typeface typeface = null;

	/**
	 * Number of 4-byte offsets in the index; readChunk accepts only chunk numbers below this minus
	 * one.
	 */
	private static int indexCount;
	private static int[] indexOffsets;
	private static byte[][] indexData;
	/**
	 * Shared read cursor advanced by readShort, readStringArray and both bitmap decoders, so every
	 * value in a chunk must be read in file order; loadResources resets it to 0 at each call.
	 */
	private static int txtPosition;

	/**
	 * Raw language codes from the data file, compared by isLanguage; languages holds the same
	 * codes with SP_LATAM shown as SP.
	 */
	private static String[] promoLanguages = new String[0];
	public static String[] languages = new String[0];
	private static String[] localizedStrings;
	/**
	 * End offset of each localized string inside the phase 1 text buffer, stored as short and read
	 * back masked to unsigned.
	 */
	private static short[] stringStarts;

	private static int welcomeBitmapTotal;
	private static int welcomeBitmapCount;
	private static boolean hasFrenchAsset = false;
	private static String layoutType;
	private static boolean hasWelcome = false;
	public static boolean isWelcomeMode = false;

	private static String[] promoNames;
	private static String[] gameNames;
	/**
	 * Per promo game, the number of extra frame pictures after its first picture.
	 */
	private static int[] promoCount_picInfo;
	private static int[] framesInPicture;
	private static int[][] promoPicIndex1;
	/**
	 * Indexed [game][language][frame], giving positions into the frame bitmaps decoded in phase 3.
	 */
	private static int[][][] promoPicIndexN;
	private static int[][] picIndex;
	private static int[][][] filmIndex;
	/**
	 * The maximum picture index plus one, which equals the number of pictures of that kind stored
	 * in the chunk.
	 */
	private static int maxIndex = 0;
	private static int maxFilmIndex = 0;
	private static int maxIndex_freemium = 0;
	private static int maxFilmIndex_freemium = 0;

	private static int promoCount;
	private static int freemiumCount;
	public static int totalGames;
	/**
	 * Counts entries given a link by resolvePromoUrl; the value becomes the two-digit suffix of
	 * the "&ctg=" tag.
	 */
	private static int promoClickCount = 0;
	private static int freemiumClickCount = 0;

	private static String templateBase;
	/**
	 * Set only when URL-TEMPLATE-GAME passes isValidValue; it enables the "&ctg=" and "&lg="
	 * additions to links.
	 */
	private static boolean templateOK;
	private static boolean templateLoaded;

	public static String[] freemiumGameIds;
	public static boolean[] sizeAvailable;

	/**
	 * Fixed positions into localizedStrings that are passed to getSlotStringValue; init assigns
	 * them the values 0 to 25 in order.
	 */
	public static int slotBuyNow;
	public static int slotFree;
	private static int slotIndex2;
	public static int slotOk;
	public static int slotCancel;
	public static int slotDownloadNotStarted;
	public static int slotOpenInBrowser;
	public static int slotTouchToDownload;
	public static int slotNote;
	public static int slotMobileDataNote;
	public static int slotFreePrice;
	public static int slotPrice;
	public static int slotSize;
	public static int slotDownloadNow;
	public static int slotResume;
	public static int slotCancelDownload;
	public static int slotDownloadPaused;
	public static int slotDownloadFailed;
	public static int slotTryLater;
	public static int slotNoNetwork;
	private static int slotIndex20;
	private static int slotIndex21;
	private static int slotIndex22;
	public static int slotIndex23;
	public static int slotIndex24;
	public static int slotGameNames;

	/**
	 * Holds one icon bitmap per game, promos first; the lists are created in phase -1 and filled
	 * in phases 3 and 4.
	 */
	public static ArrayList promoBitmaps = null;
	public static ArrayList gameIconBitmaps = null;
	public static ArrayList gameFrameBitmaps = null;
	public static Bitmap backgroundBitmap = null;
	private static Bitmap welcomeMaskBitmap = null;
	private static Bitmap welcomeBitmap = null;
	private static Bitmap welcomeLogoBitmap = null;
	public static Bitmap moreGameBackgroundBitmap = null;
	public static Bitmap moreGameBitmap = null;
	private static Bitmap playNowBitmap = null;
	private static Bitmap playNowTextBitmap = null;
	private static Bitmap frenchPlayNowBitmap = null;
	public static Bitmap tempBitmap = null;

	/**
	 * Stays false from onCreate until the focus handler finishes the list, and until then onKeyUp
	 * swallows the back key.
	 */
	private static boolean listReady = false;
	private static String tag = null;
	public static String smsText = "";
	public static String gameIgpCode = "T1YA";
	public static String screenResolution = "800x480";
	public static boolean isIgpEnabled = true;
	private static int pendingIndex = 0;
	private static int pendingOffset = 0;

	/**
	 * Uses the view's on-screen position and strict comparisons, so edge points count as outside;
	 * with a 50x40 view at (100,200), (120,220) is inside and (100,220) is not.
	 */
	public static boolean isPointInView(float x, float y, View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return (location[0] + view.getWidth() > x) && (location[1] + view.getHeight() > y) && (location[0] < x) && (location[1] < y);
	}

	/**
	 * Without the portrait layout flag only size decides: 1280x800 passes the second test
	 * (1280>854, 800>480), while 800x480 fails both because neither side exceeds 854 with the
	 * other above 480.
	 */
	public static boolean isLargeScreen()
	{
		return isPortraitLayout || (screenWidth > 480 && screenHeight > 854) || (screenWidth > 854 && screenHeight > 480);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When IGPUtils allows free mode the activity closes at once and none of the views below
		// are bound.
		if (IGPUtils.isFreeModeAllowed())
		{
			finish();
			return;
		}

		currentActivity = this;

		if (isPortrait) {
			setContentView(R.layout.wdigp_portrait);
		}else{
			setContentView(R.layout.wdigp_landscape);			
		}
		setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		density = metrics.density;
		windowInitialized = false;

		// The SMS region holds when the server info names one of the three countries or, failing
		// that, when SMS has started; without promos both flags stay false.
		if (promoCount > 0)
		{
			String state = SMS.getIgpServerInfo();
			isSmsAvailable = SMS.isStarted();

			if (state != null)
			{
				isSmsRegion = state.equals("Germany") || state.equals("Denmark") || state.equals("Austria");
			}

			if (!isSmsRegion)
			{
				isSmsRegion = isSmsAvailable;
			}
		}
		else
		{
			isSmsAvailable = false;
			isSmsRegion = false;
		}

		closeButton = (Button) findViewById(R.id.wigp_btn_main_close);
		closeButton.setOnTouchListener(touchListener);

		// In welcome mode the close button is hidden, so back handling and the welcome page touch
		// are the only ways out.
		if (isWelcomeMode)
		{
			closeButton.setVisibility(View.GONE);
		}
		else
		{
			closeButton.setVisibility(View.VISIBLE);
		}

		playNowButton = (Button) findViewById(R.id.wigp_img_play_now);
		playNowButton.setOnTouchListener(touchListener);
		welcomeMaskView = (ImageView) findViewById(R.id.wigp_img_welcome_mask);
		playNowTextView = (ImageView) findViewById(R.id.wigp_img_text_play_now);
		welcomePageLayout = (LinearLayout) findViewById(R.id.wigp_layout_welcome_page);
		welcomeMoreGameLayout = (LinearLayout) findViewById(R.id.wigp_layout_welcome_more_game);
		moreGameLayout = (LinearLayout) findViewById(R.id.wigp_layout_more_game);
		welcomeSplashLayout = (RelativeLayout) findViewById(R.id.wigp_layout_welcome_splash);
		playNowLayout = (RelativeLayout) findViewById(R.id.wigp_layout_playnow);
		moreGameContainer = (LinearLayout) findViewById(R.id.wigp_moregame_layout);
		// The welcome and plain layouts use different view ids for the two more-game images, so
		// the fields point at whichever pair is visible.
		if (isWelcomeMode)
		{
			welcomePageLayout.setVisibility(View.VISIBLE);
			welcomeMoreGameLayout.setVisibility(View.VISIBLE);
			moreGameLayout.setVisibility(View.GONE);

			moreGameImage = (ImageView) findViewById(R.id.wigp_img_more_game_background_wigp);
			moreGameImage2 = (ImageView) findViewById(R.id.wigp_img_more_game_wigp);
			welcomeImage = (ImageView) findViewById(R.id.wigp_img_welcome);
			welcomeLogoView = (ImageView) findViewById(R.id.wigp_img_welcome_logo);

			welcomePageLayout.setOnTouchListener(touchListener);
		}
		else
		{
			welcomePageLayout.setVisibility(View.GONE);
			welcomeMoreGameLayout.setVisibility(View.GONE);
			moreGameLayout.setVisibility(View.VISIBLE);

			moreGameImage = (ImageView) findViewById(R.id.wigp_img_more_game_background);
			moreGameImage2 = (ImageView) findViewById(R.id.wigp_img_more_game);

		}
		moreGameImage.setOnTouchListener(touchListener);
		gameListLayout = (LinearLayout) findViewById(R.id.wigp_list_layout);

		// Each bitmap is set only if a loadResources phase produced it and the view exists in the
		// current layout.
		if (welcomeMaskBitmap != null)
		{
			if (welcomeMaskView != null)
			{
				welcomeMaskView.setImageBitmap(welcomeMaskBitmap);
			}
		}

		if (playNowBitmap != null)
		{
			if (moreGameImage2 != null)
			{
				moreGameImage2.setImageBitmap(playNowBitmap);
				// When SMS is available, the French play-now image replaces the normal one if it
				// was loaded in phase 2.
				if (isSmsAvailable)
				{
					if (frenchPlayNowBitmap != null)
					{
						moreGameImage2.setImageBitmap(frenchPlayNowBitmap);
					}
				}
			}
		}

		if (playNowTextBitmap != null)
		{
			if (playNowTextView != null)
			{
				playNowTextView.setImageBitmap(playNowTextBitmap);
			}
		}

		if (welcomeBitmap != null)
		{
			if (welcomeImage != null)
			{
				welcomeImage.setImageBitmap(welcomeBitmap);
			}
		}

		if (welcomeLogoBitmap != null)
		{
			if (welcomeLogoView != null)
			{
				welcomeLogoView.setImageBitmap(welcomeLogoBitmap);
			}
		}

		if (moreGameBackgroundBitmap != null)
		{
			if (moreGameImage != null)
			{
				moreGameImage.setImageBitmap(moreGameBackgroundBitmap);
			}
		}

		// isLargeScreen is tested here with the portrait layout flag off, so only the screen size
		// decides; large screens get fixed pixel sizes.
		if (!isPortraitLayout)
		{
			if (isLargeScreen())
			{
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) moreGameContainer.getLayoutParams();
				if (param != null)
				{
					if (!isPortrait)
					{ // landscape
						param.weight = 0.3f;
						param.setMargins(0, 0, 0, 0);
					}
				}

				param = (LinearLayout.LayoutParams) gameListLayout.getLayoutParams();
				if (param != null)
				{
					if (!isPortrait)
					{
						param.setMargins(7, 0, 7, 0);
					}
				}

				if (isWelcomeMode)
				{
					param = (LinearLayout.LayoutParams) welcomePageLayout.getLayoutParams();
					if (param != null)
					{
						param.height = 330;
						param.width = 260;
					}

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) welcomeImage.getLayoutParams();
					if (layoutParams != null)
					{
						layoutParams.height = 250;
						layoutParams.width = 260;
					}

					layoutParams = (RelativeLayout.LayoutParams) welcomeLogoView.getLayoutParams();
					if (layoutParams != null)
					{
						layoutParams.height = 250;
						layoutParams.width = 260;
					}

					if (playNowTextBitmap != null)
					{
						param = (LinearLayout.LayoutParams) playNowTextView.getLayoutParams();
						if (param != null)
						{
							// Sizes the text image from its bitmap scaled by density, minus fixed
							// trims; a 200x100 bitmap at density 1.5 gives 240 wide and 125 high.
							param.height = (int) (playNowTextBitmap.getHeight() * density) - 25;
							param.width = (int) (playNowTextBitmap.getWidth() * density) - 60;
						}
					}

					layoutParams = (RelativeLayout.LayoutParams) moreGameImage.getLayoutParams();
					if (layoutParams != null)
					{
						layoutParams.height = 184;
						layoutParams.width = 184;
					}

					layoutParams = (RelativeLayout.LayoutParams) moreGameImage2.getLayoutParams();
					if (layoutParams != null)
					{
						layoutParams.height = 184;
						layoutParams.width = 184;
					}
				}
			}
			else
			{
				// On small screens every size derives from the background bitmap, which is the
				// height of one list row.
				if (backgroundBitmap != null)
				{
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) moreGameContainer.getLayoutParams();
					if (param != null)
					{
						if (isPortrait)
						{
							// the list shows three games per page
							param.height = screenHeight - backgroundBitmap.getHeight() * 3;
							// Worked value: screenHeight 800, row height 150 and density 1.5
							// outside welcome mode give 800 - 450 - 102 = 248 for the container.
							if (isWelcomeMode)
							{
								param.height -= 45 * density;
							}
							else
							{
								param.height -= 68 * density;
							}

							if (isWelcomeMode)
							{
								param.bottomMargin = (int) (15 * density);
							}
						}
						else
						{
							param.width = screenWidth - backgroundBitmap.getWidth() - 24; // margin
						}

						moreGameContainer.setLayoutParams(param);
					}

					param = (LinearLayout.LayoutParams) gameListLayout.getLayoutParams();
					if (param != null)
					{
						if (isPortrait)
						{
							// Three rows plus 9 pixels, so with 150-pixel rows the list is 459
							// high; the focus handler later divides this by 3 for the row height.
							param.height = backgroundBitmap.getHeight() * 3 + 9;
							if (isWelcomeMode)
							{
								param.topMargin = (int) (15 * density);
							}

						}
						else
						{
							param.width = backgroundBitmap.getWidth();
						}

						gameListLayout.setLayoutParams(param);
					}

					// Both orientation branches use the mask bitmap's size, and the play-now area
					// takes the mask height minus 258 pixels.
					if (isWelcomeMode && welcomeBitmap != null)
					{
						param = (LinearLayout.LayoutParams) welcomePageLayout.getLayoutParams();
						if (param != null)
						{
							if (isPortrait)
							{
								param.height = welcomeMaskBitmap.getHeight();
								param.width = welcomeMaskBitmap.getWidth();
							}
							else{
								param.height = welcomeMaskBitmap.getHeight();
								param.width = welcomeMaskBitmap.getWidth();
							}

							welcomePageLayout.setLayoutParams(param);
						}

						param = (LinearLayout.LayoutParams) welcomeSplashLayout.getLayoutParams();
						if (param != null)
						{
							param.height = 258;
							param.width = 276;
						}

						param = (LinearLayout.LayoutParams) playNowLayout.getLayoutParams();
						if (param != null)
						{
							param.height = welcomeMaskBitmap.getHeight() - 250 - 8;
							param.width = welcomeBitmap.getWidth() + 16;
						}
					}
				}
			}

		}

		// Clearing listReady here makes the back key do nothing until onWindowFocusChanged has
		// built the list.
		listReady = false;
		tempBitmap = null;
		isClosing = false;
	}

	/**
	 * Returns "" when no context is set or any exception occurs; the value is otherwise whatever
	 * the app property lookup returns.
	 */
	public static final String getProperty(String key)
	{
		String property = "";

		try
		{
			if (appContext == null)
			{
				return property;
			}

			property = javax.microedition.midlet.MidletActivity.getAppProperty(appContext, key);

			// Only the two URL properties get the game code: the first placeholder is replaced
			// with the trimmed GAME-IGP-CODE property, which also overwrites the static
			// gameIgpCode.
			if (property != null && property.length() > 0
					&& (key.compareTo("URL-TEMPLATE-GAME") == 0 || key.compareTo("URL-OPERATOR") == 0))
			{
				gameIgpCode = javax.microedition.midlet.MidletActivity.getAppProperty(appContext, "GAME-IGP-CODE");
				if (gameIgpCode != null)
				{
					gameIgpCode = gameIgpCode.trim();
				}

				int index = property.indexOf("XXXX_GAME_IGP_CODE");
				if (index >= 0)
				{
					property = property.substring(0, index) + gameIgpCode
							+ property.substring(index + "XXXX_GAME_IGP_CODE".length());
				}
			}
		}
		catch (Exception e)
		{
			property = "";
			e.printStackTrace();
		}

		return property;
	}

	@Override
	public void onBackPressed()
	{

		// The welcome counter starts at 0 and closeIgp increments it, so on the first welcome
		// screen back sends the task to the background rather than closing.
		if (javax.microedition.midlet.MidletActivity.igpWelcomeState == 0 && isWelcomeMode)
		{
			moveTaskToBack(true);
		}
		else
		{
			super.onBackPressed();
			closeIgp();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is consumed but ignored until the list is ready.
			if (!listReady)
			{
				return true;
			}

			if (javax.microedition.midlet.MidletActivity.igpWelcomeState == 0 && isWelcomeMode)
			{
				moveTaskToBack(true);
				return true;
			}

			closeIgp();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Compares against the raw code at languageIndex, so an out-of-range index or a missing array
	 * gives false rather than an exception.
	 */
	public static boolean isLanguage(String lang)
	{
		boolean islang = false;
		if (promoLanguages != null)
		{
			if (languageIndex < promoLanguages.length)
			{
				if (promoLanguages[languageIndex] != null)
				{
					islang = promoLanguages[languageIndex].equals(lang);
				}
			}
		}
		return islang;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (IGPUtils.isFreeModeAllowed())
		{
			finish();
			return;
		}
	}

	@Override
	protected void onResume()
	{
		// In landscape, a fixed landscape orientation is requested when auto-rotate is off, and
		// sensor landscape when it is on.
		if (!isPortrait)
		{
			if (Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
		super.onResume();

		if (IGPUtils.isFreeModeAllowed())
		{
			finish();
			return;
		}
		// Reattaches the existing adapter when the activity resumes after the list was built.
		if (listAdapter != null && gameListView != null)
		{
			gameListView.setAdapter(listAdapter);
		}
		ResumeHelper.onActivityResume(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ResumeHelper.onActivityResume(currentActivity);
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// With no entries there is nothing to show, so any focus change closes the IGP.
		if (entries != null && entries.size() != 0)
		{
			if (!windowInitialized)
			{
				windowInitialized = true;
				gameListView = (IGPListView) findViewById(R.id.igp_listview_games);

				// The row height handed to GameListAdapter depends on the case; for a large
				// portrait screen in welcome mode with screenHeight 1280 it is 1280*70/300 = 298.
				if (isLargeScreen())
				{
					if (isPortraitLayout)
					{
						if (isPortrait)
						{
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) gameListLayout.getLayoutParams();
							int topOffset;
							if (isWelcomeMode)
							{
								listAdapter = new GameListAdapter(this, android.R.layout.simple_list_item_1, entries,
										gameListView, screenHeight * 70 / 300);
								topOffset = 0;
							}
							else
							{
								listAdapter = new GameListAdapter(this, android.R.layout.simple_list_item_1, entries,
										gameListView, (screenHeight - closeButton.getHeight()) * 70 / 300);
								topOffset = closeButton.getHeight();
							}
							// The list takes 75% of the height below the close button, and the
							// container gets what is left after the list's current measured
							// height.
							param.height = (screenHeight - topOffset) * 75 / 100;
							((LinearLayout.LayoutParams) moreGameContainer.getLayoutParams()).height = screenHeight
									- topOffset - gameListLayout.getHeight();
						}
						else
						{
							((RelativeLayout.LayoutParams) moreGameImage.getLayoutParams()).height = moreGameImage.getWidth();
							listAdapter = new GameListAdapter(this, android.R.layout.simple_list_item_1, entries,
									gameListView, gameListView.getHeight() / 3);
						}
					}
					else
					{
						listAdapter = new GameListAdapter(this, android.R.layout.simple_list_item_1, entries,
								gameListView, gameListView.getHeight() / 3);
					}
				}
				else
				{
					// Uses the layout height set in onCreate, three rows plus 9 pixels, so each
					// row is about one background bitmap high.
					listAdapter = new GameListAdapter(this, android.R.layout.simple_list_item_1, entries, gameListView,
							gameListLayout.getLayoutParams().height / 3);
				}

				if (gameListView != null)
				{
					gameListView.setDivider(null);
					if (listAdapter != null)
					{
						gameListView.setAdapter(listAdapter);
					}

					// With three games or fewer all rows fit, so the scrollbars are turned off.
					if (totalGames <= 3)
					{
						gameListView.setScrollbarFadingEnabled(true);
						gameListView.setVerticalScrollBarEnabled(false);
						gameListView.setHorizontalScrollBarEnabled(false);
					}

					// With more than three items the list starts at item 1, placed a sixth of the
					// height down; with rows a third high, half of item 0 stays visible above it.
					if (gameListView.getCount() > 3)
					{
						gameListView.setSelectionFromTop(1,
								(gameListView.getHeight() > 0 ? gameListView.getHeight()
										: gameListLayout.getLayoutParams().height) / 6);
					}
				}
			}

			// Set on every focus change while entries exist, even after the first setup.
			listReady = true;
			if (hasFocus)
			{
				ResumeHelper.onActivityResume(this);
			}
		}
		else
		{
			closeIgp();
		}
	}

	/**
	 * Stores the screen size and assets, loads the index and parses chunk 0 in order: an ignored
	 * value, languages, five skipped strings, the welcome bitmap counts and French flag, the
	 * layout type, the welcome flag, then the promo and freemium names with their picture indexes.
	 * A failure in readIndex or an exception in parsing leaves the labeled block early, skipping
	 * slots, entries and URLs, while the SMS setup after the block still runs when promoCount is
	 * positive.
	 */
	public static void init(Context _appContext, int _screenWidth, int _screenHeight)
	{
		screenWidth = _screenWidth;
		screenHeight = _screenHeight;

		assets = _appContext.getAssets();
		appContext = _appContext;

		int i, n, j;
		// reset resources
		maxIndex = 0;
		maxFilmIndex = 0;
		maxIndex_freemium = 0;
		maxFilmIndex_freemium = 0;
		typeface = null;

		setup:
		{
			try
			{
				if (!readIndex())
				{
					break setup;
				}

				// Chunk 0 is the header; it is parsed from the current cursor, which starts at 0
				// when the class is first used.
				int dataChunk = 0;
				byte[] data = readChunk(dataChunk);

				/* temporary variable */
				int len = 0;

				readShort(data);

				/** 1. build languages list */
				promoLanguages = readStringArray(data);
				// The locale copy maps SP_LATAM to SP for asset names and the "&lg=" value, while
				// promoLanguages keeps the raw code for isLanguage.
				String[] locales = new String[promoLanguages.length];
				for (int l = 0; l < locales.length; l++)
				{
					if (promoLanguages[l].equalsIgnoreCase("SP_LATAM"))
					{
						locales[l] = "SP";
					}
					else
					{
						locales[l] = promoLanguages[l];
					}
				}

				languages = locales;

				/** 2. skip header strings */
				len = readShort(data);
				// These strings are built and thrown away only to move the cursor past each
				// length-prefixed value.
				new String(data, txtPosition, len);
				txtPosition += len;
				len = readShort(data);
				new String(data, txtPosition, len);
				txtPosition += len;
				len = readShort(data);
				new String(data, txtPosition, len);
				txtPosition += len;
				len = readShort(data);
				new String(data, txtPosition, len);
				txtPosition += len;
				len = readShort(data);
				new String(data, txtPosition, len);
				txtPosition += len;

				// Phase 2 decodes welcomeBitmapTotal bitmaps first (background and mask come
				// first) and then welcomeBitmapCount more.
				welcomeBitmapTotal = readShort(data);
				welcomeBitmapCount = readShort(data);
				// Signals extra French play-now bitmaps stored after the others in chunk 2, read
				// only when FR is not among the languages.
				hasFrenchAsset = (readShort(data)) == 1;
				len = readShort(data);
				new String(data, txtPosition, len);
				txtPosition += len;
				// layout type, e.g. 720x432
				len = readShort(data);
				layoutType = new String(data, txtPosition, len);
				txtPosition += len;

				readShort(data);

				// welcome mode
				hasWelcome = (readShort(data)) == 1;
				// read gamenames
				promoNames = readStringArray(data);

				if (promoNames != null)
				{
					/** 3. promo games bitmap **/

					// number of frames for each game
					promoCount_picInfo = new int[promoNames.length];
					for (i = 0; i < promoNames.length; i++)
					{
						promoCount_picInfo[i] = readShort(data);
					}

					// index of 1st screenshot image
					promoPicIndex1 = new int[promoNames.length][];
					// index of subsequent screenshot image
					promoPicIndexN = new int[promoNames.length][][];

					for (i = 0; i < promoNames.length; i++)
					{
						promoPicIndex1[i] = new int[languages.length];
						promoPicIndexN[i] = new int[languages.length][];
					}

					for (i = 0; i < languages.length; i++)
					{
						for (j = 0; j < promoNames.length; j++)
						{
							promoPicIndexN[j][i] = new int[promoCount_picInfo[j]];
						}
					}

					// File order is, per game, one first-picture index per language and then every
					// language's frame indexes; all are read back in this order.
					for (i = 0; i < promoNames.length; i++)
					{
						// index of 1st screenshot image
						for (j = 0; j < languages.length; j++)
						{
							promoPicIndex1[i][j] = readShort(data);

							// Tracks the highest index; after the +1 below it is the number of
							// first pictures phase 3 decodes, e.g. indexes 0, 2 and 1 give 3.
							maxIndex = (maxIndex < promoPicIndex1[i][j]) ? promoPicIndex1[i][j]
									: maxIndex;
						}

						// index of subsequent screenshot image
						for (j = 0; j < languages.length; j++)
						{
							for (n = 0; n < promoCount_picInfo[i]; n++)
							{
								promoPicIndexN[i][j][n] = readShort(data);

								maxFilmIndex = (maxFilmIndex < promoPicIndexN[i][j][n]) ? promoPicIndexN[i][j][n]
										: maxFilmIndex;
							}
						}
					}

					maxIndex = maxIndex + 1;
					maxFilmIndex = maxFilmIndex + 1;
				}

				/** 4. freemium games bitmap **/
				gameNames = readStringArray(data);

				if (gameNames != null)
				{

					// number of frames for each game
					framesInPicture = new int[gameNames.length];
					for (i = 0; i < gameNames.length; i++)
					{
						framesInPicture[i] = readShort(data);
					}

					// index of 1st screenshot image
					picIndex = new int[gameNames.length][];
					// index of subsequent screenshot image
					filmIndex = new int[gameNames.length][][];

					for (i = 0; i < gameNames.length; i++)
					{
						picIndex[i] = new int[languages.length];
						filmIndex[i] = new int[languages.length][];
					}

					for (i = 0; i < languages.length; i++)
					{
						for (j = 0; j < gameNames.length; j++)
						{
							filmIndex[j][i] = new int[framesInPicture[j]];
						}
					}
					// Same layout as the promo indexes, with the freemium sizes feeding phase 4.
					for (i = 0; i < gameNames.length; i++)
					{
						// index of 1st screenshot image
						for (j = 0; j < languages.length; j++)
						{
							picIndex[i][j] = readShort(data);

							maxIndex_freemium = (maxIndex_freemium < picIndex[i][j]) ? picIndex[i][j]
									: maxIndex_freemium;
						}

						// index of subsequent screenshot image
						for (j = 0; j < languages.length; j++)
						{
							for (n = 0; n < framesInPicture[i]; n++)
							{
								filmIndex[i][j][n] = readShort(data);

								maxFilmIndex_freemium = (maxFilmIndex_freemium < filmIndex[i][j][n]) ? filmIndex[i][j][n]
										: maxFilmIndex_freemium;
							}
						}
					}

					maxIndex_freemium = maxIndex_freemium + 1;
					maxFilmIndex_freemium = maxFilmIndex_freemium + 1;

				}

				// The index is dropped here, so loadResources phase 0 must reload it before any
				// chunk phase.
				clearIndex();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break setup;
			}

			/** 5. initialize the page index **/
			slotBuyNow = 0;
			slotFree = 1;
			slotIndex2 = 2;
			slotOk = 3;
			slotCancel = 4;
			slotDownloadNotStarted = 5;
			slotOpenInBrowser = 6;
			slotTouchToDownload = 7;
			slotNote = 8;
			slotMobileDataNote = 9;
			slotFreePrice = 10;
			slotPrice = 11;
			slotSize = 12;
			slotDownloadNow = 13;
			slotResume = 14;
			slotCancelDownload = 15;
			slotDownloadPaused = 16;
			slotDownloadFailed = 17;
			slotTryLater = 18;
			slotNoNetwork = 19;
			slotIndex20 = 20;
			slotIndex21 = 21;
			slotIndex22 = 22;
			slotIndex23 = 23;
			slotIndex24 = 24;
			slotGameNames = 25;

			/** 6. URL_TEMPLATE **/
			try
			{
				// A template read here switches resolvePromoUrl to parsing the IGP-PROMOS and
				// IGP-FREEMIUM lists; templateBase is cleared at the end of init.
				templateBase = getProperty("URL-TEMPLATE-GAME");
				// 7: not empty, not "DEL", not "NO"/"0"; without a template the entries read
				// their URLs from the "-" + game properties
				if (isValidValue(templateBase, 7))
				{
					templateBase = templateBase.trim();
					templateLoaded = true;
					templateOK = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			/** 7. games must be show in screen and open their url **/
			entries = new ArrayList();

			if (promoNames != null)
			{
				for (i = 0; i < promoNames.length; i++)
				{
					// Arguments are the name, the overall position, 1 for a promo, and a 1-based
					// number within the promo group as text.
					GameItem ei = new GameItem(promoNames[i], i, 1, "" + (i + 1));

					resolvePromoUrl(promoNames[i], 7, "IGP-PROMOS", templateBase, 1, ei);

					entries.add(ei);
				}
			}

			if (gameNames != null)
			{
				// Freemium positions continue after the promos, so with 4 promos the first
				// freemium game gets position 4.
				j = ((promoNames != null) ? promoNames.length : 0);
				for (i = 0; i < gameNames.length; i++)
				{
					GameItem ei = new GameItem(gameNames[i], (i + j), 0, "" + (i + 1));

					resolvePromoUrl(gameNames[i], 7, "IGP-FREEMIUM", templateBase, 0, ei);

					entries.add(ei);
				}
			}

			if (promoNames != null)
			{
				promoCount = promoNames.length;
			}
			if (gameNames != null)
			{
				freemiumCount = gameNames.length;
			}

			totalGames = promoCount + freemiumCount;
			freemiumGameIds = FreemiumConfig.freemiumGameIds;
			try
			{
				String operatorValue = getProperty("URL-OPERATOR");
				// A null property makes trim throw; the catch then leaves hasOperatorUrl with its
				// previous value.
				operatorValue = operatorValue.trim();

				if (isValidValue(operatorValue, 7))
				{
					operatorCode = operatorValue;
					operatorUrl = operatorValue;
					hasOperatorUrl = true;
				}
				else
				{
					hasOperatorUrl = false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			/** 8. welcome mode and layout names **/
			if (getProperty("IGP-WELCOME").toUpperCase().compareTo("1") != 0 || !hasWelcome)
			{
				isWelcomeMode = false;
			}

			// Builds the layout names from the mode, using a different pair when no promos exist.
			layoutPrefix = isWelcomeMode ? "WDIGP" : "DIGP";

			if (promoCount > 0)
			{
				layoutName = layoutPrefix + "252";
			}
			else
			{
				layoutName = isWelcomeMode ? "WIGP252" : "IGP252";
			}

			if (hasOperatorUrl && templateOK)
			{
				// The operator link becomes one extra list position after all games, which
				// getEntryUrl serves for any index at or past the game count.
				operatorUrl = operatorUrl + "&ctg=" + (isWelcomeMode ? "WCCTL" : "CCTL");
				totalGames = totalGames + 1;
			}

			// The version property is read only when at least one entry received a link.
			if ((promoClickCount > 0) || (freemiumClickCount > 0))
			{
				versionString = getProperty("IGP-VERSION");
				if (versionString.compareTo("2.5.2") == 0)
				{
					if ((promoCount <= 0) && (freemiumCount > 0))
						countCheckedEntries();
				}

				else if (versionString.compareTo("2.5.2d") == 0)
				{
					if (promoCount > 0)
						countCheckedEntries();
				}
			}
		}

		// Runs even when the setup block was left early, using whatever promoCount holds.
		if (promoCount > 0)
		{
			SMS.stateInitIGP2();
			SMS.setPriceList(promoNames);
			SMS.setPaused(false);
		}

		templateBase = null;
	}

	/**
	 * Gets a game's link from its entry in the tag's list property (template mode) or from the "-"
	 * + name property, and keeps it only if it passes the mask. Kept links enable the entry and,
	 * with a template, gain a tag numbered among enabled entries, e.g. the third enabled promo
	 * ends in "&ctg=SC03" and the twelfth freemium game in "&ctg=SCFR12". Exceptions are
	 * swallowed, leaving the entry as built.
	 */
	private static void resolvePromoUrl(String gameKey, int mask, String tag, String tmp, int type,
			GameItem ei)
	{
		String url = "";
		try
		{
			if (templateLoaded)
			{
				url = parseParam(getProperty(tag), gameKey, tmp);
			}
			else
			{
				url = getProperty("-" + gameKey);
			}

			if (isValidValue(url, mask) == false)
			{
				return;
			}

			if (url.toUpperCase().compareTo("NO") == 0 && url.toUpperCase().compareTo("0") == 0)
			{
				return;
			}

			ei.enabled = true;
			ei.linkUrl = url;

			if (ei.enabled)
			{
				switch (type)
				{
				case 0: // freemium

					freemiumClickCount++;
					if (templateOK)
					{
						ei.linkUrl = url + "&ctg=SCFR" + (freemiumClickCount < 10 ? "0" : "")
								+ freemiumClickCount;
					}
					break;

				case 1: // promo

					promoClickCount++;
					if (templateOK)
					{
						ei.linkUrl = url + "&ctg=SC" + (promoClickCount < 10 ? "0" : "")
								+ promoClickCount;
					}
					break;

				}
			}

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Indexes below the game count read an entry's link, with null for negative or out-of-range
	 * values; any higher index gives the operator link.
	 */
	public static String getEntryUrl(int i)
	{
		String url = null;
		if (i < (promoCount + freemiumCount))
		{
			if (i >= 0 && i < entries.size())
			{
				url = ((GameItem) entries.get(i)).linkUrl;
			}
		}
		else
		{
			url = operatorUrl;
		}

		// language
		if (url != null && url.length() > 0 && templateOK)
		{
			int index = url.indexOf("&lg=");
			if (index == -1)
			{
				url += "&lg=" + languages[languageIndex];
			}
			else
			{
				// Replaces the two characters after "&lg=", assuming two-letter codes:
				// "a=1&lg=EN&b=2" with FR selected becomes "a=1&lg=FR&b=2".
				url = url.substring(0, index) + "&lg=" + languages[languageIndex] + url.substring(index + 4 + 2);
			}
		}

		return url;
	}

	/**
	 * The phase number is also the chunk number it reads. Bitmap phases call readChunk again for
	 * each image, re-reading the same whole chunk while the shared cursor moves past the images
	 * stored back to back in it.
	 */
	public static void loadResources(int phase)
	{
		int i, j;

		byte[] data;
		int dataChunk = phase;

		int localIndex;
		
		txtPosition = 0;
		switch (phase)
		{
		// New lists replace any earlier ones, so this phase must come before phases 3 and 4 that
		// append to them.
		case -1: // welcome page images
			gameIconBitmaps = new ArrayList();
			promoBitmaps = new ArrayList();
			gameFrameBitmaps = new ArrayList();

			if (isWelcomeMode)
			{
				String welcomeName = "welcome.png";
				String logoName = "welcome_logo_" + languages[languageIndex] + ".png";
				String defaultLogoName = "welcome_logo_EN.png";
				if (isPortraitLayout)
				{
					// With sizeTable row {480, 800} and EN this opens "welcome_480x800.png" and
					// "welcome_logo_480x800_EN.png".
					welcomeName = "welcome_" + sizeTable[selectedSize][0] + "x" + sizeTable[selectedSize][1] + ".png";
					logoName = "welcome_logo_" + sizeTable[selectedSize][0] + "x" + sizeTable[selectedSize][1] + "_"
							+ languages[languageIndex] + ".png";
					defaultLogoName = "welcome_logo_" + sizeTable[selectedSize][0] + "x" + sizeTable[selectedSize][1]
							+ "_EN.png";
				}

				InputStream in = null;
				try
				{
					in = assets.open(welcomeName);
				}
				catch (IOException e)
				{
				}
				// A missing welcome image leaves the stream null; the decoded result is then
				// stored whatever it is.
				try
				{
					welcomeBitmap = decodeStream(in);
				}
				finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (IOException e)
						{
						}
					}
				}

				InputStream logoIn = null;
				try
				{
					logoIn = assets.open(logoName);
				}
				catch (IOException e)
				{
				}
				try
				{
					if (logoIn != null)
					{
						welcomeLogoBitmap = decodeStream(logoIn);
					}
					else
					{
						// fall back to the English logo
						logoIn = assets.open(defaultLogoName);
						if (logoIn != null)
						{
							welcomeLogoBitmap = decodeStream(logoIn);
						}
					}
				}
				catch (IOException e)
				{
				}
				finally
				{
					if (logoIn != null)
					{
						try
						{
							logoIn.close();
						}
						catch (IOException e)
						{
						}
					}
				}
			}
			break;

		case 0: // index
			readIndex();
			break;

		case 1: // localized strings

			// Chunk 1 holds one block per language, each starting with a 16-bit length, so the
			// loop skips the blocks of all earlier languages.
			data = readChunk(dataChunk);

			// skip the strings of the previous languages
			for (localIndex = 0; localIndex < languageIndex; localIndex++)
			{
				txtPosition += readShort(data);
			}
			
			
			readShort(data);

			// Byte length of this language's text, copied into its own buffer that all string
			// offsets refer to.
			int stringSize = readShort(data);

			// read the string data
			localizedStrings = new String[stringSize];
			byte buffer[] = new byte[stringSize];

			System.arraycopy(data, txtPosition, buffer, 0, stringSize);

			txtPosition += stringSize;

			
			readShort(data);

			// Count of strings read as 16-bit little-endian, like readShort; only count-1 end
			// offsets follow in the data.
			int count = data[txtPosition++] & 0x00FF;
            count |= (data[txtPosition++] & 0x00FF) << 8;
			stringStarts = new short[count];

			for(j = 0; j < (count-1); j++)
			{
				stringStarts[j] = (short) (data[txtPosition++] & 0x00FF);
				stringStarts[j] += (short) ((data[txtPosition++] & 0x00FF) << 8);
			}

			// The last string always ends at the end of the text buffer.
			stringStarts[count-1] = (short) stringSize;

			for(j = 0; j < count; j++)
			{
				// String j runs from the previous end to its own end; ends {5, 5, 12} give bytes
				// 0-4, an empty second string left null, and bytes 5-11.
				int starts = (j == 0)?0:(stringStarts[j-1] & 0xFFFF);
				int datasize = (stringStarts[j] & 0xFFFF)-starts;

				if (datasize == 0)
					continue;

				try{
					if (FreemiumConfig.showWelcome)
					{
						localizedStrings[j] = new String(buffer, starts, datasize, "UTF-8");
					}
					else
					{
						// The manual decoder handles 1-, 2- and 3-byte UTF-8 and upper-cases the
						// result; bytes C3 A9 give ((0x03 << 6) | 0x29) = 0xE9, which becomes
						// upper-case E-acute, and any 4-byte lead throws.
						StringBuffer sb = new StringBuffer((datasize / 2) + 2);
						int pos = starts;

						while (pos < (starts + datasize))
						{
							if ((buffer[pos] & 0x80) == 0)
							{
								sb.append((char) (buffer[pos++] & 0x00FF));
							}
							else if ((buffer[pos] & 0xE0) == 0xC0)
							{
								if (pos + 1 >= (starts + datasize) || (buffer[pos + 1] & 0xC0) != 0x80)
									throw new Exception();

								sb.append((char) (((buffer[pos++] & 0x1F) << 6) | (buffer[pos++] & 0x3F)));
							}
							else if ((buffer[pos] & 0xF0) == 0xE0)
							{
								if (pos + 2 >= (starts + datasize) || (buffer[pos + 1] & 0xC0) != 0x80
										|| (buffer[pos + 2] & 0xC0) != 0x80)
									throw new Exception();

								sb.append((char) (((buffer[pos++] & 0xF) << 12) | ((buffer[pos++] & 0x3F) << 6) | (buffer[pos++] & 0x3F)));
							}
							else
								throw new Exception();

							// updated after each character, so a decoding error keeps the text read so far
							localizedStrings[j] = sb.toString().toUpperCase();
						}
					}
				}
				catch(Exception e) {}
			}

			break;

		case 2: // welcome bitmap
			// The welcome counts come from chunk 0; the first two bitmaps are the list background
			// and the welcome mask.
			Bitmap[] tmpBM0 = new Bitmap[welcomeBitmapTotal];

			for (i = 0; i < welcomeBitmapTotal; i++)
			{
				data = readChunk(dataChunk);
				tmpBM0[i] = decodeBitmap(data);
			}

			backgroundBitmap = tmpBM0[0];
			welcomeMaskBitmap = tmpBM0[1];
			
			
			Bitmap[] tmpBM = new Bitmap[welcomeBitmapCount];

		
			for (i = 0; i < welcomeBitmapCount; i++)
			{
				data = readChunk(dataChunk);
				tmpBM[i] = decodeBitmap(data);
			}

			
			// The second array holds groups of one image per language; with 5 languages, welcome
			// mode and language 2, play-now is index 2, the text is 12 (or 15 when SMS is
			// available), the background 16 and the more-game image 17.
			int welcomeOffset = 0, g;
			// Outside welcome mode, with welcome data present, the first language group is
			// skipped, so play-now comes from the second group.
			if (hasWelcome && !isWelcomeMode)
			{
				welcomeOffset = languages.length;
			}

			playNowBitmap = tmpBM[welcomeOffset + languageIndex];

			welcomeOffset += languages.length;

			if (hasWelcome && isWelcomeMode)
			{
				welcomeOffset += languages.length;
			}

			if (hasWelcome)
			{
				if (isWelcomeMode)
				{
					playNowTextBitmap = tmpBM[welcomeOffset + languageIndex];
				}

				
					welcomeOffset += languages.length;
				
				{
					
					if (isWelcomeMode)
					{
						if (isSmsAvailable)
						{
							playNowTextBitmap = tmpBM[welcomeOffset];
						}
						welcomeOffset++;
					}
				}
			}

			if (hasWelcome && !isWelcomeMode)
			{
				welcomeOffset += 3;
			}

			moreGameBackgroundBitmap = tmpBM[welcomeOffset];
			welcomeOffset++;
			moreGameBitmap = tmpBM[welcomeOffset];

			
			// g ends as the position of FR among the languages, or -1 when the loop runs off the
			// end.
			String curLanguage = "FR";
			for (g = 0; g < languages.length; g++)
			{
				if (languages[g].equals(curLanguage))
				{
					break;
				}
			}

			if (g >= languages.length)
			{
				g = -1;
			}

			// With FR present, the French image is taken from the play-now group; without FR, one
			// or two extra trailing bitmaps are read only when the data flags them.
			if (g >= 0 && isSmsAvailable)
			{
				frenchPlayNowBitmap = tmpBM[(hasWelcome && !isWelcomeMode ? languages.length : 0) + g];
			}
			else if (hasFrenchAsset && g == -1)
			{

				Bitmap[] tmpBMForFrench = new Bitmap[hasWelcome ? 2 : 1];

				
				for (i = 0; i < (hasWelcome ? 2 : 1); i++)
				{
					data = readChunk(dataChunk);
					tmpBMForFrench[i] = decodeBitmap(data);
				}

				frenchPlayNowBitmap = tmpBMForFrench[hasWelcome && !isWelcomeMode ? 1 : 0];
			}
			break;

		case 3: // promo games
			if (promoNames != null)
			{
				for (i = 0; i < promoNames.length; i++)
				{
					data = readChunk(dataChunk);

					// For the 720x432 layout type images carry a 4-byte length prefix rather than
					// 2 bytes, so the wrong decoder would misread every later image.
					if (layoutType.equals("720x432"))
					{
						promoBitmaps.add(decodePrefixedBitmap(data));
					}
					else
					{
						promoBitmaps.add(decodeBitmap(data));
					}
				}

				// All first pictures and frames for every language are decoded, but only those at
				// the current language's indexes are kept.
				Bitmap[] tmpS1 = new Bitmap[maxIndex];
				Bitmap[] tmpSN = new Bitmap[maxFilmIndex];

				// first load screenshot image and its frame
				for (i = 0; i < maxIndex; i++)
				{
					data = readChunk(dataChunk);
					if (layoutType.equals("720x432"))
					{
						tmpS1[i] = decodePrefixedBitmap(data);
					}
					else
					{
						tmpS1[i] = decodeBitmap(data);
					}
				}

				for (i = 0; i < maxFilmIndex; i++)
				{
					data = readChunk(dataChunk);

					if (layoutType.equals("720x432"))
					{
						tmpSN[i] = decodePrefixedBitmap(data);
					}
					else
					{
						tmpSN[i] = decodeBitmap(data);
					}
				}

				for (i = 0; i < promoCount; i++)
				{
					// load screenshot image based on the language and the
					// index
					Bitmap imageTmp = tmpS1[promoPicIndex1[i][languageIndex]];

					gameIconBitmaps.add(imageTmp);

					ArrayList array = new ArrayList();

					for (j = 0; j < promoCount_picInfo[i]; j++)
					{
						// load image based on the language and the index
						imageTmp = tmpSN[promoPicIndexN[i][languageIndex][j]];
						array.add(imageTmp);
					}

					gameFrameBitmaps.add(array);
				}
			}
			break;

		// Freemium icons and pictures are appended after the promo ones, so list positions match
		// the entries order only when phase 3 ran first.
		case 4: // freemium games
			if (gameNames != null)
			{
				for (i = 0; i < gameNames.length; i++)
				{
					data = readChunk(dataChunk);
					if (layoutType.equals("720x432"))
					{
						promoBitmaps.add(decodePrefixedBitmap(data));
					}
					else
					{
						promoBitmaps.add(decodeBitmap(data));

					}
				}

				Bitmap[] tmpS1 = new Bitmap[maxIndex_freemium];
				Bitmap[] tmpSN = new Bitmap[maxFilmIndex_freemium];

				// first load screenshot image and its frame
				for (i = 0; i < maxIndex_freemium; i++)
				{
					data = readChunk(dataChunk);
					if (layoutType.equals("720x432"))
					{
						tmpS1[i] = decodePrefixedBitmap(data);
					}
					else
					{
						tmpS1[i] = decodeBitmap(data);
					}
				}

				for (i = 0; i < maxFilmIndex_freemium; i++)
				{
					data = readChunk(dataChunk);
					if (layoutType.equals("720x432"))
					{
						tmpSN[i] = decodePrefixedBitmap(data);
					}
					else
					{
						tmpSN[i] = decodeBitmap(data);
					}
				}

				for (i = 0; i < freemiumCount; i++)
				{
					// load screenshot image based on the language and the
					// index
					Bitmap imageTmp = tmpS1[picIndex[i][languageIndex]];

					gameIconBitmaps.add(imageTmp);

					ArrayList array = new ArrayList();

					for (j = 0; j < framesInPicture[i]; j++)
					{
						// load image base on the language and the index
						imageTmp = tmpSN[filmIndex[i][languageIndex][j]];
						array.add(imageTmp);
					}

					gameFrameBitmaps.add(array);
				}
			}
			break;

		case 5: // SMS
			if (promoCount > 0)
			{
				SMS.setIgpActive();
			}
			break;

		case 7: // release index
			clearIndex();
			break;
		}
	}

	/**
	 * Returns "" when strings are not loaded or the index is out of range; Arabic is shaped only
	 * below Honeycomb, and French text has its accents removed.
	 */
	public static String getSlotStringValue(int index)
	{
		if (localizedStrings != null)
		{
			if ((index >= 0) && (index < localizedStrings.length))
			{
				if (isLanguage("AR") && (!isHoneycombOrLater()))
				{
					return ArabicTextShaper.shape("" + localizedStrings[index]);
				}

				else if (isLanguage("FR"))
				{
					return IGPUtils.removeAccents(localizedStrings[index]);
				}

				else
				{
					return "" + localizedStrings[index];

				}

			}
		}
		return "";
	}

	/**
	 * Reads an unsigned 16-bit little-endian value at the current read position.
	 */
	private static int readShort(byte[] data)
	{
		// Bytes 0x34 then 0x12 give 0x1234 (4660), and the cursor moves by 2.
		return ((data[txtPosition++] & 0x00FF) + ((data[txtPosition++] & 0x00FF) << 8));
	}

	/**
	 * Reads a count-prefixed array of strings at the current read position.
	 */
	private static String[] readStringArray(byte[] data)
	{
		// A count of 0 gives null rather than an empty array, so callers must check for null;
		// strings use the platform default charset.
		int len = 0;

		/* Read size */
		int size = readShort(data);

		String[] array;

		if (size <= 0)
		{
			array = null;
		}
		else
		{
			array = new String[size];

			for (int i = 0; i < array.length; i++)
			{
				len = readShort(data);
				array[i] = new String(data, txtPosition, len);
				txtPosition += len;
			}
		}

		return array;
	}

	private static Bitmap decodeStream(InputStream in)
	{
		Bitmap bmp = null;

		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;

			bmp = BitmapFactory.decodeStream(in, null, options);
		}
		catch (Exception ex)
		{
		}

		return bmp;
	}

	/**
	 * Reads a 2-byte length and that many image bytes; any exception, such as a length past the
	 * chunk end, yields null instead of throwing.
	 */
	private static Bitmap decodeBitmap(final byte[] data)
	{

		Bitmap bmp = null;
		try
		{
			int l = readShort(data);
			byte buffer[] = new byte[l];
			System.arraycopy(data, txtPosition, buffer, 0, l);
			txtPosition += l;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
		}
		catch (Exception ex)
		{
		}
		return bmp;
	}

	/**
	 * Nothing here is caught, so a bad length or short chunk throws out of loadResources.
	 */
	private static Bitmap decodePrefixedBitmap(final byte[] data)
	{
		/** encoded with 4 bytes size prefix **/

		int l = ((data[txtPosition++] & 0xFF) + ((data[txtPosition++] & 0xFF) << 8)
				+ ((data[txtPosition++] & 0xFF) << 16) + ((data[txtPosition++] & 0xFF) << 24));

		byte[] buffer = new byte[l];
		System.arraycopy(data, txtPosition, buffer, 0, l);
		txtPosition += l;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
	}

	/**
	 * Flags: 1 = must not be empty, 2 = must not be "DEL", 4 = must not be "NO" or "0".
	 */
	private static boolean isValidValue(final String value, final int flag)
	{
		// A null value passes only when the mask lacks bit 1; mask 7 rejects "", " del ", "no" and
		// "0" after trimming, ignoring case.
		if (value == null)
		{
			return (flag & 1) == 0;
		}

		String str = value.trim();

		return !(((flag & 1) != 0 && str.length() == 0)
				|| ((flag & 2) != 0 && str.toUpperCase().compareTo("DEL") == 0) || ((flag & 4) != 0 && (str
				.toUpperCase().compareTo("NO") == 0 || str.toUpperCase().compareTo("0") == 0)));
	}

	/**
	 * Finds target + "=" in a semicolon list and takes the trimmed value up to the next ";" or the
	 * end. Empty, "0" and "NO" give "", while "DEL" and any value for target "OP" come back as is.
	 * Other values replace the last "XXXX" in the template, e.g. params "ABC=77;XYZ=NO" with
	 * target ABC and template "g=XXXX&x=1" give "g=77&x=1".
	 */
	private static String parseParam(String params, String target, String url)
	{
		String ret = "";
		try
		{
			if (url != null && params != null && target != null)
			{

				int index = params.indexOf(target + "=");
				url = url.trim();
				if (index >= 0 && url.length() > 0)
				{
					index += target.length() + 1;
					int end = params.indexOf(";", index);
					if (end < 0)
					{
						end = params.length();
					}

					ret = params.substring(index, end);
					ret = ret.trim();

					if (ret.length() == 0 || ret.compareTo("0") == 0
							|| ret.toUpperCase().compareTo("NO") == 0)
					{
						ret = "";
					}
					else if (ret.toUpperCase().compareTo("DEL") != 0 && target.compareTo("OP") != 0)
					{
						int ipos = url.lastIndexOf("XXXX");
						if (ipos >= 0)
						{
							url = url.substring(0, ipos) + ret + url.substring(ipos + 4);
						}
						ret = url;
					}
				}
			}
		}
		catch (Exception e)
		{
			ret = "";
		}

		return ret;
	}

	public static void closeIgp()
	{
		// Order matters: SMS data is cleared and bitmaps released before the game activity starts
		// and the activities finish, and the welcome counter moves past 0 so later back presses
		// close normally.
		isClosing = true;

		if (promoCount > 0)
		{
			SMS.clearWrapperData();
		}

		releaseResources();

		if (promoCount > 0)
			SMS.launchGameActivity();

		IGPUtils.finishActivities();

		javax.microedition.midlet.MidletActivity.igpWelcomeState++;

		tag = null;
	}

	/**
	 * Read resource data index-file.
	 */
	private static boolean readIndex()
	{
		// Clears first, so a failed read leaves no stale index from an earlier file.
		clearIndex();
		boolean ret = false;
		try
		{
			InputStream is = assets.open(dataFileName);

			// The header is a 16-bit little-endian count followed by one 32-bit little-endian
			// offset per entry; readChunk skips these 4*count+2 bytes.
			indexCount = is.read() & 0x000000FF;
			indexCount += (is.read() & 0x000000FF) << 8;

			indexOffsets = new int[indexCount];
			for (int i = 0; i < indexCount; i++)
			{
				indexOffsets[i] = is.read() & 0x000000FF;
				indexOffsets[i] += (is.read() & 0x000000FF) << 8;
				indexOffsets[i] += (is.read() & 0x000000FF) << 16;
				indexOffsets[i] += (is.read() & 0x000000FF) << 24;
			}

			is.close();

			ret = true;
		}
		catch (Exception ex)
		{
		}
		return ret;
	}

	/**
	 * Clear resource data index-file.
	 */
	private static void clearIndex()
	{
		indexOffsets = null;
		indexData = null;
		indexCount = 0;
	}

	/**
	 * Read one chunk of resource data.
	 *
	 * @param index
	 *            index of chunk.
	 */
	private static byte[] readChunk(int index)
	{
		byte[] data = null;
		// The last offset only marks where the previous chunk ends, so it cannot be read as a
		// chunk itself.
		if (index >= 0 && index < indexCount - 1)
		{
			int size = indexOffsets[index + 1] - indexOffsets[index];
			if (size != 0)
			{
				try
				{
					InputStream is = assets.open(dataFileName);
					// Offsets are relative to the end of the header; with 8 offsets and an offset
					// of 1000 this skips 32 + 2 + 1000 = 1034 bytes.
					is.skip(4 * indexCount + 2 + indexOffsets[index]);

					data = new byte[size];
					int rd = data.length;
					// Loops because one read may return fewer bytes; if the stream ends early the
					// rest of the array stays zero.
					while (rd > 0)
					{
						int read = is.read(data, data.length - rd, rd);
						if (read < 0)
						{
							break;
						}
						rd -= read;
					}

					is.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
		// Returns null for a bad index, an empty chunk or an I/O failure, which makes the next
		// cursor read throw.
		return data;
	}

	private static int countCheckedEntries()
	{
		int count = 0;
		for (int i = 0; i < entries.size(); i++)
		{
			if (((GameItem) entries.get(i)).enabled == true)
			{
				count++;
			}
		}
		return count;
	}

	public static void releaseResources()
	{
		stringStarts = null;
		localizedStrings = null;

		// The lists drop their references rather than recycling, and the single bitmaps below are
		// only set to null.
		recycleLists();

		backgroundBitmap = null;
		welcomeMaskBitmap = null;
		welcomeBitmap = null;
		moreGameBackgroundBitmap = null;
		moreGameBitmap = null;
		playNowBitmap = null;
		playNowTextBitmap = null;
		welcomeLogoBitmap = null;
		frenchPlayNowBitmap = null;
		tempBitmap = null;
	}

	private static void recycleLists()
	{
		int size;
		if (gameIconBitmaps != null)
		{
			size = gameIconBitmaps.size();
			for (int i = 0; i < size; i++)
			{
				gameIconBitmaps.set(i, null);
			}
			gameIconBitmaps = null;
		}

		if (promoBitmaps != null)
		{
			size = promoBitmaps.size();
			for (int i = 0; i < size; i++)
			{
				promoBitmaps.set(i, null);
			}
			promoBitmaps = null;
		}

		if (gameFrameBitmaps != null)
		{

			int fi = 0;
			for (ArrayList array : (ArrayList<ArrayList>) gameFrameBitmaps)
			{
				if (array != null)
				{
					size = array.size();
					for (int i = 0; i < size; i++)
					{
						array.set(i, null);
					}
					gameFrameBitmaps.set(fi++, null);
				}
			}
		}
	}

	/**
	 * Loads dejavusans.ttf only for Arabic and caches it; init resets the cache, and until an
	 * Arabic load succeeds this returns null.
	 */
	public static Typeface getTypeface()
	{
		if (appContext != null)
		{
			if (isLanguage("AR"))
			{
				if (typeface == null)
				{
					try
					{

						typeface = Typeface.createFromAsset(appContext.getAssets(), "dejavusans.ttf");
					}
					catch (Exception e)
					{
						typeface = null;
					}
				}
			}
		}

		return typeface;
	}

	public static boolean isHoneycombOrLater()
	{
		final int version = Build.VERSION.SDK_INT;
		return version >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Kept until closeIgp clears it.
	 */
	public static void setPendingTag(String tag)
	{
		IGP.tag = tag;
	}

	public static String getTag()
	{
		return tag;
	}

	/**
	 * Set up in onWindowFocusChanged and reattached in onResume, so both stay null until the
	 * window first gets focus with entries.
	 */
	private GameListAdapter listAdapter;
	private IGPListView gameListView;
	ImageView moreGameImage;
	private ImageView moreGameImage2;
	private ImageView welcomeImage;
	private ImageView welcomeLogoView;
}
