/*
 * OK of the update dialogs: opens the market page for the intro's own package name through
 * ActivityHelper. finishAffinity then finishes every activity of the task that shares the intro's
 * affinity.
 */
package app.news.ui;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.garrorix.news.ui.ActivityNewsIntro;

import util.ActivityHelper;

/**
 * OK of the update dialogs: opens the app's store page and closes the app.
 */
public final class ClickListenerWrapper implements DialogInterface.OnClickListener {
    public final ActivityNewsIntro intro;

    public ClickListenerWrapper(ActivityNewsIntro activityNewsIntro) {
        this.intro = activityNewsIntro;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActivityHelper.openMarket(this.intro, ActivityHelper.getPackageName(this.intro));
        ActivityCompat.finishAffinity(this.intro);
    }
}
