/*
 * Intercepts WebView URLs whose last path segment ends in a known media extension, and hands them
 * to a per-extension callback or to an external viewer chosen by MIME type. The extension is
 * looked up in mimeTypes. disabledTypes can veto an extension, and handlers can replace the
 * default ACTION_VIEW launch. Both maps are raw and keyed by lower-case extension, holding Boolean
 * and UrlHandlerCallback values respectively.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import callback.UrlHandlerCallback;
import callback.UrlInterceptor;

import java.util.HashMap;

public final class MediaUrlHandler implements UrlInterceptor
{
    public final MimeTypeMap mimeTypes;
    public final HashMap handlers;
    public final HashMap disabledTypes;
    public final Context context;

    public MediaUrlHandler(Context context)
    {
        this.mimeTypes = new MimeTypeMap();
        this.handlers = new HashMap();
        this.disabledTypes = new HashMap();
        this.context = context;
        // From KitKat on, mp3 is marked disabled, so such URLs are left to the WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            disabledTypes.remove("mp3");
            disabledTypes.put("mp3", true);
        }
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri)
    {
        boolean res = false;
        try
        {
            String lastPathSegment = uri.getLastPathSegment();
            // Takes the text after the last dot and lower-cases it, so Clip.MP4 gives mp4; a
            // segment without a dot yields the whole segment, which then matches no MIME type
            // unless it equals an extension key.
            String extension = lastPathSegment == null ? "" : uri.getLastPathSegment()
                    .substring(lastPathSegment.lastIndexOf('.') + 1, lastPathSegment.length()).toLowerCase();
            String mime = mimeTypes.get(extension);
            if (mime != null)
            {
                Boolean disabled = (Boolean) disabledTypes.get(extension);
                if (disabled != null && disabled)
                {
                    res = false;
                }
                else
                {
                    UrlHandlerCallback handleMethod = (UrlHandlerCallback) handlers.get(extension);
                    if (handleMethod != null)
                    {
                        res = handleMethod.handle();
                    }
                    else
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(uri, mime);
                        context.startActivity(i);
                        res = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including no activity for the MIME type, reports the URL as not
            // handled.
            SyncLock.barrier();
            res = false;
        }
        return res;
    }
}
