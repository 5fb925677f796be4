/*
 * A dialog button handler that stores push use as off for the intro activity. It never calls
 * dismiss itself, so closing the dialog is left to the dialog's own button handling or to a
 * wrapper.
 */
package app.news.ui;

import android.content.DialogInterface;

import activity.support.PermissionHelper;
import com.garrorix.news.ui.ActivityNewsIntro;

public final class DisableNotificationsClickListener implements DialogInterface.OnClickListener {
    public final ActivityNewsIntro intro;

    public DisableNotificationsClickListener(ActivityNewsIntro activityNewsIntro) {
        this.intro = activityNewsIntro;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PermissionHelper.setPushUse(this.intro, false);
    }
}
