/*
 * Cancel listener for the SSL error dialog, run when the dialog is cancelled, for example with the
 * back button, that cancels the stored WebView load as the negative button does.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslCancelListener implements DialogInterface.OnCancelListener
{
    public final SslErrorHandler handler;

    public SslCancelListener(SslErrorHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog)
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
