/*
 * Reads the screen width in pixels from the context's display metrics, for views that are sized to
 * it.
 */
package display;

import android.content.Context;

/**
 * Screen measures for sizing views.
 */
public final class DisplayUtil
{
    private DisplayUtil()
    {
    }

    /** @return the width of the screen in pixels. */
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
