/*
 * Holds the child views of one game row, looked up in GameListAdapter.getView and stored as that
 * row's tag.
 */
package com.solsatra.android2d.igp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class GameViewHolder {
    public ImageView backgroundMask;
    public TextView hintBackground;
    public IGPTextViewScroller hintText;
    public LinearLayout gameLayout;
    public ImageView logoImage;
    public ImageView splashImage;

    GameViewHolder() {}

}
