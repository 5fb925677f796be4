/*
 * Dismisses the dialog, then passes the same click and button index on to the wrapped
 * ClickListenerWrapper. The null check lets a null wrapped listener act as a plain dismiss button.
 */
package app.news.ui;

import android.content.DialogInterface;

public final class DismissChainClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;

    public DismissChainClickListener(ClickListenerWrapper clickListenerWrapper) {
        this.listener = clickListenerWrapper;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (this.listener != null) {
            this.listener.onClick(dialogInterface, i);
        }
    }
}
