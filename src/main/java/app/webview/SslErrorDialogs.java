/*
 * Shows the SSL error prompt: OK proceeds with the load, while Cancel or dismissing the dialog
 * cancels it, each through a listener holding the same SslErrorHandler. Any failure while building
 * or showing the dialog, such as a null context, is swallowed, and then no choice is made for the
 * handler.
 */
package app.webview;

import android.content.Context;
import android.webkit.SslErrorHandler;

import androidx.appcompat.app.AlertDialog;

import com.garrorix.news.R;

public final class SslErrorDialogs
{
    public static void showSslErrorDialog(Context context, SslErrorHandler handler)
    {
        try
        {
            String title = context.getString(R.string.str_confirm_title);
            String message = context.getString(R.string.popup_message_ssl_error_invalid);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.str_ok, new SslProceedClickListener(handler));
            builder.setNegativeButton(R.string.str_cancel, new SslCancelClickListener(handler));
            builder.setOnCancelListener(new SslCancelListener(handler));
            builder.show();
        }
        catch (Exception e)
        {
            SyncLock.barrier();
        }
    }
}
