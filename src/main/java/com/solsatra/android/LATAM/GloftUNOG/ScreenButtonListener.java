/*
 * Routes clicks on the purchase-flow screens: each button id maps to a layout change on the owning
 * AppState, an SMS or purchase step, a URL, the store, or app exit. Clicks are dropped while
 * AppState.busy or pending is set, and the clicked id is stored in AppState.lastClickedId before
 * dispatch. Ids no case lists reach the default branch, which matches numbered country and profile
 * buttons and then language buttons. Many branches read shared AppState, such as the current
 * profile's fields and the reinit and wrong-code flags.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Onclick event listener for screen buttons.
 */
final class ScreenButtonListener implements android.view.View.OnClickListener {

    private AppState owner;

    ScreenButtonListener(AppState a) {
        owner = a;
    }

    @Override
    public final void onClick(View v) {

        // A click while busy or pending is dropped entirely, so lastClickedId keeps its earlier
        // value.
        if (AppState.busy || AppState.pending) return;

        try {
            // Buttons and ImageButtons are both accepted: when the Button cast fails, the
            // ImageButton cast supplies the id.
            AppState.lastClickedId = ((Button) v).getId();
        } catch (Exception e) {
            AppState.lastClickedId = ((ImageButton) v).getId();
        }

        switch (AppState.lastClickedId) {
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_play_demo:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_play_demo_now:
                boolean isAds = AppState.demoRunning;
                AppState.startDemo();
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_play_full_game:
                // After the full game starts, the SMS receiver is unregistered; if that throws,
                // the exception is logged and smsReceiverRegistered keeps its old value.
                AppState.startFullGame();

                try {
                    Start.instance.unregisterReceiver(Start.smsReceiver);
                    Start.smsReceiverRegistered = false;
                } catch (Exception e) {
                    Logger.debugLog("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + e);
                }
                break;

            case 222:
                AppState.enableMoreCountries(true);
                owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_country_selection);
                // falls through: the profile and language checks below still run

            // on profile selected
            default:
                // The loop bound is the number of ids from getProfileIds(2, 2), and each index is
                // tested against both ranges; with 3 ids, 5445 to 5447 and 2245 to 2247 match.
                // Java still checks the named cases after default first, so default runs only for
                // ids no case lists.
                int profileCount = AppState.profileManager.getProfileIds(2, 2).length;
                for (int i = 0; i < profileCount; i++) {
                    // auto-selection buttons are numbered from 5445, manual selection buttons from 2245
                    if (AppState.lastClickedId == i + 5445) {
                        // The country button's tag must hold an ItemKey.
                        AppState.selectCountry(owner, (ItemKey) v.getTag());
                    }

                    if (AppState.lastClickedId == i + 2245) {
                        // Profile buttons carry their SmsProfile as the tag.
                        SmsProfile profile = (SmsProfile) v.getTag();
                        Logger.debugLog(" setCurrentProfile 4444444444444444444444444444444444444444444444444444444 ");
                        AppState.profileManager.setCurrentProfile2(profile);

                        // The standard profile is paired by position, and only when both lists are
                        // the same size: the second of three profiles maps to the second of three
                        // digp entries.
                        if (AppState.digpProfilesOfCountry != null &&
                                AppState.digpProfilesOfCountry.size() == AppState.profilesOfCountry.size()) {
                            SmsProfile standardProfile = (SmsProfile) AppState.digpProfilesOfCountry
                                    .get(AppState.profilesOfCountry.indexOf(profile));
                            AppState.profileManager.setStandardProfile(standardProfile);
                        }

                        // This read follows setCurrentProfile2, so it sees the profile just
                        // chosen.
                        AppState.selectedLanguage = AppState.getProfileTextField(14, 0);

                        owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_sms_buy_menu);
                    }
                }

                // on language selected
                if (SmsLocaleManager.selectLanguageById(AppState.lastClickedId)) {
                    // A matched language clears defaultScreenPending and shows the home layout;
                    // the return skips everything after it.
                    AppState.defaultScreenPending = false;
                    owner.setLayout(AppState.getHomeLayout());
                    return;
                }

                // If no profile or language matched, the click has no further effect.
                break;

            // handle other buttons
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_join_glclub:
                // trySendSms gets the owner so it can act on the current screen.
                AppState.trySendSms(owner);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game_ads:
                // In the special flow these two buttons go straight to handleSmsSent; otherwise
                // they fall through to the network check shared with the next two ids.
                if (AppState.isSpecialFlow) {
                    owner.handleSmsSent();
                    return;
                }

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game_2:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_recover_IGP:
                // With both networkCheckEnabled and networkAllowed set, a network type of 0 or 1
                // shows a not-available toast instead; any other type, or either switch off,
                // navigates to AppState.getAction().
                if (Start.instance.networkCheckEnabled && Flags.networkAllowed &&
                        (AppState.deviceHandler.getNetworkType() == 1 || AppState.deviceHandler.getNetworkType() == 0)) {
                    Toast.makeText(Start.instance.getApplicationContext(), Start.instance.getString(R.string.NETWORK_NOT_AVAILABLE), Toast.LENGTH_SHORT).show();
                } else {
                    owner.navigateToAction(AppState.getAction());
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game_confirmed:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game_confirmed_2:
                // During a reinit, or when profile field 2 is none of United Kingdom, Germany or
                // Austria (any letter case), the purchase proceeds at once; outside a reinit,
                // "germany" opens the extra confirm layout.
                if (AppState.reinitInProgress ||
                        (!AppState.getProfileField(2).equalsIgnoreCase("United Kingdom") && !AppState.getProfileField(2).equalsIgnoreCase("Germany") && !AppState.getProfileField(2).equalsIgnoreCase("Austria"))) {
                    owner.handleSmsSent();
                    return;
                } else {
                    owner.setLayout(R.layout.layout_sms_confirm);
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_glclub_buy:
                owner.setLayout(R.layout.layout_join_glclub);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_wrong_age:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_reset_age:
                owner.setLayout(R.layout.layout_age_gate);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_legal:
                // The club legal layout needs both the club option and a carrier code; otherwise
                // the general legal layout is shown.
                if (AppState.useGlclub && AppState.hasCarrierCode()) {
                    owner.setLayout(R.layout.layout_legal_glclub);
                } else {
                    owner.setLayout(R.layout.layout_legal);
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_new_unlock_code:
                // With the club option and a carrier code, the buy menu opens; otherwise the
                // recovery note is shown.
                if (AppState.useGlclub && AppState.hasCarrierCode()) {
                    owner.setLayout(R.layout.layout_sms_buy_menu);
                } else {
                    owner.setLayout(R.layout.layout_note_recovery);
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_note_recovery:
                owner.setLayout(R.layout.layout_country_selection);
                break;

            // Literal id 333 shares the store action with the two named buttons.
            case 333:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_recover_IGP_MO:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_other_countries:
                owner.openWapStore();
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_accept:
                AppState.submitAgeGate(owner);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_confirm_code:
                // On the wrong-code layout with the wrong-code flag set, confirm only returns to
                // code input; in every other case the entered code is checked.
                if (AppState.wrongCodeEntered
                        && AppState.currentLayoutId == R.layout.layout_input_wrong_code)
                    owner.setLayout(
                            R.layout.layout_input_code);
                else
                    AppState.checkInputCode(owner);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_insert_code:
                owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_input_code);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_popup_confirm_later:
                owner.handleBuyMenuBack();
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_popup_confirm_buy:
                // The flag is set before setLayout runs, so it is already in place when the buy
                // menu is shown.
                AppState.skipPopupConfirm = true;
                owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_sms_buy_menu);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_support:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_help:
                owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_help);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_policy:
                // The privacy URL uses the game language, or the original locale's language when
                // that is null or empty.
                String lang = AppState.currentGameLanguage;
                if (TextUtils.isEmpty(AppState.currentGameLanguage))
                    lang = AppState.localeManager.getOriginalLocale().getLanguage();
                String url = com.solsatra.android.wrapper.DeviceUtils.getPrivacyUrl(lang);
                owner.openUrl(url);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_main_menu:
                // After a wrong code, this button leads back to code input; otherwise a demo end
                // is marked pending unless the demo-end preference is already true.
                if (AppState.wrongCodeEntered) {
                    owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_input_code);
                } else {
                    if (!Logger.getBoolean("PREFERENCES_DEMO_APPLICATION_END"))
                        AppState.demoEndPending = true;
                    owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_main_menu);
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_main_menu_IGP:
                owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_main_menu);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_legal_join_glclub:
                owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_glclub_tyc);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_full_tyc:
                owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_glclub_more_tyc);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_legal_glclub_free_game:
                owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_glclub_tyc);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_legal_glclub_direct_buy:
                owner.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_legal);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.sk_back_button:
                owner.handleBackKey();
                return;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_buy_now_confirm:
                owner.handleSmsSent();
                return;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_sms_try_again:
                // Retry reopens the buy menu only when SMS.igpActive is set and the country is
                // Germany, Austria, Denmark or Turkey, or SMS.isStarted() is true; otherwise
                // handleSmsSent runs.
                if (SMS.igpActive && (AppState.getProfileField(2).equalsIgnoreCase("Germany")
                        || AppState.getProfileField(2).equalsIgnoreCase("Austria")
                        || AppState.getProfileField(2).equalsIgnoreCase("Denmark")
                        || AppState.getProfileField(2).equalsIgnoreCase("Turkey")
                        || SMS.isStarted()))
                    owner.setLayout(R.layout.layout_sms_buy_menu);
                else
                    owner.handleSmsSent();
                return;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_exit:
            	// The flag is raised first, so it is already true while exitApplication runs.
            	AppState.isExiting = true;
            	Start.instance.exitApplication();
                return;
        }
    }

}
