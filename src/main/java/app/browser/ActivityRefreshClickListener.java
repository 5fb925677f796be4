package app.browser;

import android.content.DialogInterface;

import com.garrorix.news.webkit.ActivityNewsWeb;

import app.core.RatingPrefs;
import util.ActivityHelper;

/********************************************************************
 * Dismisses the dialog, stores the rating evaluation choice
 * and opens the link built for the activity.
 */
public final class ActivityRefreshClickListener implements DialogInterface.OnClickListener {
    public final ActivityNewsWeb activity;

    public ActivityRefreshClickListener(ActivityNewsWeb activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        RatingPrefs.setRatingEvaluation(this.activity, true);
        ActivityHelper.openLink(this.activity, ActivityHelper.buildLink(this.activity));
    }
}
