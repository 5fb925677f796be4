/*
 * Asks for one runtime permission again, the one at tokens[1], with request code 1000 on the intro
 * activity.
 */
package app.news.ui;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.garrorix.news.ui.ActivityNewsIntro;

/**
 * OK of the "permission needed" dialog: asks again for the permission named in tokens[1]. The
 * result comes back to the intro under request code 1000.
 */
public final class ListHost implements DialogInterface.OnClickListener {
    public final ActivityNewsIntro intro;
    public final String[] tokens;

    public ListHost(ActivityNewsIntro activityNewsIntro, String[] tokens) {
        this.intro = activityNewsIntro;
        this.tokens = tokens;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // tokens must hold at least two entries or this throws ArrayIndexOutOfBoundsException;
        // tokens[0] is not read.
        ActivityCompat.requestPermissions(this.intro, new String[]{this.tokens[1]}, 1000);
    }
}
