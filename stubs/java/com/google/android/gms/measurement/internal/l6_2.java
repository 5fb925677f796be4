package com.google.android.gms.measurement.internal;

/**
 * Stand-in for Play-services measurement's service connection (an internal with no public
 * counterpart), under the name the code uses: the client it reports a disconnect to.
 */
public class l6_2 {
    public final d6_2 c;

    public l6_2(d6_2 client) {
        this.c = client;
    }
}
