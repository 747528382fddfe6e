package com.solsatra.android.LATAM.GloftUNOG;

/**
 * Forwards one GameState.tick() call per run.
 */
final class GameStateTickTask implements Runnable {
    GameStateTickTask() {
    }

    @Override
    public final void run() {
        GameState.reset();
    }
}
