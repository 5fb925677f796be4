/*
 * Dismisses the clicked dialog before calling the intro activity's showExitDialog. That call
 * therefore runs with this dialog already closing, not stacked underneath it.
 */
package app.news.ui;

import android.content.DialogInterface;

import com.garrorix.news.ui.ActivityNewsIntro;

public final class DismissIntroRetryClickListener implements DialogInterface.OnClickListener {
    public final ActivityNewsIntro intro;

    public DismissIntroRetryClickListener(ActivityNewsIntro activityNewsIntro) {
        this.intro = activityNewsIntro;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.intro.showExitDialog();
    }
}
