package com.google.android.gms.measurement.internal;

import android.os.IInterface;

/**
 * Stand-in for Play-services measurement's service client (an internal with no public counterpart),
 * under the name the code uses: it holds the bound measurement service and connects again.
 */
public class d6_2 {
    /** The bound measurement service; null once it is disconnected. */
    public IInterface d;
    /** How many connections were started. */
    public int connections;

    /** Starts a connection when no service is bound. */
    public void C() {
        if (d == null) {
            connections++;
        }
    }
}
