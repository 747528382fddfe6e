package com.solsatra.android.LATAM.GloftUNOG;

import android.view.View;
import android.widget.CheckBox;

/**
 * Any click on the attached view clears the checkbox if it is checked.
 */
final class CheckBoxUncheckListener implements View.OnClickListener {
    private CheckBox checkBox ;
    
    CheckBoxUncheckListener(AppState owner, CheckBox sometvCheckbox){
        this.checkBox = sometvCheckbox;
    }
    
    @Override
    public final void onClick(View v){
        if(checkBox.isChecked()){
            checkBox.setChecked(false);
        }
    }
  }
