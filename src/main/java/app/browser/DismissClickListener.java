/*
 * Wrapper that lets any click handler also close its dialog: the dismiss comes first, and with a
 * null listener only the dismiss happens.
 */
package app.browser;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, then forwards the click to the wrapped listener.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;

    public DismissClickListener(final DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        if (listener != null) {
            this.listener.onClick(dialog, which);
        }
    }
}
