/*
 * Copies IGPLoading.state into the loading screen's progress bar, whose maximum is fixed at 11; it
 * does nothing while the bar is null.
 */
package com.solsatra.android2d.igp;

final class ProgressUpdater implements Runnable {
    private IGPLoading loading;

    ProgressUpdater(IGPLoading loading) {
        this.loading = loading;
    }

    @Override
    public final void run() {
        int progress = IGPLoading.state;
        if (this.loading.progressBar != null) {
            this.loading.progressBar.setMax(11);
            this.loading.progressBar.setProgress(progress);
        }
    }
}
