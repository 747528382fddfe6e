/*
 * Entry activity that fills static configuration on the wrapper and midlet classes, then hands off
 * to the base activity and the game launcher. onCreate writes all of these values before
 * super.onCreate, so the base class sees them when it starts. Later behaviour hinges on
 * MidletActivity.launcherWaitsForResult, set to true here: onResume then starts GameLauncher,
 * onActivityResult finishes this activity, and onDestroy posts result code 274 and ends the
 * process. Because Android delivers onActivityResult before onResume, the isFinishing check in
 * onResume stops a relaunch once a result has closed the activity.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android.wrapper.GameLauncher;
import com.solsatra.android.wrapper.ResumeHelper;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android2d.igp.IGP;

import javax.microedition.midlet.BaseActivity;

public class StartGame extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this activity as MidletActivity's static launcher first, before any
        // configuration is written or the base class is created.
        javax.microedition.midlet.MidletActivity.launcher = this;
        WrapperConfig.screenOrientation = "sensorLandscape";
        String str = "Phone Model: " + Build.MODEL;
        str = "Phone SDK: " + Build.VERSION.SDK_INT;
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        str = "Phone Width: " + width;
        str = "Phone Height: " + height;
        // Keeps drawing at a 1:1 scale on both axes.
        javax.microedition.graphics.GameCore.setScale(1.0f, 1.0f);
        // Comparing the empty string with these non-empty names never returns zero, so both
        // auto-align flags end up false.
        WrapperConfig.singleAxisAutoAlign = "".compareTo("Single_axis_auto_align") == 0;
        WrapperConfig.multipleAxisAutoAlign = "".compareTo("Multiple_axis_auto_align") == 0;
        javax.microedition.graphics.GameCore.l(false);
        javax.microedition.graphics.GameCore.n(true);
        // The back and menu keys are mapped to codes -7 and -8 on GameCore.
        javax.microedition.graphics.GameCore.setBackKeyCode(-7);
        javax.microedition.graphics.GameCore.setMenuKeyCode(-8);
        javax.microedition.midlet.MidletActivity.FA = false;
        javax.microedition.midlet.MidletActivity.FY = false;
        javax.microedition.midlet.MidletActivity.FD = true;
        javax.microedition.midlet.MidletActivity.FE = false;
        javax.microedition.midlet.MidletActivity.FH = true;
        javax.microedition.midlet.MidletActivity.FX = true;
        javax.microedition.midlet.MidletActivity.FF = false;
        javax.microedition.midlet.MidletActivity.FG = false;
        javax.microedition.midlet.MidletActivity.FO = false;
        javax.microedition.midlet.MidletActivity.Go = 5;
        WrapperConfig.launchFlag1 = false;
        WrapperConfig.launchFlag2 = false;
        WrapperConfig.launchFlag3 = false;
        WrapperConfig.launchFlag4 = false;
        WrapperConfig.launchFlag5 = false;
        WrapperConfig.launchFlag6 = false;
        DeviceUtils.launchSetting1 = 1;
        DeviceUtils.launchSetting2 = 0;
        DeviceUtils.launchSetting3 = 1;
        DeviceUtils.launchSetting4 = 0;
        DeviceUtils.launchSetting5 = 0;
        javax.microedition.midlet.MidletActivity.FP = false;
        javax.microedition.midlet.MidletActivity.FL = false;
        // launcherWaitsForResult, set here, selects the result-driven flow in onResume,
        // onActivityResult and onDestroy. It also skips the immediate-launch block later in
        // onCreate.
        javax.microedition.midlet.MidletActivity.jadInRawContent = true;
        javax.microedition.midlet.MidletActivity.launcherWaitsForResult = true;
        javax.microedition.midlet.MidletActivity.isDemo = false;
        javax.microedition.midlet.MidletActivity.FS = true;
        // The region, game and product codes and the version label are stored as static strings on
        // WrapperConfig.
        WrapperConfig.regionCode = "LATAM";
        WrapperConfig.launchFlag7 = true;
        WrapperConfig.launchFlag8 = false;
        WrapperConfig.gameCode = "UNOG";
        WrapperConfig.productCode = "BFLL";
        WrapperConfig.secondaryProductCode = "BFL4";
        WrapperConfig.launchFlag9 = false;
        WrapperConfig.launchFlag10 = true;
        WrapperConfig.versionLabel = "14.0";
        WrapperConfig.launchFlag11 = true;
        javax.microedition.midlet.MidletActivity.FT = false;
        javax.microedition.midlet.MidletActivity.FU = false;
        javax.microedition.midlet.MidletActivity.FI = true;
        WrapperConfig.regionCode = WrapperConfig.regionCode;
        // The version is written both as the code "121" and as the name "1.2.1".
        javax.microedition.midlet.MidletActivity.VERSION = "121";
        javax.microedition.midlet.MidletActivity.VERSION_NAME = "1.2.1";
        WrapperConfig.launchSetting = 1;
        WrapperConfig.launchFlag12 = false;
        WrapperConfig.launchFlag13 = false;
        WrapperConfig.launchFlag14 = false;
        WrapperConfig.launchFlag15 = false;
        WrapperConfig.launchFlag16 = true;
        WrapperConfig.launchCount = 0;
        javax.microedition.midlet.MidletActivity.Gm = false;
        // Both branches call super.onCreate exactly once. When handleLaunch returns true nothing
        // else in onCreate runs, so the SDK flag, ResumeHelper and the resets below are skipped.
        if (DeviceUtils.handleLaunch(this, "")) {
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(savedInstanceState);
            str = " Phone model " + Build.MODEL;
            str = " Phone sdk " + Build.VERSION.SDK_INT;
            // Records whether the device runs API level 19 or later.
            if (Build.VERSION.SDK_INT >= 19) {
                WrapperConfig.sdkLevel19OrHigher = true;
            }
            // ResumeHelper is attached only on the branch where handleLaunch returned false.
            ResumeHelper.attach(this);
            javax.microedition.midlet.MidletActivity.FZ = false;
            // launcherWaitsForResult was set to true above, so this block only runs if something between there and
            // here clears it.
            if (!javax.microedition.midlet.MidletActivity.launcherWaitsForResult) {
                GameLauncher.targetWidth = 800;
                GameLauncher.targetHeight = 480;
                GameLauncher.gameName = "GloftUNOG";
                GameLauncher.ready = true;
                new GameLauncher(this, 0.01F, "".split(","), "".split(","), "com.solsatra.android.LATAM.GloftUNOG");
                GameLauncher.launch(getPackageManager(), ((WindowManager) getSystemService("window")).getDefaultDisplay());
                finish();
            }
            // These launch flags and texts are cleared whether or not the immediate launch above
            // ran.
            WrapperConfig.launchFlag17 = false;
            WrapperConfig.launchText1 = "";
            WrapperConfig.launchText2 = "";
            WrapperConfig.launchFlag18 = false;
        }
    }

    @Override
    protected void onDestroy() {
        // When launcherWaitsForResult is set, the result is posted and the process ends here, so super.onDestroy is
        // never reached.
        if (javax.microedition.midlet.MidletActivity.launcherWaitsForResult) {
            setResult(274);
            finishActivity(274);
            System.exit(0);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unless IGP is closing, the thread handling onResume waits one second before anything is
        // launched. An interrupt just ends the wait early.
        if (!IGP.isClosing) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
        }
        if (javax.microedition.midlet.MidletActivity.launcherWaitsForResult) {
            // After onActivityResult has called finish(), onResume still runs, and returning here
            // keeps a finishing activity from starting the game again.
            if (isFinishing()) {
                return;
            }
            // The launcher gets a target size of 800x480, the game name and this package name
            // before launch reads the default display.
            GameLauncher.targetWidth = 800;
            GameLauncher.targetHeight = 480;
            GameLauncher.gameName = "GloftUNOG";
            GameLauncher.ready = true;
            new GameLauncher(this, 0.01F, "".split(","), "".split(","), "com.solsatra.android.LATAM.GloftUNOG");
            GameLauncher.launch(getPackageManager(), ((WindowManager) getSystemService("window")).getDefaultDisplay());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (javax.microedition.midlet.MidletActivity.launcherWaitsForResult) {
            // Only request code 274 posts a result, but any result closes this activity while launcherWaitsForResult
            // is set.
            if (requestCode == 274) {
                setResult(274);
                finishActivity(274);
            }
            finish();
        }
        // The base class receives every result, whether or not this activity finished above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
