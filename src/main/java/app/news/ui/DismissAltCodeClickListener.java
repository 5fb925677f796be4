/*
 * Dismisses the dialog first and then sends the fixed code 4016 to the main activity through
 * BaseActivity.handleCode. The handler therefore runs while the dialog is already closing.
 */
package app.news.ui;

import android.content.DialogInterface;

public final class DismissAltCodeClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity host;
    public final int code = 4016;

    public DismissAltCodeClickListener(MainActivity mainActivity) {
        this.host = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.host.handleCode(this.code);
    }
}
