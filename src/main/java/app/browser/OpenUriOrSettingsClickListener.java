/*
 * Dialog button handler with two outcomes chosen by the flag given at construction. True records
 * the ALARM_MOVIE preference as true and then opens uri with its label through
 * activity.openMediaIntent; false opens ActivitySetting instead. The dialog is dismissed before
 * either action.
 */
package app.browser;

import android.content.DialogInterface;
import android.net.Uri;

import com.garrorix.news.ui.ActivitySetting;
import com.garrorix.news.webkit.ActivityNewsWeb;

import activity.support.PermissionHelper;

/********************************************************************
 * The listener used to open a URI after clicking, or the settings
 * screen if the flag is not set.
 */
public final class OpenUriOrSettingsClickListener implements DialogInterface.OnClickListener {

    public final boolean flag;
    public final String label;
    public final Uri uri;
    public final ActivityNewsWeb activity;

    public OpenUriOrSettingsClickListener(final ActivityNewsWeb activity,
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
            // Stored before the media opens, so the preference is set even if opening throws.
            PermissionHelper.setPrefBoolean(this.activity, "ALARM_MOVIE", true);
            this.activity.openMediaIntent(this.label, this.uri);
        } else {
            this.activity.openActivity(ActivitySetting.class);
        }
    }
}
