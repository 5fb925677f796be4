package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Play-services measurement's automatic event logger (an internal with no public
 * counterpart), under the name the code uses: it logs each event it is given.
 */
public class k5_2 {
    /** What the logger runs in: its clock. */
    public static final class Host {
        public final Clock n = new Clock();
    }

    /** The clock events are stamped by. */
    public static final class Clock {
    }

    public final Host a = new Host();

    /** Fails when the logger has no clock to stamp events with. */
    public void n() {
        if (a.n == null) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /** Fails unless called off the main thread, where measurement work runs. */
    public void d() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    /** Logs an automatic event with its time and parameters. */
    public void u(long time, Bundle params, String name) {
        Log.v("FA", "Logging event: " + name + " at " + time + ", params: " + params);
    }
}
