/*
 * Gives the IGP screen's more-games image, close button and play-now button a pressed look, and
 * acts on taps. onTouch changes the image or background on press and on release through
 * updateButtonState. On release it acts only when the finger is still over the target and IGP is
 * not already closing: close and play-now call IGP.closeIgp, and the more-games image opens the
 * entry URL for IGP.totalGames.
 */
package com.solsatra.android2d.igp;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.LATAM.GloftUNOG.R;

final class ButtonTouchListener implements View.OnTouchListener
{
    private IGP igp;

    ButtonTouchListener(IGP igp)
    {
        this.igp = igp;
    }

    private void updateButtonState(int id, boolean pressed)
    {
        // The more-games image reacts only while IGP.hasOperatorUrl is set. A null bitmap leaves
        // the current image in place.
        if((id == R.id.wigp_img_more_game_background_wigp || id == R.id.wigp_img_more_game_background) && IGP.hasOperatorUrl)
        {
            if(pressed)
            {
                if(IGP.moreGameBitmap != null)
                {
                    igp.moreGameImage.setImageBitmap(IGP.moreGameBitmap);
                }
            }
            else
            {
                if(IGP.moreGameBackgroundBitmap != null)
                {
                    igp.moreGameImage.setImageBitmap(IGP.moreGameBackgroundBitmap);
                }
            }
        }
        else if(id == R.id.wigp_btn_main_close)
        {
            if(pressed)
            {
                igp.closeButton.setBackgroundResource(R.drawable.wigp_style_button_close_press);
            }
            else
            {
                igp.closeButton.setBackgroundResource(R.drawable.wigp_style_button_close);
            }
        }
        else if(id == R.id.wigp_img_play_now || id == R.id.wigp_layout_welcome_page)
        {
            if(pressed)
            {
                igp.playNowButton.setBackgroundResource(R.drawable.wigp_style_button_play_press);
            }
            else
            {
                igp.playNowButton.setBackgroundResource(R.drawable.wigp_style_button_play);
            }
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        int id = view.getId();
        // ACTION_MASK strips the pointer-index bits from the action code before it is compared.
        switch(motionevent.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                updateButtonState(id, true);
                // Returning true on down makes Android send the rest of this gesture, including
                // the up event, to this listener.
                return true;

            case MotionEvent.ACTION_UP:
                updateButtonState(id, false);
                // Raw screen coordinates are tested against view bounds. For the play-now image
                // the whole welcome page layout is the target, so a release anywhere on that page
                // still counts.
                if(IGP.isPointInView(motionevent.getRawX(), motionevent.getRawY(), id != R.id.wigp_img_play_now ? view : igp.welcomePageLayout) && !IGP.isClosing)
                    if(id == R.id.wigp_btn_main_close)
                    {
                        IGP.closeIgp();
                    }
                    else if(id == R.id.wigp_img_play_now || id == R.id.wigp_layout_welcome_page)
                    {
                        IGP.closeIgp();
                    }
                    else if((id == R.id.wigp_img_more_game_background_wigp || id == R.id.wigp_img_more_game_background) && IGP.hasOperatorUrl)
                    {
                        IGPUtils.openUrl(igp, IGP.getEntryUrl(IGP.totalGames));
                    }
                break;
        }
        // Every event except down, including up, is reported as not consumed.
        return false;
    }
}
