/*
 * Negative-button listener for the SSL error dialog that cancels the pending WebView load through
 * its stored handler; a null handler is ignored and any exception from cancel is swallowed.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslCancelClickListener implements DialogInterface.OnClickListener
{
    public final SslErrorHandler handler;

    public SslCancelClickListener(SslErrorHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            SslErrorHandler curHandler = handler;
            if (curHandler != null)
            {
                curHandler.cancel();
            }
        }
        catch (Exception e)
        {
            SyncLock.barrier();
        }
    }
}
