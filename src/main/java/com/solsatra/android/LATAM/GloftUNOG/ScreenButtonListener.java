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

        // Clicks are ignored while another operation is busy or pending, so a second tap cannot
        // start a duplicate transition.
        if (AppState.busy || AppState.pending) return;

        // The view is cast to Button first; any other view falls back to ImageButton, and a view
        // of neither type throws from the second cast.
        try {
            AppState.clickedId = ((Button) v).getId();
        } catch (Exception e) {
            AppState.clickedId = ((ImageButton) v).getId();
        }

        switch (AppState.clickedId) {
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_play_demo:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_play_demo_now:
                boolean isAds = AppState.demoStarted;
                AppState.startDemo();
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_play_full_game:
                AppState.clearSession();

                try {
                    Start.instance.unregisterReceiver(Start.smsReceiver);
                    Start.smsReceiverRegistered = false;
                } catch (Exception e) {
                    Logger.log("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + e);
                }
                break;

            // Case 222 sets country-selection mode and shows that layout, then runs on into the
            // default branch, so the profile and language checks also apply to this id.
            case 222:
                AppState.setCountrySelectionMode(true);
                owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_country_selection);
                // falls through: the profile and language checks below still run

            // on profile selected
            default:
                // Button ids are matched against ranges built from the profile count: with 3
                // profiles, ids 5445 to 5447 auto-select and 2245 to 2247 select manually.
                int profileCount = AppState.profileManager.getProfileIds(2, 2).length;
                for (int i = 0; i < profileCount; i++) {
                    // auto-selection buttons are numbered from 5445, manual selection buttons from 2245
                    if (AppState.clickedId == i + 5445) {
                        // The view tag must hold an ItemKey for auto-selection buttons.
                        AppState.onCarrierAutoSelected(owner, (ItemKey) v.getTag());
                    }

                    if (AppState.clickedId == i + 2245) {
                        // The view tag must hold the SmsProfile that this button represents.
                        SmsProfile profile = (SmsProfile) v.getTag();
                        Logger.log(" setCurrentProfile 4444444444444444444444444444444444444444444444444444444 ");
                        AppState.profileManager.setCurrentProfile2(profile);

                        // The standard profile is picked by the same index as the chosen profile,
                        // and only when both lists are the same size, so the indexes line up.
                        if (AppState.standardProfiles != null &&
                                AppState.standardProfiles.size() == AppState.profiles.size()) {
                            SmsProfile standardProfile = (SmsProfile) AppState.standardProfiles
                                    .get(AppState.profiles.indexOf(profile));
                            AppState.profileManager.setStandardProfile(standardProfile);
                        }

                        // The selected carrier is read from value 0 of the multi-value property 14
                        // of the profile just made current.
                        AppState.selectedCarrier = AppState.getProfileProperty(14, 0);

                        owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_sms_buy_menu);
                    }
                }

                // on language selected
                if (SmsLocaleManager.selectLanguageById(AppState.clickedId)) {
                    // A language match shows the default layout and returns at once, skipping the
                    // rest of the handler.
                    AppState.defaultScreenPending = false;
                    owner.showLayout(AppState.getDefaultLayoutId());
                    return;
                }

                break;

            // handle other buttons
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_join_glclub:
                AppState.onGlclubButtonClicked(owner);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game_ads:
                // When purchase is forced, the purchase starts directly. Otherwise execution falls
                // through to the network-checked action below.
                if (AppState.forcePurchase) {
                    owner.startPurchase();
                    return;
                }

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game_2:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_recover_IGP:
                // Network types 0 and 1 count as unusable here, so a toast is shown instead of
                // opening the action.
                if (Start.instance.networkCheckEnabled && Flags.networkAllowed &&
                        (AppState.deviceHandler.getNetworkType() == 1 || AppState.deviceHandler.getNetworkType() == 0)) {
                    Toast.makeText(Start.instance.getApplicationContext(), Start.instance.getString(R.string.NETWORK_NOT_AVAILABLE), 0).show();
                } else {
                    owner.openAction(AppState.getAction());
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game_confirmed:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_the_game_confirmed_2:
                // Purchase starts directly after a reinit request or for any country other than
                // the three listed. Those three get a confirmation screen first.
                if (AppState.reinitRequested ||
                        (!AppState.getSelectedProperty(2).equalsIgnoreCase("United Kingdom") && !AppState.getSelectedProperty(2).equalsIgnoreCase("Germany") && !AppState.getSelectedProperty(2).equalsIgnoreCase("Austria"))) {
                    owner.startPurchase();
                    return;
                } else {
                    owner.showLayout(R.layout.layout_sms_confirm);
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_glclub_buy:
                owner.showLayout(R.layout.layout_join_glclub);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_wrong_age:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_reset_age:
                owner.showLayout(R.layout.layout_age_gate);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_legal:
                if (AppState.glclubEnabled && AppState.hasGlclubAccount()) {
                    owner.showLayout(R.layout.layout_legal_glclub);
                } else {
                    owner.showLayout(R.layout.layout_legal);
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_get_new_unlock_code:
                if (AppState.glclubEnabled && AppState.hasGlclubAccount()) {
                    owner.showLayout(R.layout.layout_sms_buy_menu);
                } else {
                    owner.showLayout(R.layout.layout_note_recovery);
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_note_recovery:
                owner.showLayout(R.layout.layout_country_selection);
                break;

            case 333:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_recover_IGP_MO:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_other_countries:
                owner.showOtherCountries();
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_accept:
                AppState.onButtonAcceptClicked(owner);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_confirm_code:
                // After a wrong code, the confirm button returns to code input instead of
                // confirming again.
                if (AppState.wrongCodeEntered
                        && AppState.currentLayoutId == R.layout.layout_input_wrong_code)
                    owner.showLayout(
                            R.layout.layout_input_code);
                else
                    AppState.onConfirmCodeClicked(owner);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_insert_code:
                owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_input_code);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_popup_confirm_later:
                owner.confirmLater();
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_popup_confirm_buy:
                AppState.buyConfirmed = true;
                owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_sms_buy_menu);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_support:
            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_help:
                owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_help);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_policy:
                String lang = AppState.policyLanguage;
                // An empty policy language falls back to the device's original locale language.
                if (TextUtils.isEmpty(AppState.policyLanguage))
                    lang = AppState.localeManager.getOriginalLocale().getLanguage();
                String url = com.solsatra.android.wrapper.DeviceUtils.getLocalizedUrl(lang);
                owner.openUrl(url);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_main_menu:
                if (AppState.wrongCodeEntered) {
                    owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_input_code);
                } else {
                    // Demo end is marked pending only while the demo-end preference flag is not
                    // yet set.
                    if (!Logger.hasFlag("PREFERENCES_DEMO_APPLICATION_END"))
                        AppState.demoEndPending = true;
                    owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_main_menu);
                }
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_main_menu_IGP:
                owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_main_menu);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_legal_join_glclub:
                owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_glclub_tyc);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_full_tyc:
                owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_glclub_more_tyc);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_legal_glclub_free_game:
                owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_glclub_tyc);
                break;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_legal_glclub_direct_buy:
                owner.showLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_legal);
                break;

            // Returns without further handling once navigation has been delegated to the owner.
            case com.solsatra.android.LATAM.GloftUNOG.R.id.sk_back_button:
                owner.goBack();
                return;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_buy_now_confirm:
                owner.startPurchase();
                return;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_sms_try_again:
                // With the IGP active, these countries, or an SMS flow already started, go back to
                // the buy menu instead of purchasing again.
                if (SMS.igpActive && (AppState.getSelectedProperty(2).equalsIgnoreCase("Germany")
                        || AppState.getSelectedProperty(2).equalsIgnoreCase("Austria")
                        || AppState.getSelectedProperty(2).equalsIgnoreCase("Denmark")
                        || AppState.getSelectedProperty(2).equalsIgnoreCase("Turkey")
                        || SMS.isStarted()))
                    owner.showLayout(R.layout.layout_sms_buy_menu);
                else
                    owner.startPurchase();
                return;

            case com.solsatra.android.LATAM.GloftUNOG.R.id.button_exit:
            	// The exiting flag is set before exitApplication is called, so code that runs
            	// during shutdown can see it.
            	AppState.exiting = true;
            	Start.instance.exitApplication();
                return;
        }
    }

}
