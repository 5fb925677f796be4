/*
 * Lays out one new-window WebView with a title line, a progress bar and a close button, inflated
 * from view_browser. BrowserActivity creates it in addChild and sets titleView and progressBar
 * from page events. When it removes the view it destroys webView and sets the field to null. The
 * close button sends the click back to the host.
 */
package app.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrorix.news.R;

import logging.Logger;

@Deprecated
public final class BrowserPageView extends RelativeLayout implements View.OnClickListener {
    public TextView titleView = null;
    public WebView webView = null;
    public LinearLayout closeButton = null;
    public ProgressBar progressBar = null;
    public RelativeLayout contentsLayout = null;
    public final BrowserActivity host;

    public BrowserPageView(BrowserActivity ctx, final WebView view) {
        super(ctx);
        this.host = ctx;
        this.webView = view;
        onCreateLayout(ctx);
    }

    /**
     * Returns null once the host has destroyed webView and set it to null.
     */
    public String getUrl() {
        String s = null;
        if (webView != null) {
            s = webView.getUrl();
        }
        return s;
    }

    private void onCreateLayout(final BrowserActivity activity) {
        Logger.debug(">> onCreateLayout()");

        LayoutInflater localLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        localLayoutInflater.inflate(R.layout.view_browser, this, true);
        this.titleView = (TextView) findViewById(R.id.BROWSER_PAGE_TV_TITLE);
        this.closeButton = (LinearLayout) findViewById(R.id.BROWSER_PAGE_LL_CLOSE);
        this.progressBar = (ProgressBar) findViewById(R.id.BROWSER_PAGE_PB_PROGRESS);
        this.contentsLayout = (RelativeLayout) findViewById(R.id.BROWSER_PAGE_RL_CONTENTS);

        closeButton.setOnClickListener(this);
        // The WebView must not have a parent yet, or addView throws.
        contentsLayout.addView(webView);
        contentsLayout.requestLayout();
    }

    @Override
    public final void onClick(View v) {
        // Routes the close button to host.closeBrowserView, which closes the top window.
        if (v.getId() == R.id.BROWSER_PAGE_LL_CLOSE) {
            host.closeBrowserView(this.webView);
        }
    }
}
