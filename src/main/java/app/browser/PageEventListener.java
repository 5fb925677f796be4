package app.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page lifecycle callbacks, each given the WebView that raised it.
 */
@Deprecated
public interface PageEventListener {
    void onReceivedError2(WebView view, int errorCode, String description, String failingUrl);
    void onPageFinished2(WebView view, String url);
    void shouldOverrideUrlLoading2(WebView view, String url);
    void onPageStarted2(WebView view, String url, Bitmap favicon);
}
