/*
 * Dismisses the dialog first and then sends the fixed code 4015 to the main activity through
 * BaseActivity.handleCode, with the dialog already closing.
 */
package app.news.ui;

import android.content.DialogInterface;

public final class DismissRetryCodeClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity host;
    public final int code = 4015;

    public DismissRetryCodeClickListener(MainActivity mainActivity) {
        this.host = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.host.handleCode(this.code);
    }
}
