/*
 * Passes a click straight on to the wrapped EnableNotificationsClickListener without dismissing
 * the dialog. With a null wrapped listener the click does nothing at all.
 */
package app.news.ui;

import android.content.DialogInterface;

public final class SafeForwardClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;

    public SafeForwardClickListener(EnableNotificationsClickListener enableNotificationsClickListener) {
        this.listener = enableNotificationsClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.listener != null) {
            this.listener.onClick(dialogInterface, i);
        }
    }
}
