/*
 * Reads the app's package name and version through the context and opens links in other apps.
 * openLink is the single place that starts an activity, and openMarket builds a store link for it.
 * Failures are logged and turned into "" or false rather than thrown.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import logging.Logger;

/**
 * The app's package name and version, and the store page of a package.
 */
public final class ActivityHelper
{
    private ActivityHelper()
    {
    }

    /** @return the package name of the app. */
    public static String getPackageName(Context context)
    {
        return context.getPackageName();
    }

    /** @return the app's version name, or "" when it can't be read. */
    public static String getVersionName(Context context)
    {
        try {
            // Flags 0 asks for the basic package info only; a null versionName is also mapped to
            // "".
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            return "";
        }
    }

    /** @return the app's version name, as the user agent carries it. */
    public static String getAppVersion(Context context)
    {
        return getVersionName(context);
    }

    /** @return the store link of the app itself. */
    public static String buildLink(Context context)
    {
        // Builds the link from the running package, giving the same form that openMarket builds
        // for any package.
        return "market://details?id=" + context.getPackageName();
    }

    /** Opens a link with the app that handles it; @return whether one was started. */
    public static boolean openLink(Context context, String link)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without the flag, Android throws instead of opening the link.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
            return false;
        }
    }

    /** Opens the store page of a package; @return whether the store was started. */
    public static boolean openMarket(Context context, String packageName)
    {
        return openLink(context, "market://details?id=" + packageName);
    }
}
