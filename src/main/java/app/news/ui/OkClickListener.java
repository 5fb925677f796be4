/*
 * Dismisses the dialog before posting 4013 through the host's handleCode, so the host's
 * onHandleMessage continues start-up on a later main-thread turn.
 */
package app.news.ui;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, then hands code 4013 to the host (MODE_INITIALIZE):
 * the start goes on after the battery-optimisation notice.
 */
public final class OkClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity host;
    public final int code = 4013;

    public OkClickListener(MainActivity mainActivity) {
        this.host = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.host.handleCode(this.code);
    }
}
