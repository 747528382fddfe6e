/*
 * Builds one row view per GameItem for the promo game list. Each getView call inflates a new row
 * and fills its hint with either a buy-now label plus price or a free label. It then applies
 * language and orientation tweaks and sets bitmaps taken from IGP's static lists by the item's
 * gameIndex. Splash images share one GameClickListener, which reads activity, games and listView
 * back from this adapter. The constructor resets the static state, so only the newest adapter's
 * settings hold.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatra.android.LATAM.GloftUNOG.R;
import com.solsatra.android.LATAM.GloftUNOG.SMS;

import java.util.ArrayList;

final class GameListAdapter extends ArrayAdapter {
    /**
     * Guards GameClickListener against re-entry; it is static, so every adapter instance shares
     * it.
     */
    public static boolean clickInProgress = false;
    /**
     * The row being built by the current getView call; it is static and reset at the start of each
     * call.
     */
    private static View currentView;
    Activity activity;
    ArrayList games;
    ListView listView;
    /**
     * A single listener shared by the splash images of all this adapter's rows.
     */
    private View.OnClickListener clickListener = new GameClickListener(this);
    private int itemHeight;
    /**
     * Created on the first getView call of each adapter and reused for its rows, so all rows share
     * the height given to that adapter.
     */
    private static AbsListView.LayoutParams sharedLayoutParams = null;

    public GameListAdapter(Activity activity, int unused, ArrayList gameList, ListView listView, int itemHeight) {
        // getView is overridden, so the built-in simple layout passed here is not used for list
        // rows.
        super(activity, android.R.layout.simple_list_item_1, gameList);
        this.activity = activity;
        this.games = gameList;
        this.listView = listView;
        this.itemHeight = itemHeight;
        // Reset here so a flag or row height left by an earlier list cannot hold in this one.
        clickInProgress = false;
        sharedLayoutParams = null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A null item skips all building below, and the call returns null.
        currentView = null;
        GameViewHolder viewHolder = null;
        GameItem gameItem = (GameItem) this.games.get(position);

        // A null item leaves viewHolder null, and the field clearing below then skips it.
        if (gameItem != null) {
            int gameIndex = gameItem.gameIndex;
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            currentView = inflater.inflate(R.layout.wdigp_game_item, null);

            viewHolder = new GameViewHolder();
            viewHolder.gameLayout = (LinearLayout) currentView.findViewById(R.id.wigp_layout_game);
            viewHolder.splashImage = (ImageView) currentView.findViewById(R.id.wigp_img_splash_game);
            viewHolder.logoImage = (ImageView) currentView.findViewById(R.id.wigp_img_logo_game);
            viewHolder.hintText = (IGPTextViewScroller) currentView.findViewById(R.id.wigp_tv_hint);
            viewHolder.hintText.setAlignRight(IGP.isLanguage("AR"));
            viewHolder.hintBackground = (TextView) currentView.findViewById(R.id.wigp_tv_hint_bg);
            viewHolder.backgroundMask = (ImageView) currentView.findViewById(R.id.wigp_img_background_mask);

            currentView.setTag(viewHolder);

            String text = null;
            if (gameItem.gameType == 1) {
                text = IGP.getSlotStringValue(IGP.slotBuyNow);
                String price = SMS.getPriceTextIGP2(gameItem.source, gameItem.gameId, IGP.languages[IGP.languageIndex]);
                if (price != null && !price.equals("")) {
                    // Example: the price "(abc)" has its brackets turned into spaces and is
                    // trimmed to "abc", then upper-cased. The hint becomes the buy-now text
                    // followed by " (ABC)". A null or empty price leaves the bare label.
                    text += " (" + price.replace('(', ' ').replace(')', ' ').trim().toUpperCase() + ")";
                }
            } else {
                text = IGP.getSlotStringValue(IGP.slotFree);
            }
            // When SMS is available, the fixed touch-here string overrides both labels. Otherwise
            // a null slot string leaves the layout's own text in place.
            if (IGP.isSmsAvailable) {
                viewHolder.hintText.setText(R.string.wdigp_touch_here_SFR);
            } else if (text != null) {
                viewHolder.hintText.setText(text);
            }

            // The custom typeface is applied to Arabic text only before Honeycomb, and only if IGP
            // supplies one.
            if (IGP.isLanguage("AR") && !IGP.isHoneycombOrLater()) {
                Typeface typeface = IGP.getTypeface();
                if (typeface != null) {
                    viewHolder.hintText.setTypeface(typeface);
                }
            }

            if (IGP.isLanguage("TH") && !IGP.isPortraitLayout) {
                // getTextSize returns pixels, so setting the size in px units shrinks it by
                // exactly 5 px; for example, 20 px becomes 15 px.
                viewHolder.hintBackground.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.hintBackground.getTextSize() - 5);
            }

            viewHolder.hintText.setPadding(10, 0, 0, 0);
            viewHolder.splashImage.setOnClickListener(this.clickListener);

            // Each bitmap list is checked for null, index range and a null entry before use, so a
            // missing image leaves the layout's default.
            if (IGP.promoBitmaps != null && gameIndex < IGP.promoBitmaps.size() && IGP.promoBitmaps.get(gameIndex) != null) {
                int bitmapHeight = ((Bitmap) IGP.promoBitmaps.get(gameIndex)).getHeight();
                ((Bitmap) IGP.promoBitmaps.get(gameIndex)).getWidth();
                if (!IGP.isLargeScreen()) {
                    bitmapHeight = ((Bitmap) IGP.promoBitmaps.get(gameIndex)).getHeight();
                } else if (!IGP.isPortraitLayout) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.listView.getLayoutParams();
                    if (params != null) {
                        params.width = 636;
                        this.listView.setLayoutParams(params);
                        this.listView.requestLayout();
                    }
                }
            }

            // Portrait rows get 3 px of bottom padding as a gap between rows.
            if (IGP.isPortrait) {
                currentView.setPadding(0, 0, 0, 3);
            } else {
                currentView.setPadding(0, 0, 0, 0);
            }

            if (sharedLayoutParams == null) {
                sharedLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, this.itemHeight);
            }
            if (sharedLayoutParams != null) {
                viewHolder.gameLayout.setLayoutParams(sharedLayoutParams);
            }

            if (IGP.backgroundBitmap != null) {
                viewHolder.backgroundMask.setImageBitmap(IGP.backgroundBitmap);
            }

            if (IGP.promoBitmaps != null && gameIndex < IGP.promoBitmaps.size() && IGP.promoBitmaps.get(gameIndex) != null) {
                viewHolder.splashImage.setImageBitmap(IGPUtils.identityBitmap((Bitmap) IGP.promoBitmaps.get(gameIndex)));
            }

            if (IGP.gameIconBitmaps != null && gameIndex < IGP.gameIconBitmaps.size() && IGP.gameIconBitmaps.get(gameIndex) != null) {
                viewHolder.logoImage.setImageBitmap(IGPUtils.identityBitmap((Bitmap) IGP.gameIconBitmaps.get(gameIndex)));
            }

            viewHolder.hintText.setSelected(true);
        }

        // Clears the holder's view references once setup is done; the holder itself stays set as
        // the row's tag.
        if (viewHolder != null) {
            viewHolder.gameLayout = null;
            viewHolder.splashImage = null;
            viewHolder.logoImage = null;
            viewHolder.hintBackground = null;
            viewHolder.hintText = null;
            viewHolder.backgroundMask = null;
        }

        return currentView;
    }
}
