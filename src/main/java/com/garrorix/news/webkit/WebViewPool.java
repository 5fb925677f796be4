/*
 * Lazily created process-wide singleton holding a list of BaseWebViews and a map from a WebView's
 * hashCode to its PendingWindow. getInstance is synchronized, but the list and map are not, so
 * only the instance's creation is guarded.
 */
package com.garrorix.news.webkit;

import java.util.HashMap;
import java.util.LinkedList;

import app.webview.BaseWebView;

/**
 * Hands a WebView made for window.open() to the web screen started for it, and lets that window's
 * window.close() reach the screen (pendingWindows, keyed by the WebView's hashCode()).
 */
public final class WebViewPool {
    private static WebViewPool instance;

    public final LinkedList<BaseWebView> pool = new LinkedList<>();
    public final HashMap<Integer, PendingWindow> pendingWindows = new HashMap<>();

    public static synchronized WebViewPool getInstance() {
        if (instance == null) {
            instance = new WebViewPool();
        }
        return instance;
    }

    /** A screen showing a pooled window; onWindowClosed() is called when the page closes the window. */
    public interface PendingWindow {
        void onWindowClosed();
    }
}
