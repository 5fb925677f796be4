/*
 * Compares dotted "major.minor.patch" versions part by part and reports the first position at
 * which the server is ahead. parse turns text into three ints, filling missing parts with 0, and
 * the app's version comes from ActivityHelper.
 */
package util;

import android.content.Context;

/**
 * Compares the app's version with the newest one the server names ("major.minor.patch").
 */
public final class VersionChecker
{
    private VersionChecker()
    {
    }

    /**
     * @return 1 when the server's major version is newer, 2 when its minor version is, 3 when only
     * its patch version is (the first two force an update, the last offers one), 0 when the app
     * is up to date, -1 when the server's version can't be read.
     */
    public static int checkUpdateType(Context context, String serverVersion)
    {
        int[] server = parse(serverVersion);
        if (server == null) {
            return -1;
        }
        int[] app = parse(ActivityHelper.getVersionName(context));
        if (app == null) {
            // An unreadable app version counts as 0.0.0, so any server version above that asks for
            // an update.
            app = new int[3];
        }
        for (int i = 0; i < 3; i++) {
            if (server[i] != app[i]) {
                // The first differing part decides: server "2.0.0" against app "1.9.9" returns 1,
                // while server "1.2.3" against app "1.3.0" returns 0 because the app is ahead.
                return server[i] > app[i] ? i + 1 : 0;
            }
        }
        return 0;
    }

    private static int[] parse(String version)
    {
        if (version == null) {
            return null;
        }
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[3];
        try {
            for (int i = 0; i < parts.length && i < 3; i++) {
                numbers[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }
}
