package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the byte-array copier of the protocol buffers that Play-services measurement ships
 * inside itself (an internal with no public counterpart), under the name the code uses.
 */
public interface u2_2 {
    /** Returns length bytes of bytes from offset on, as an array of their own. */
    byte[] e(byte[] bytes, int offset, int length);
}
