/*
 * Runnable that calls GameState.reset() once each time it runs.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class GameStateTickRunnable implements Runnable {
    GameStateTickRunnable() {
    }

    @Override
    public final void run() {
        GameState.reset();
    }
}
