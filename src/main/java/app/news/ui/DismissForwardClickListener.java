/*
 * Dismisses the dialog, then passes the click and button index on to the wrapped
 * ChainedClickListener. The null check lets a null wrapped listener act as a plain dismiss button.
 */
package app.news.ui;

import android.content.DialogInterface;

public final class DismissForwardClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;

    public DismissForwardClickListener(ChainedClickListener chainedClickListener) {
        this.listener = chainedClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (this.listener != null) {
            this.listener.onClick(dialogInterface, i);
        }
    }
}
