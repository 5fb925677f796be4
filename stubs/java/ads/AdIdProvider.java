package ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Play-services advertising id (not available here): a random UUID made on first
 * use and kept in the app's preferences, so each install has one stable id of the usual format.
 */
public final class AdIdProvider {
    public final String id;

    public AdIdProvider(String id) {
        this.id = id;
    }

    /**
     * No thread check here; the Play-services call throws IllegalStateException on the main
     * thread.
     */
    public static synchronized AdIdProvider getInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AdIdPref", Context.MODE_PRIVATE);
        String id = prefs.getString("AD_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("AD_ID", id).commit();
        }
        return new AdIdProvider(id);
    }
}
