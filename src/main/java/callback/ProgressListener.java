/*
 * Progress callback that BaseWebView installs on its chrome client through setProgressListener.
 */
package callback;

import android.webkit.WebView;

/**
 * Page load progress, 0 to 100.
 */
public interface ProgressListener
{
    void onProgressChanged(WebView view, int progress);
}
