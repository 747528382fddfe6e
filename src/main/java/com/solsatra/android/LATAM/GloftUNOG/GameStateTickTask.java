package com.solsatra.android.LATAM.GloftUNOG;

/**
 * Forwards one GameState.reset() call per run.
 */
final class GameStateTickTask implements Runnable {
    GameStateTickTask() {
    }

    @Override
    public final void run() {
        GameState.reset();
    }
}
