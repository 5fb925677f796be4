/*
 * Retry button of the intro: it clears the application's cached remoteConfig, then restarts the
 * intro flow.
 */
package app.news.ui;

import android.content.DialogInterface;

import com.garrorix.news.SBSNewsApplication;
import com.garrorix.news.ui.ActivityNewsIntro;

/**
 * Retry of the intro dialog: drops the cached config and loads the intro again.
 */
public final class ChainedClickListener implements DialogInterface.OnClickListener {
    public final ActivityNewsIntro intro;

    public ChainedClickListener(ActivityNewsIntro activityNewsIntro) {
        this.intro = activityNewsIntro;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((SBSNewsApplication) this.intro.getApplication()).remoteConfig = null;
        // Runs after the clear, so startIntroFlow sees a null config and cannot reuse the stale
        // one.
        this.intro.startIntroFlow();
    }
}
