/*
 * Abstract base for file-chooser hosts that keeps the pending WebView file callback and its
 * chooser parameters as public state.
 */
package app.webview;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import callback.FileChooserHost;

/**
 * 웹뷰 지원을 위한 Holder
 */
public abstract class FileChooserHolder implements FileChooserHost
{
    public ValueCallback<?> fileCallback;
    public WebChromeClient.FileChooserParams fileChooserParams;
}
