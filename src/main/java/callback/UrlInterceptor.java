/*
 * Gets the WebView and the parsed Uri; returning false lets the load go ahead as usual.
 */
package callback;

import android.net.Uri;
import android.webkit.WebView;

/**
 * Gets the first look at a URL the WebView is about to load; true means it was handled.
 */
public interface UrlInterceptor
{
    boolean handleUrl(WebView view, Uri uri);
}
