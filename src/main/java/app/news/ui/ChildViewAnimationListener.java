/*
 * Animation callback that completes a window-creation request once the new page layout's slide-in
 * ends. Only onAnimationEnd acts: it adds the layout to host.childViews and puts its WebView into
 * the WebViewTransport carried by resultMsg. It then sends resultMsg so the requesting WebView
 * loads into the new one.
 */
package app.news.ui;

import android.os.Message;
import android.view.animation.Animation;
import android.webkit.WebView;

import app.browser.BrowserPageLayout;

/**
 * Ends the opening of a new window: once the page layout has slid in, it joins the host's child
 * list and its WebView is handed to the window request, which then loads into it.
 */
public final class ChildViewAnimationListener implements Animation.AnimationListener {
    public final MainActivity host;
    public final Message resultMsg;
    public final BrowserPageLayout pageLayout;

    public ChildViewAnimationListener(MainActivity mainActivity, Message resultMsg, BrowserPageLayout pageLayout) {
        this.host = mainActivity;
        this.resultMsg = resultMsg;
        this.pageLayout = pageLayout;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        host.childViews.add(pageLayout);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(pageLayout.webView);
        // The transport must already hold the WebView when the message is sent.
        resultMsg.sendToTarget();
        pageLayout.requestFocus();
    }
}
