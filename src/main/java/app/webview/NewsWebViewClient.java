/*
 * Page-level WebView callbacks. They keep the shared NewsChromeClient progress state and an
 * optional ProgressBar in step with page start and finish, forward those events to the owning
 * activity, and ask the user about SSL errors. Both shouldOverrideUrlLoading overloads reduce to
 * one Uri-based chain, tried in order: primaryUrlHandler, the intent handler for non-http(s) URLs,
 * the media handler for known media extensions, then secondaryUrlHandler. The first one that
 * reports the URL handled stops the load.
 */
package app.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrorix.news.webkit.ActivityNewsWeb.PageEventHandler;

import callback.PageListener;
import callback.UrlInterceptor;

public final class NewsWebViewClient extends WebViewClient
{
    /**
     * When set, it must be a PageEventHandler; its owner receives page start and finish.
     */
    public PageListener pageListener;
    // url-handler list
    public UrlInterceptor primaryUrlHandler;
    public UrlInterceptor secondaryUrlHandler;
    public final IntentUrlHandler intentHandler;
    public final MediaUrlHandler mediaHandler;
    // progress processing
    public ProgressBar progressBar;
    public final NewsChromeClient chromeClient;

    public NewsWebViewClient(Context context, NewsChromeClient chromeClient)
    {
        intentHandler = new IntentUrlHandler(context);
        mediaHandler = new MediaUrlHandler(context);
        this.chromeClient = chromeClient;
    }

    /**
     * True for any URL whose text is neither http nor https, such as intent:, market: or
     * about:blank; intentHandler is final and set in the constructor, so that part of the test is
     * always true.
     */
    public boolean isNonHttpUrl(Uri url)
    {
        boolean http = URLUtil.isHttpUrl(url.toString());
        boolean https = URLUtil.isHttpsUrl(url.toString());
        boolean playStoreUrl = false;
        // the Play Store check does not change the result
        try
        {
            String host = url.getHost();
            String path = url.getPath();
            String id = url.getQueryParameter("id");
            if (host.equals("play.google.com"))
            {
                if (path.equals("/store/apps/details"))
                {
                    if (!TextUtils.isEmpty(id))
                    {
                        playStoreUrl = true;
                    }
                }
                else
                    playStoreUrl = false;
            }
            else
                playStoreUrl = false;
        }
        catch (Exception e)
        {
        }
        return (!http && !https && intentHandler != null);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Clears the loading flag before the owner is told, so progress callbacks arriving after
        // the finish are not forwarded.
        chromeClient.loading = false;
        chromeClient.progress = 0;
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
        if (pageListener != null)
        {
            ((PageEventHandler) pageListener).owner.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Progress restarts at 0 so the first progress callback of the new page passes the
        // increase check.
        chromeClient.loading = true;
        chromeClient.progress = 0;
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
        if (pageListener != null)
        {
            ((PageEventHandler) pageListener).owner.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // ask the user whether to proceed
        Context context = (view == null) ? null : view.getContext();
        // A null view gives a null context, which fails inside showSslErrorDialog and is absorbed
        // by its catch without showing a dialog.
        SslErrorDialogs.showSslErrorDialog(context, handler);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        Uri uri = request.getUrl();
        // A handled URL returns true so the WebView does not load it; otherwise the platform
        // default decides.
        if (shouldOverrideUrlLoading(view, uri))
            return true;
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // The string overload serves platforms before Nougat and runs the same chain after
        // parsing.
        Uri uri = Uri.parse(url);
        if (shouldOverrideUrlLoading(view, uri))
            return true;
        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean shouldOverrideUrlLoading(WebView view, Uri uri)
    {
        // Order matters: the primary handler sees every URL first. The media test takes the text
        // after the last dot and lower-cases it, as MediaUrlHandler does, so only mp4, mp3 and
        // m3u8 paths reach that handler; a path ending in video.MP4 skips the intent handler and
        // goes to the media handler. An intent: URL the intent handler fails on falls through to
        // the later handlers.
        if (primaryUrlHandler != null && primaryUrlHandler.handleUrl(view, uri))
            return true;
        else
        if (isNonHttpUrl(uri) && intentHandler.handleUrl(view, uri))
            return true;
        else
        if (mediaHandler != null && mediaHandler.mimeTypes.containsKey(uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().substring(uri.getLastPathSegment().lastIndexOf('.') + 1, uri.getLastPathSegment().length()).toLowerCase())
                && mediaHandler.handleUrl(view, uri))
            return true;
        else
        if (secondaryUrlHandler != null && secondaryUrlHandler.handleUrl(view, uri))
            return true;
        else
            return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
    }
}
