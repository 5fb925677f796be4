package com.google.android.gms.measurement.internal;

/**
 * Stand-in for Play-services measurement's "app went to the background" job (an internal with no
 * public counterpart), under the name the code uses: the tracker it runs on.
 */
public class q6_2 {
    public final o6_2 b;

    public q6_2(o6_2 tracker) {
        this.b = tracker;
    }
}
