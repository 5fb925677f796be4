/*
 * PendingWindow for ActivityNewsWeb: when the page closes its window, the screen is finished once
 * and its exit animation plays. A screen that is already finishing is left alone.
 */
package com.garrorix.news.webkit;

/**
 * Closes the web screen that shows a window.open() window once the page calls window.close().
 */
public final class PoolListener implements WebViewPool.PendingWindow {
    public final ActivityNewsWeb activity;

    public PoolListener(ActivityNewsWeb activity) {
        this.activity = activity;
    }

    @Override
    public void onWindowClosed() {
        if (!this.activity.isFinishing()) {
            this.activity.finish();
            this.activity.exitAnimation();
        }
    }
}
