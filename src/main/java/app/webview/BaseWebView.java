/*
 * WebView that creates and installs its own chrome and view clients in the constructor. It also
 * enables JavaScript, DOM storage and wide-viewport layout. The setters write listeners straight
 * into fields of those clients, so a listener set after construction still takes effect on the
 * next event.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import callback.CustomViewEventListener;
import callback.FileChooserHost;
import callback.PageListener;
import callback.ProgressListener;

/**
 * WebView with the app's chrome and view clients installed; the listeners set here are handed on
 * to those clients.
 */
public class BaseWebView extends WebView
{
    public final NewsChromeClient chromeClient;
    public final NewsWebViewClient webViewClient;

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context)
    {
        super(context);
        chromeClient = new NewsChromeClient(context);
        // Created after the chrome client because it takes that client as an argument, so both
        // clients work on the same instance.
        webViewClient = new NewsWebViewClient(context, chromeClient);
        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    public void setPageLoadListener(PageListener listener)
    {
        webViewClient.pageListener = listener;
    }

    public void setProgressListener(ProgressListener listener)
    {
        chromeClient.progressListener = listener;
    }

    public void setShowCustomViewListener(CustomViewEventListener listener)
    {
        chromeClient.customViewListener = listener;
    }

    public void setOpenFileChooser(FileChooserHost chooser)
    {
        chromeClient.fileChooserHost = chooser;
    }
}
