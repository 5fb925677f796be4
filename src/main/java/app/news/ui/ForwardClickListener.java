/*
 * Passes a click straight on to the wrapped DisableNotificationsClickListener without dismissing
 * the dialog. With a null wrapped listener the click does nothing at all.
 */
package app.news.ui;

import android.content.DialogInterface;

public final class ForwardClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;

    public ForwardClickListener(DisableNotificationsClickListener disableNotificationsClickListener) {
        this.listener = disableNotificationsClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.listener != null) {
            this.listener.onClick(dialogInterface, i);
        }
    }
}
