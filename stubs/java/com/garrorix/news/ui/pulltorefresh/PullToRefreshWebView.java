/*
 * Stand-in for the vendored pull-to-refresh widget (see PullToRefreshBase): the refreshable view
 * is a WebView whose scroll changes are handed to an OnScrollChangedListener.
 */
package com.garrorix.news.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener scrollListener;

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnScrollChangedListenert(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        // No WebChromeClient is set, so refreshing never ends on page load; the library ends it
        // when progress reaches 100.
        return new WebView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(l, t, oldl, oldt);
                }
            }
        };
    }
}
