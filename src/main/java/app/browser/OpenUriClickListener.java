/*
 * Dialog button handler that closes the dialog every time and, only when flag is true, hands label
 * and uri to activity.openMediaIntent; with flag false the click only dismisses.
 */
package app.browser;

import android.content.DialogInterface;
import android.net.Uri;

import com.garrorix.news.webkit.ActivityNewsWeb;

/********************************************************************
 * The listener used to open a URI after clicking, if the flag is set.
 */
public final class OpenUriClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; decides whether the click opens anything.
     */
    public final boolean flag;
    public final String label;
    public final Uri uri;
    public final ActivityNewsWeb activity;

    public OpenUriClickListener(final ActivityNewsWeb activity,
                                final boolean flag, final Uri uri, final String label) {
        this.activity = activity;
        this.flag = flag;
        this.uri = uri;
        this.label = label;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        dialog.dismiss();
        if (this.flag) {
            this.activity.openMediaIntent(this.label, this.uri);
        }
    }
}
