/*
 * A dialog button handler that stores push use as on for the intro activity; it is the counterpart
 * of DisableNotificationsClickListener. It never calls dismiss, so closing the dialog is left to
 * the dialog itself.
 */
package app.news.ui;

import android.content.DialogInterface;

import activity.support.PermissionHelper;
import com.garrorix.news.ui.ActivityNewsIntro;

public final class EnableNotificationsClickListener implements DialogInterface.OnClickListener {
    public final ActivityNewsIntro intro;

    public EnableNotificationsClickListener(ActivityNewsIntro activityNewsIntro) {
        this.intro = activityNewsIntro;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PermissionHelper.setPushUse(this.intro, true);
    }
}
