/*
 * Deprecated holder with a static instance slot; its constructor builds and discards a list.
 */
package app.webview;

import java.util.ArrayList;

/**
 * singleton instance holder
 */

@Deprecated
public final class SingletonHolder
{
    public SingletonHolder()
    {
        new ArrayList();
    }

    public static SingletonHolder instance;
}
