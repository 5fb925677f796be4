/*
 * Cancel of the optional update dialog: skipping the update passes payload to showSplash. Start-up
 * therefore continues with the same IntroTarget the dialog was built from.
 */
package app.news.ui;

import android.content.DialogInterface;

import app.core.IntroTarget;

import com.garrorix.news.ui.ActivityNewsIntro;

/**
 * Cancel of the optional update dialog: goes on to the main screen with the loaded config.
 */
public final class OptionalClickListener implements DialogInterface.OnClickListener {
    public final ActivityNewsIntro intro;
    public final IntroTarget payload;

    public OptionalClickListener(ActivityNewsIntro activityNewsIntro, IntroTarget payload) {
        this.intro = activityNewsIntro;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.intro.showSplash(this.payload);
    }
}
