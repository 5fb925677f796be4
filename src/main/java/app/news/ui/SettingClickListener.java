/*
 * Dismisses the dialog first, then posts 4014 through handleCode, so the host's onHandleMessage
 * opens the app settings on a later main-thread turn.
 */
package app.news.ui;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, then hands code 4014 to the host (MODE_APPLICATION_SETTING):
 * the app's settings page, to grant the missing permissions.
 */
public final class SettingClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity host;
    public final int code = 4014;

    public SettingClickListener(MainActivity mainActivity) {
        this.host = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.host.handleCode(this.code);
    }
}
