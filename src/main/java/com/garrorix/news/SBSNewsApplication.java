/*
 * Application subclass holding process-wide state: the intro config in remoteConfig, which the
 * intro's retry clears, and analytics helpers. trackScreen forwards to AnalyticsTracker.
 * validateParams only checks and logs an event's three fields and sends nothing itself.
 */
package com.garrorix.news;

import android.app.Application;
import android.text.TextUtils;

import app.core.AnalyticsTracker;
import app.core.IntroTarget;
import logging.Logger;

/**
 * The application: keeps the intro config loaded at launch and tracks screens and events.
 */
public class SBSNewsApplication extends Application
{
    /** The intro config from the server, kept while the app runs; null when it must be loaded again. */
    public IntroTarget remoteConfig;

    /** Tracks a screen view. */
    public void trackScreen(String screenName)
    {
        AnalyticsTracker.sendScreenView(screenName);
    }

    /** Tracks an event; @return whether its category, action and label are all given. */
    public static boolean validateParams(String category, String action, String label)
    {
        // TextUtils.isEmpty treats null and the empty string alike, so either one in any field
        // returns false.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(action) || TextUtils.isEmpty(label)) {
            Logger.debug("-- event without category, action or label: [%s] [%s] [%s]", category, action, label);
            return false;
        }
        Logger.debug(">> event category: [%s] action: [%s] label: [%s]", category, action, label);
        return true;
    }
}
