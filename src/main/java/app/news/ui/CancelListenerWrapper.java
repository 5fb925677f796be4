/*
 * Forwards a dialog's cancel to the CancelNotificationsListener given at construction, which is
 * stored as a plain OnCancelListener. A null listener makes cancel a no-op.
 */
package app.news.ui;

import android.content.DialogInterface;

/**
 * Passes the dialog's cancel on to the listener given at construction, when there is one.
 */
public final class CancelListenerWrapper implements DialogInterface.OnCancelListener {
    public final DialogInterface.OnCancelListener listener;

    public CancelListenerWrapper(CancelNotificationsListener cancelNotificationsListener) {
        this.listener = cancelNotificationsListener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.listener != null) {
            this.listener.onCancel(dialogInterface);
        }
    }
}
