/*
 * Positive-button listener for the SSL error dialog that lets the WebView continue loading despite
 * the certificate error by calling proceed on the stored handler; a null handler and failures are
 * ignored.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslProceedClickListener implements DialogInterface.OnClickListener
{
    public final SslErrorHandler handler;

    public SslProceedClickListener(SslErrorHandler handler)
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
                curHandler.proceed();
            }
        }
        catch (Exception e)
        {
            SyncLock.barrier();
        }
    }
}
