/*
 * Dialog button listener that only dismisses the dialog, whichever button is pressed.
 */
package com.garrorix.news.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
