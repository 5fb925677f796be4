/*
 * Callbacks for page load start and finish, installed on BaseWebView through setPageLoadListener.
 */
package callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page load start and finish.
 */
public interface PageListener
{
    void onStart(WebView view, String url, Bitmap favicon);

    void onFinished(WebView view, String url);
}
