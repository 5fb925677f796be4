/*
 * Callbacks for WebView page start, finish, load error and URL override; the override hook returns
 * nothing, so it cannot decide whether loading proceeds.
 */
package app.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

@Deprecated
public interface PageEventListener {
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    void onPageFinished(WebView view, String url);
    void shouldOverrideUrlLoading(WebView view, String url);
    void onPageStarted(WebView view, String url, Bitmap favicon);
}
