package com.solsatra.android.LATAM.GloftUNOG;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the terms/disclaimer popup in the device's original language. Agree continues; Disagree or
 * Back exits the app.
 */
final class DisclaimerDialogRunnable implements Runnable {
	final AppState appState;

	DisclaimerDialogRunnable(AppState owner) {
	  appState = owner;
	}

	@Override
	public final void run() {
	  int currentLang = 0;

	  // Finds the index of the device language in the config table. The last match wins, and no
	  // match falls back to index 0.
	  for (int i = 0; i < Popup_dusclaimer_agreement_Config.LANGUAGES.length; i++) {
		if (AppState.localeManager.getOriginalLocale().getLanguage()
			.equals(Popup_dusclaimer_agreement_Config.LANGUAGES[i])) {
		  currentLang = i;
		}
	  }
	  // create popup
	  AlertDialogBuilder builder = new AlertDialogBuilder(Start.instance);

	  builder.title = Start.instance.getResources().getString(R.string.MIDlet_Name);
	  // MAIN_CONTENT, AGREE and DISAGREE are resource id arrays indexed in parallel with
	  // LANGUAGES.
	  builder.message = Start.instance.getResources().getString(Popup_dusclaimer_agreement_Config.MAIN_CONTENT[currentLang]);
	  builder.positiveText = Start.instance.getResources().getString(Popup_dusclaimer_agreement_Config.AGREE[currentLang]);
	  builder.positiveListener = new ConfirmClickListener(this);
	  builder.negativeText = Start.instance.getResources().getString(Popup_dusclaimer_agreement_Config.DISAGREE[currentLang]);
	  builder.negativeListener = new DismissExitListener(this);
	  builder.keyListener = new BackKeyListener(this); 
	  
	  LayoutInflater inflater = (LayoutInflater) builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  final CancelableDialog dialog = new CancelableDialog(builder.context, R.style.Theme_Dialog);
	  View layout = inflater.inflate(R.layout.custom_alert_dialog, null);

	  dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	  // set the title of the popup window
	  if (builder.title != null) {
		((TextView)(layout.findViewById(R.id.title_dialog))).setText(builder.title);
	  } else {
	    // if no title is set, hide the whole title view
	    layout.findViewById(R.id.dialog_layout_title).setVisibility(View.GONE);
	  }

	  // set the message of the popup window
	  if (builder.message != null) {
		TextView messageContentView = ((TextView)(layout.findViewById(R.id.tv_dialog_message_content)));
		// Newlines become <br> because Html.fromHtml collapses plain line breaks. The movement
		// method makes links in the text clickable.
		messageContentView.setText(Html.fromHtml(builder.message.replace("\n", "<br>")));
		messageContentView.setMovementMethod(LinkMovementMethod.getInstance());
	  } else {
	    // if no message is set, hide the whole message view
	    layout.findViewById(R.id.tv_dialog_message_content).setVisibility(View.GONE);
	  }

	  // configure the positive button
	  if (builder.positiveText != null) {
	    ((Button)(layout.findViewById(R.id.btn_dialog_positive))).setText(builder.positiveText);
	    // PositiveClickHandler, not the listener itself, is attached; it receives the builder and
	    // dialog.
	    if (builder.positiveListener != null) {
	      ((Button)(layout.findViewById(R.id.btn_dialog_positive))).setOnClickListener(
	              new PositiveClickHandler(builder, dialog));
	    }
	    // show the button
	    layout.findViewById(R.id.btn_dialog_positive).setVisibility(View.VISIBLE);
	  }
	  else {
		  // if no text for this button is set, hide the whole button
		  layout.findViewById(R.id.btn_dialog_positive).setVisibility(View.GONE);
	  }

	  // configure the negative button
	  if (builder.negativeText != null) {
	    ((Button)(layout.findViewById(R.id.btn_dialog_negative))).setText(builder.negativeText);
	    if (builder.negativeListener != null) {
	      ((Button)(layout.findViewById(R.id.btn_dialog_negative))).setOnClickListener(
	              new NegativeClickHandler(builder, dialog));
	    }
	    // show the button
	    layout.findViewById(R.id.btn_dialog_negative).setVisibility(View.VISIBLE);
	  }
	  else {
		  // if no text for this button is set, hide the whole button
		  layout.findViewById(R.id.btn_dialog_negative).setVisibility(View.GONE);
	  }
	  
	  // hide the dialog image
	  layout.findViewById(R.id.dialog_icon).setVisibility(View.GONE);

	  // The dialog's own cancel and key behaviour are copied from the builder before it is shown.
	  dialog.cancelable = builder.cancelable;
	  if (builder.keyListener != null) {
		  dialog.keyListener = builder.keyListener;
	  }
	  dialog.setContentView(layout);
	  dialog.show();
	  
	  //Resize dialog
	  Resources r = Start.instance.getResources();
	  // A fixed 300 by 300 dp window. For example, at density 2.0 this is 600 by 600 px. It must
	  // be set after show(), because the window gets its layout then.
	  float px_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics());
	  float px_height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics());
	  	
	  dialog.getWindow().setLayout((int)px_width, (int)px_height);
	  
	  //Hide status bar
	  dialog.getWindow().setFlags(
             WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN
         );
	  
	  // Text size is in sp. It is set last, after show(), so it overrides any size from the
	  // layout.
	  TextView tv = (TextView)dialog.findViewById(R.id.tv_dialog_message_content);
	  tv.setTextSize(12);

	}
  }
