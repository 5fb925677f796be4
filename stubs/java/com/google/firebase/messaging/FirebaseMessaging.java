package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for the Firebase messaging client's entry point (FCM can't be reached here): keeps the
 * auto-init switch of this install (on until the app turns it off).
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final SharedPreferences prefs;

    private FirebaseMessaging(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseInstanceId.prefs());
        }
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return prefs.getBoolean("auto_init", true);
    }

    /**
     * This only stores the flag; the real client also starts getting a token when auto-init is
     * turned on.
     */
    public void setAutoInitEnabled(boolean enabled) {
        prefs.edit().putBoolean("auto_init", enabled).apply();
    }
}
