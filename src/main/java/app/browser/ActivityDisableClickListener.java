/*
 * Button handler that closes the dialog first and then writes true through
 * RatingPrefs.setRatingNotAlways, with the held activity as the Context.
 */
package app.browser;

import android.content.DialogInterface;

import com.garrorix.news.webkit.ActivityNewsWeb;

import app.core.RatingPrefs;

/**
 * Dismisses the dialog and stores the "not always" rating choice.
 */
public final class ActivityDisableClickListener implements DialogInterface.OnClickListener {
    /**
     * Only used as the Context passed to RatingPrefs.
     */
    public final ActivityNewsWeb activity;

    public ActivityDisableClickListener(ActivityNewsWeb activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        RatingPrefs.setRatingNotAlways(this.activity, true);
    }
}
