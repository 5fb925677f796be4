/*
 * Configures the browser WebView and handles its chrome events: page progress, new and closed
 * windows, fullscreen video, console output and storage quota. configureWebView must run after
 * browserPage is assigned, because it reads the cache directory, the app version and the download
 * listener from it. Window requests are handed to browserPage. Progress goes into the progress
 * bars and pull-to-refresh views of the MainActivity held in pageController. Fullscreen video
 * swaps mainWebView for a view placed in customViewHolder, and onShowCustomView must come before
 * onHideCustomView and onCompletion, which use the container and callback it stores.
 */
package app.browser;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.core.RatingPrefs;
import logging.Logger;
import app.news.ui.MainActivity;
import app.news.ui.PageController;
import util.ActivityHelper;
import com.garrorix.news.ui.pulltorefresh.PullToRefreshBase;

/**
 * WebChromeClient implementation of the in-app browser Activity (BrowserActivity).
 */
@Deprecated
public final class BrowserChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    //
    // References to Activity
    //

    public BrowserActivity browserPage; // Browser Activity (Context)

    //
    // View for Media playback
    //
    public WebView mainWebView = null;

    /**
     * Holds the fullscreen view received in onShowCustomView and is null until then;
     * onHideCustomView and onCompletion dereference it, so they need a show to come first.
     */
    public FrameLayout customViewContainer;
    /**
     * Parent that receives the fullscreen view; it must be assigned before the first
     * onShowCustomView adds to it, and onHideCustomView empties and hides it again.
     */
    public LinearLayout customViewHolder;
    /**
     * Callback the WebView supplied for the current fullscreen session; onHideCustomView invokes
     * it so the WebView leaves its fullscreen state.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Layout that is made visible again when fullscreen ends and set back as the content view when
     * playback completes or fails, so it must be assigned before those events arrive.
     */
    public RelativeLayout originalContentView;

    /**
     * When set, it must be a MainActivity, because onProgressChanged casts it; when null, progress
     * only reaches the superclass.
     */
    public PageController pageController; // receives page progress

    /**
     * constructor
     * @param wv
     */
    public BrowserChromeClient(WebView wv) {
        super();
        // Only the WebView is stored here; browserPage and the view fields are public and are
        // assigned by the caller after construction.
        mainWebView = wv;
        customViewContainer = null;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /**
     * WebView 설정 초기화
     *
     * @param wv WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView(WebView wv) {
        // Must be called after browserPage is set: the database path, the download listener and
        // the user agent all read from it.
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);

        // Pages that declare no charset are decoded as EUC-KR.
        webSettings.setDefaultTextEncodingName("EUC-KR");

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setNeedInitialFocus(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Web SQL databases are kept under the activity's cache directory, in a subfolder named
        // database.
        webSettings.setDatabasePath(this.browserPage.getCacheDir().getAbsolutePath() + "/database");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        new ContextWrapper(this.browserPage);

        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        // setLayoutAlgorithm
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wv.setVerticalScrollbarOverlay(true);
        wv.setHorizontalScrollbarOverlay(true);

        // Together with the next line, this lets pages open new windows, which WebView then routes
        // to onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Listening For Downloads : register for a DownloadListener
        if (this.browserPage instanceof DownloadListener) {
            Logger.debug(">> DownloadListener setting in browser view");
            wv.setDownloadListener((DownloadListener) this.browserPage);
        }

        // The app tag is appended to the current agent, giving the default string followed by "
        // mobile-reader/" and the version from ActivityHelper. Because it builds on the current
        // string, a second call on the same WebView appends the tag twice.
        final String KEY_USER_AGENT = " mobile-reader/";
        String now_useragent = webSettings.getUserAgentString();
        now_useragent = now_useragent + KEY_USER_AGENT + ActivityHelper.getAppVersion(this.browserPage);
        webSettings.setUserAgentString(now_useragent);

        Logger.debug(">> user_agent=[%s]", webSettings.getUserAgentString());
    }

    //
    // WebChromeClient callback methods
    //

    /**
     * Listener for multiple windows will be sent to the client to handle.
     * The client should insert the target view into the view hierarchy at this point.
     */
    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning true tells WebView that a new window is being created; createNewBrowserView
        // receives resultMsg and must supply the new WebView through it.
        Logger.debug(">> onCreateWindow()");
        Logger.info("# paramMessage=" + resultMsg);
        Logger.debug(">> mBrowserPage=[%s]", this.browserPage);

        this.browserPage.createNewBrowserView(this, view, isDialog, isUserGesture, resultMsg);

        return true;
    }

    @Override
    public final void onCloseWindow(WebView view) {
        // Closing is delegated to the activity, which removes the matching browser view.
        this.browserPage.closeBrowserView(view);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // Console messages are written to logcat under the InappWebView tag before the default
        // handling runs.
        Log.d("InappWebView", "Log :" + " " + message + "line :" + lineNumber + "SourceID : " + sourceID);
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Geolocation prompts get the default WebChromeClient handling; no permission is granted
        // here.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /** {@inheritDoc} */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Progress is applied only when a controller exists, and pop-up browser views take
        // priority over the main page. For example, with one pop-up refreshing and newProgress
        // 100, the pop-up's refresh completes, its bar is hidden and set to 100, and the main bar
        // is hidden.
        if (this.pageController != null ) {
            MainActivity mainActivity = (MainActivity)this.pageController;
            boolean isRefreshing = false;
            Logger.debug(">> onProgressChanged()");
            Logger.debug("++ newProgress: [%d]", newProgress);
            int browserViewCount = mainActivity.getBrowserViewCount();
            // A positive count means a pop-up browser view is on top, so the progress belongs to
            // it rather than to the main page.
            if (browserViewCount > 0) {
                // progress of the current pop-up browser view
                BrowserPageLayout browserView = mainActivity.getTopBrowserView();
                if (browserView != null) {
                    PullToRefreshBase refreshView = browserView.pullToRefresh;
                    if (refreshView != null && refreshView.isRefreshing()) {
                        if (newProgress >= 100) {
                            refreshView.onRefreshComplete();
                        }
                        // While a pull-to-refresh is running, the pop-up's own bar is hidden so
                        // only the refresh indicator shows.
                        if (browserView.progressBar.getVisibility() == View.VISIBLE) {
                            browserView.progressBar.setVisibility(View.GONE);
                        }
                    }
                    ProgressBar progressBar = browserView.progressBar;
                    if (progressBar != null) {
                        progressBar.setProgress(newProgress);
                    }
                }
            } else {
                // With no pop-ups, only the main pull-to-refresh is finished here, once loading
                // reaches 100.
                PullToRefreshBase refreshView = mainActivity.pullToRefresh;
                if (refreshView != null) {
                    isRefreshing = refreshView.isRefreshing();
                    if (isRefreshing && 100 <= newProgress) {
                        mainActivity.pullToRefresh.onRefreshComplete();
                    }
                }
            }

            // progress bar of the main page
            if (mainActivity.progressBar != null) {
                int visibility = mainActivity.progressBar.getVisibility();
                // The branches are checked in order. If pop-ups are present, the main bar is
                // hidden. If a refresh has completed, the bar is hidden. Otherwise it is hidden
                // during a refresh and still receives the value. For example, with no pop-ups, no
                // refresh and newProgress 40, the result is setProgress(40) with visibility
                // unchanged.
                if (browserViewCount > 0) {
                    if (visibility == View.VISIBLE) {
                        mainActivity.progressBar.setVisibility(View.GONE);
                    }
                } else if (isRefreshing && 100 <= newProgress && visibility == View.VISIBLE) {
                    mainActivity.progressBar.setVisibility(View.GONE);
                } else {
                    if (isRefreshing && visibility == View.VISIBLE) {
                        mainActivity.progressBar.setVisibility(View.GONE);
                    }
                    mainActivity.progressBar.setProgress(newProgress);
                }
            }
        }

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Full screen full orientation for landscape playback.
        Logger.info("onShowCustomView");
        try {
            // Keeps the screen on during fullscreen playback; a failure is only logged, so the
            // fullscreen switch still goes ahead.
            RatingPrefs.setKeepScreenOn(this.browserPage.getWindow(), true);
        } catch (Exception e) {
            Logger.error(e);
        }

        // Releases the orientation so the video can rotate to landscape; onHideCustomView locks
        // portrait again.
        this.browserPage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mainWebView.setVisibility(View.GONE);
        // The cast requires WebView to supply a FrameLayout; the view and callback are kept for
        // onHideCustomView.
        customViewContainer = (FrameLayout) view;
        customViewCallback = callback;
        customViewHolder.addView(customViewContainer);
        customViewHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onHideCustomView() {
        Logger.info("onHideCustomView");
        try {
            RatingPrefs.setKeepScreenOn(this.browserPage.getWindow(), false);
        } catch (Exception e) {
            Logger.error(e);
        }

        // Restores portrait and the WebView, empties the holder, and only then tells WebView
        // through the stored callback that the custom view is gone.
        this.browserPage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainWebView.setVisibility(View.VISIBLE);
        customViewHolder.removeAllViews();
        customViewHolder.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.GONE);
        customViewCallback.onCustomViewHidden();
        originalContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        Logger.info("onCompletion");
        // When playback ends, the player is stopped and the same teardown as for a hidden custom
        // view runs, then the content view is reset to originalContentView.
        mp.stop();
        customViewContainer.setVisibility(View.GONE);
        onHideCustomView();
        browserPage.setContentView(originalContentView);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.info("onShowCustomView");
        browserPage.setContentView(originalContentView);
        // Returning false makes MediaPlayer also call its completion listener after this error.
        return false;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Logger.info("## onJsAlert url: [%s], message: [%s]", url, message);
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public final boolean onJsTimeout() {
        return super.onJsTimeout();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedSize, long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated size; for example, an estimatedSize of 5 MB yields a 10 MB
        // quota.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }
}
