/*
 * Click handler that unchecks its paired CheckBox when the view it is attached to is clicked; an
 * unchecked box is left as it is.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.view.View;
import android.widget.CheckBox;

final class UncheckMaleListener implements View.OnClickListener {
    private CheckBox checkBox ;
    
    UncheckMaleListener(AppState owner, CheckBox checkBox){
        this.checkBox = checkBox;
    }
    
    @Override
    public final void onClick(View v){
        if(checkBox.isChecked()){
            checkBox.setChecked(false);
        }
    }
  }
