/*
 * Sets the settings screen's mHiddenCountForFunc back to 0, so the tap count toward the hidden
 * page starts over.
 */
package app.news.ui;

import com.garrorix.news.ui.ActivitySetting;

/**
 * Starts the count of taps towards the hidden page again.
 */
public final class ResetHiddenCountTask implements Runnable {
    private final ActivitySetting activity;

    public ResetHiddenCountTask(ActivitySetting activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mHiddenCountForFunc = 0;
    }
}
