/*
 * Static helpers: getFileSize turns a path into a byte count, and the network checks all read the
 * active NetworkInfo through activeNetwork. A missing ConnectivityManager or no active network
 * therefore reads as not connected everywhere. isNetworkConnected only delegates to
 * isWifiConnected.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * File sizes and the state of the network.
 */
public final class FileSizeUtil
{
    private FileSizeUtil()
    {
    }

    /** @return the size of the file in bytes, 0 when there is none. */
    public static long getFileSize(String path)
    {
        // Null or empty paths give 0 without touching the file system.
        if (path == null || path.length() == 0) {
            return 0;
        }
        File file = new File(path);
        // A directory or missing path also gives 0, so 0 cannot tell an empty file from no file.
        return file.isFile() ? file.length() : 0;
    }

    private static NetworkInfo activeNetwork(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /** @return whether any network is connected. */
    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** @return whether the connected network is Wi-Fi (or WiMAX). */
    public static boolean isWifiConnected(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        // A connected mobile-data network returns false here.
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_WIMAX);
    }

    /** @return whether the device is on Wi-Fi, where media plays without a data notice. */
    public static boolean isNetworkConnected(Context context)
    {
        return isWifiConnected(context);
    }
}
