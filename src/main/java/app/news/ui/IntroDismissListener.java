/*
 * Runs when the intro dialog closes and decides whether to go on with the intro flow or first ask
 * for the notification permission. If push use is off, or notifications are already enabled, it
 * clears the application's remoteConfig and calls startIntroFlow. Otherwise it checks
 * POST_NOTIFICATIONS on Android 13 and later. If the permission is missing, it requests it with
 * request code 1000 and does not start the flow here, because the answer arrives in the activity's
 * permission result callback.
 */
package app.news.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import activity.support.PermissionHelper;
import com.garrorix.news.SBSNewsApplication;
import com.garrorix.news.ui.ActivityNewsIntro;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public final class IntroDismissListener implements DialogInterface.OnDismissListener {
    public final ActivityNewsIntro intro;

    public IntroDismissListener(ActivityNewsIntro activityNewsIntro) {
        this.intro = activityNewsIntro;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        boolean permissionGranted;
        ActivityNewsIntro activityNewsIntro = this.intro;
        boolean pushUsed = PermissionHelper.isPushUsed(activityNewsIntro);
        boolean isEnabled = NotificationManagerCompat.from(activityNewsIntro).areNotificationsEnabled();
        if (!pushUsed || isEnabled) {
            ((SBSNewsApplication) activityNewsIntro.getApplication()).remoteConfig = null;
            activityNewsIntro.startIntroFlow();
            return;
        }
        // push is on but notifications are blocked: ask for the permission on Android 13+
        Context applicationContext = activityNewsIntro.getApplicationContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionGranted = true;
        } else {
            // A null application context counts as granted, which sends control to the continue
            // branch below and not to a permission request.
            permissionGranted = applicationContext == null || ContextCompat.checkSelfPermission(applicationContext, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        }
        // Below Android 13, permissionGranted is always true. A device there with push on but
        // notifications blocked therefore goes straight on with the flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !permissionGranted) {
            ActivityCompat.requestPermissions(activityNewsIntro, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1000);
        } else {
            // Nothing to ask (notifications turned off in the settings): the intro flow goes on.
            ((SBSNewsApplication) activityNewsIntro.getApplication()).remoteConfig = null;
            activityNewsIntro.startIntroFlow();
        }
    }
}
