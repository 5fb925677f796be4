/*
 * Offers barrier(), which only acquires and releases a shared static monitor and is called from
 * catch blocks.
 */
package app.webview;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public final class SyncLock
{
    public static final Object lock = new Object();
    public static void barrier()
    {
        synchronized (lock)
        {
            return;
        }
    }
}
