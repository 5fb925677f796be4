package com.google.android.gms.measurement.internal;

import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Play-services measurement's session tracker (an internal with no public
 * counterpart), under the name the code uses: its log and the event logger it hands on.
 */
public class o6_2 {
    private final Host host = new Host();
    private final k5_2 events = new k5_2();

    /** Fails unless called off the main thread, where measurement work runs. */
    public void d() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public Host a() {
        return host;
    }

    public k5_2 o() {
        return events;
    }

    /** What the tracker runs in: its verbose log. */
    public static final class Host {
        public final VerboseLog m = new VerboseLog();
    }

    public static final class VerboseLog {
        public void d(String message) {
            Log.v("FA", message);
        }
    }
}
