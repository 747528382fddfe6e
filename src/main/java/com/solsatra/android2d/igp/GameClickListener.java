/*
 * Handles taps on a game's splash image in the game list. It finds the tapped row's GameItem
 * through the adapter's list view and may send a tracking event. It then opens IGPScreenshot with
 * the row position and game type as extras.
 */
package com.solsatra.android2d.igp;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.LATAM.GloftUNOG.R;
import com.solsatra.android2d.engine.Engine;

final class GameClickListener implements View.OnClickListener {
    private GameListAdapter adapter;

    GameClickListener(GameListAdapter gameListAdapter) {
        this.adapter = gameListAdapter;
    }

    @Override
    public final void onClick(View view) {
        // The shared static flag is set and cleared within this one call, so it only blocks clicks
        // that arrive while the handler is running.
        if (!GameListAdapter.clickInProgress) {
            GameListAdapter.clickInProgress = true;
            int viewId = view.getId();
            if (viewId == R.id.wigp_img_splash_game && !IGP.isClosing) {
                int position = this.adapter.listView.getPositionForView(view);
                GameItem gameItem = (GameItem) this.adapter.games.get(position);
                // A null item falls back to game type 0.
                int gameType = gameItem != null ? gameItem.gameType : 0;
                if (FreemiumConfig.trackingEnabled && Engine.getInstance() != null) {
                    Engine.dispatchEvent(51909, new Object[]{IGP.layoutName, gameItem.gameId, 216525, 216526});
                }
                Intent intent = new Intent(this.adapter.activity, IGPScreenshot.class);
                // Same flags as the launcher's intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("GAME_INDEX", position);
                intent.putExtra("GAME_TYPE", gameType);
                this.adapter.activity.startActivity(intent);
            }
            GameListAdapter.clickInProgress = false;
        }
    }
}
