/*
 * Extends the file chooser holder with a public reference to the hosting Activity.
 */
package app.browser;

import android.app.Activity;

import app.webview.FileChooserHolder;

public final class ActivityHolder extends FileChooserHolder {
    public Activity activity;
}
