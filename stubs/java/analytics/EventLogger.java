package analytics;

import android.os.Bundle;

/**
 * Stand-in for the crash reporter's internal analytics event logger (no public counterpart is
 * served), under the name the code uses.
 */
public interface EventLogger {
    /** Logs an event whose parameters are in the bundle. */
    void logEvent(Bundle bundle);
}
