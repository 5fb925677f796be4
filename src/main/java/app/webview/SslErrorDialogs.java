package app.webview;

import android.content.Context;
import android.webkit.SslErrorHandler;

import androidx.appcompat.app.AlertController;

import com.garrorix.news.R;

public final class SslErrorDialogs
{
    public static void showSslErrorDialog(Context context, SslErrorHandler handler)
    {
        try
        {
            String title = context.getString(R.string.str_confirm_title);
            String message = context.getString(R.string.popup_message_ssl_error_invalid);
            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(context);
            AlertController.b_2 dialog = builder.a;
            dialog.e = title;
            dialog.g = message;
            builder.d(R.string.str_ok, new SslProceedClickListener(handler));
            builder.c(R.string.str_cancel, new SslCancelClickListener(handler));
            dialog.o = new SslCancelListener(handler);
            builder.e();
        }
        catch (Exception e)
        {
            SyncLock.barrier();
        }
    }
}
