/*
 * A dialog button handler that passes the fixed code 4002 to the host's handleCode and then
 * dismisses. The code goes out before dismissal, the reverse of the Dismiss*CodeClickListener
 * classes.
 */
package app.news.ui;

import android.content.DialogInterface;

public final class CodeClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity host;
    public final int code = 4002;

    public CodeClickListener(BaseActivity baseActivity) {
        this.host = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.host.handleCode(this.code);
        dialogInterface.dismiss();
    }
}
