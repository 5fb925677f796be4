/*
 * Logs lifecycle entry points while holding the AnalyticsLifecycle.class monitor, which
 * AnalyticsTracker's send methods also lock, so their log lines stay ordered.
 */
package app.core;

import logging.Logger;

public final class AnalyticsLifecycle {

    public static synchronized void initialize() {
        synchronized (AnalyticsLifecycle.class) {
            Logger.debug(">> initialize()");
        }
    }

    public static synchronized void destroy() {
        synchronized (AnalyticsLifecycle.class) {
            Logger.debug(">> destroy()");
        }
    }
}
