/*
 * Turns push use off for the intro activity when its dialog is cancelled, for example by the back
 * key. This matches what DisableNotificationsClickListener does on a button press.
 */
package app.news.ui;

import android.content.DialogInterface;

import activity.support.PermissionHelper;
import com.garrorix.news.ui.ActivityNewsIntro;

public final class CancelNotificationsListener implements DialogInterface.OnCancelListener {
    public final ActivityNewsIntro intro;

    public CancelNotificationsListener(ActivityNewsIntro activityNewsIntro) {
        this.intro = activityNewsIntro;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        PermissionHelper.setPushUse(this.intro, false);
    }
}
