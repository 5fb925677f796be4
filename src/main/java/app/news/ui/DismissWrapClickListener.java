/*
 * Dismisses the dialog, then passes the click and button index on to the wrapped
 * OptionalClickListener. The null check lets a null wrapped listener act as a plain dismiss
 * button.
 */
package app.news.ui;

import android.content.DialogInterface;

public final class DismissWrapClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;

    public DismissWrapClickListener(OptionalClickListener optionalClickListener) {
        this.listener = optionalClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (this.listener != null) {
            this.listener.onClick(dialogInterface, i);
        }
    }
}
