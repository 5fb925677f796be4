/*
 * Callbacks for entering and leaving a page's fullscreen custom view; the given callback is what
 * reports the view as hidden.
 */
package callback;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Fullscreen (HTML5 video) custom view shown and hidden.
 */
public interface CustomViewEventListener
{
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();
}
