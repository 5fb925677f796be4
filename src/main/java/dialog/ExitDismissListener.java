/*
 * Once the dialog it listens to is dismissed, finishes the intro screen together with the
 * activities below it in the same task, which closes the app's screens.
 */
package dialog;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.garrorix.news.ui.ActivityNewsIntro;

/**
 * Closes the app once the exit dialog is gone.
 */
public final class ExitDismissListener implements DialogInterface.OnDismissListener {
    public final ActivityNewsIntro intro;

    public ExitDismissListener(ActivityNewsIntro activityNewsIntro) {
        this.intro = activityNewsIntro;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ActivityCompat.finishAffinity(this.intro);
    }
}
