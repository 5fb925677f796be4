/*
 * A broadcast receiver that finishes the activity held in a static field when the screen is turned
 * off.
 */
package push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the push message screen when the screen is turned off.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    /** The push message screen, while it is shown. */
    public static Activity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and nothing happens while no activity is held.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && activity != null) {
            activity.finish();
        }
    }
}
