/*
 * Broadcast receiver that remembers the last connectivity state, seeded at construction. It calls
 * onNetworkRetry on the main activity only when the state goes from disconnected to connected.
 */
package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrorix.news.ui.ActivityNewsMain;

import app.core.FileSizeUtil;

/**
 * Tells the main screen when the network comes back after it was lost (CONNECTIVITY_ACTION).
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {
    public final ActivityNewsMain activity;
    public boolean connected;

    public NetworkChangeReceiver(ActivityNewsMain activity) {
        this.activity = activity;
        this.connected = FileSizeUtil.isNetworkAvailable(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = FileSizeUtil.isNetworkAvailable(context);
        if (available && !this.connected) {
            this.activity.onNetworkRetry();
        }
        // Updated on every broadcast, so repeated connected broadcasts trigger only one retry.
        this.connected = available;
    }
}
