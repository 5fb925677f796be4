/*
 * Forwards a dialog's dismiss to the IntroDismissListener given at construction, which is stored
 * as a plain OnDismissListener. A null listener makes dismiss a no-op.
 */
package app.news.ui;

import android.content.DialogInterface;

/**
 * Passes the dialog's dismiss on to the listener given at construction, when there is one.
 */
public final class DismissListenerWrapper implements DialogInterface.OnDismissListener {
    public final DialogInterface.OnDismissListener listener;

    public DismissListenerWrapper(IntroDismissListener introDismissListener) {
        this.listener = introDismissListener;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.listener != null) {
            this.listener.onDismiss(dialogInterface);
        }
    }
}
