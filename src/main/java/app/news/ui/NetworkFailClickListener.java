/*
 * Offline notice button: a click only dismisses the dialog, leaving the page and its
 * BrowserActivity host unchanged.
 */
package app.news.ui;

import android.content.DialogInterface;

import app.browser.BrowserActivity;

/**
 * OK of the "network unavailable" notice shown when a link is followed offline: closes the notice,
 * the page stays as it is.
 */
public final class NetworkFailClickListener implements DialogInterface.OnClickListener {
    public final BrowserActivity host;

    public NetworkFailClickListener(BrowserActivity browserActivity) {
        this.host = browserActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
