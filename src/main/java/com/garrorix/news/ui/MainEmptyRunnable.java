/*
 * Reads the main activity and default flag from the holder and takes no action with them.
 */
package com.garrorix.news.ui;

public final class MainEmptyRunnable implements Runnable {
    public final ActivityNewsMain.MainHolder holder;

    /**
     * The error string is not stored.
     */
    public MainEmptyRunnable(ActivityNewsMain.MainHolder holder, String error) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        ActivityNewsMain main = this.holder.main;
        int flags = ActivityNewsMain.DEFAULT_FLAG;
        // No further action is taken on the activity.
    }
}
