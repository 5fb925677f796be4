/*
 * Shows one web page in a WebView and routes the view's callbacks back into this activity through
 * the listener fields declared below. onCreate takes a pooled view or builds one and adds it to
 * the content container. handleIntent, or later onNewIntent, finds an http(s) address, wires the
 * view through setupRefresh and setupWebView, and calls loadPage. Page start, finish and progress
 * events then drive the title, progress bar and back button, while handleOverrideUrl decides which
 * navigations go to other activities instead. A JavaScript bridge registered as "android" acts
 * only while pageUrl's host matches one of the app's own hosts, and onDestroy detaches everything
 * setupWebView attached.
 */
package com.garrorix.news.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.AdIdProvider;

import app.news.ui.BaseActivity;

import app.browser.ActivityDisableClickListener;
import app.browser.ActivityEnableClickListener;
import app.browser.ActivityRefreshClickListener;
import com.garrorix.news.ui.DismissClickListener;
import app.browser.DispatchRunnable;
import app.browser.DownloadHelper;
import app.browser.ActivityHolder;
import app.browser.FullscreenVideoHolder;
import app.browser.NestedScrollWebView;
import app.browser.OpenUriClickListener;
import app.browser.OpenUriOrSettingsClickListener;
import app.browser.ScrollStateListener;
import app.browser.WebAppInterface;

import com.garrorix.news.R;
import com.garrorix.news.SBSNewsApplication;
import com.garrorix.news.ui.ActivityReport;
import com.garrorix.news.ui.ActivitySetting;
import com.garrorix.news.ui.CustomSwipeToRefreshLayout;

import activity.support.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callback.CustomViewEventListener;
import callback.PageEventListener;
import callback.PageListener;
import callback.ProgressListener;
import callback.UrlInterceptor;

import logging.Logger;

import app.core.RatingPrefs;
import app.core.ServerUrls;

import text.MessageFormatter;

import util.ActivityHelper;

import app.webview.BaseWebView;
import app.webview.SyncLock;
import app.webview.FileChooserHolder;
import app.webview.NewsWebViewClient;

public class ActivityNewsWeb extends BaseActivity
{
    /**
     * Parent the web view is added to in onCreate; looked up only if a subclass has not already
     * set it.
     */
    public FrameLayout contentContainer;
    /**
     * Either a view taken from WebViewPool or a new NestedScrollWebView. It becomes null in
     * onDestroy, which is why every listener checks it before use.
     */
    public BaseWebView webView;
    /**
     * Its tag doubles as a lock: the string "hold" keeps it hidden whatever the history says. The
     * bridge's setPullToRefresh(false) sets the tag and handleOverrideUrl clears it on the next
     * navigation.
     */
    public ImageView backButton;
    /**
     * Shown by scrollListener once the page is scrolled past the dimen_50 threshold; clicking it
     * scrolls to the top.
     */
    public ImageView topButton;
    /**
     * Its pull-down reloads the page; canChildScrollUp limits that gesture to when the page sits
     * at its top.
     */
    public CustomSwipeToRefreshLayout swipeRefreshLayout;
    public TextView titleView;
    public View closeButton;
    /**
     * Kept so that a second rating request dismisses the first dialog and onDestroy can dismiss a
     * dialog that is still showing.
     */
    public AlertDialog ratingDialog;
    /**
     * Shown at progress 0 and hidden at 100 by updateProgress; intermediate values only move the
     * bar.
     */
    public ContentLoadingProgressBar progressBar;
    /**
     * Holds the full-screen custom view the page asks for; showCustomView makes it visible and
     * onDestroy empties it.
     */
    public FrameLayout customViewContainer;

    // Named bases of the listeners below: the web view clients reach this screen through owner.
    public abstract class WindowHandler implements PageEventListener { public final ActivityNewsWeb owner = ActivityNewsWeb.this; }
    public abstract class PageEventHandler implements PageListener { public final ActivityNewsWeb owner = ActivityNewsWeb.this; }
    public abstract class ProgressHandler implements ProgressListener { public final ActivityNewsWeb owner = ActivityNewsWeb.this; }
    public abstract class FullscreenHandler implements CustomViewEventListener { public final ActivityNewsWeb owner = ActivityNewsWeb.this; }
    public abstract class JsBridge extends WebAppInterface { public final ActivityNewsWeb activity = ActivityNewsWeb.this; }

    /**
     * Its identity matters: setupWebView stores it as the chrome client's windowListener, and
     * onCreate compares against it to tell whether a pooled view is already wired to this screen.
     */
    public final PageEventListener pageEventListener = new WindowHandler() {};

    /**
     * Forwards the web view's page start and finish to onPageStarted and onPageFinished, which
     * update the title, the progress bar and the back button.
     */
    public final PageListener pageStateListener = new PageEventHandler()
    {
        @Override
        public void onStart(WebView webView, String s, Bitmap bitmap)
        {
            ActivityNewsWeb.this.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onFinished(WebView webView, String s)
        {
            ActivityNewsWeb.this.onPageFinished(webView, s);
        }
    };

    /**
     * Every progress report goes through updateProgress, so 0 shows the bar, 100 hides it and
     * values in between move it.
     */
    public final ProgressListener progressListener = new ProgressHandler()
    {
        @Override
        public void onProgressChanged(WebView webView, int progress)
        {
            ActivityNewsWeb.this.updateProgress(progress);
        }
    };

    /**
     * Showing puts the view into customViewContainer through showCustomView; hiding only calls
     * fullscreenHelper.reset(), which works with the container, view and callback that
     * showCustomView stored.
     */
    public final CustomViewEventListener customViewListener = new FullscreenHandler()
    {
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
        {
            ActivityNewsWeb.this.showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView()
        {
            ActivityNewsWeb.this.fullscreenHelper.reset();
        }
    };

    /**
     * Primary URL handler for NewsWebViewClient; it returns handleOverrideUrl's answer, where true
     * claims the navigation for this activity.
     */
    public final UrlInterceptor shouldOverrideListener = new UrlInterceptor()
    {
        @Override
        public final boolean handleUrl(WebView view, Uri uri)
        {
            return ActivityNewsWeb.this.handleOverrideUrl(view, uri);
        }
    };

    /**
     * Secondary handler for NewsWebViewClient; it returns false for every URI, so it never claims
     * a navigation itself.
     */
    public final UrlInterceptor shouldOverrideFallbackListener = new UrlInterceptor()
    {
        @Override
        public final boolean handleUrl(WebView view, Uri uri)
        {
            return false;
        }
    };

    // Shows the "scroll to top" button once the page is scrolled past a threshold.
    public final ScrollStateListener scrollListener = new ScrollStateListener()
    {
        @Override
        public final void onScrolled()
        {
            // The threshold is dimen_50 in pixels. If that dimension resolves to 150 px, a scroll
            // offset of 151 shows the button and 150 hides it again.
            ActivityNewsWeb web = ActivityNewsWeb.this;
            BaseWebView baseWebView = web.webView;
            // Only NestedScrollWebView reports getWebScrollY, so with any other view type the
            // button keeps whatever visibility it already has.
            if (baseWebView != null && baseWebView instanceof NestedScrollWebView) {
                int webScrollY = ((NestedScrollWebView) baseWebView).getWebScrollY();
                if (web.topButton != null) {
                    int dimensionPixelSize = web.getResources().getDimensionPixelSize(R.dimen.dimen_50);
                    // Visibility is compared first so that setVisibility is called only when the
                    // state really changes, not on every scroll event.
                    if (webScrollY > dimensionPixelSize && web.topButton.getVisibility() != View.VISIBLE) {
                        web.topButton.setVisibility(View.VISIBLE);
                    } else if (webScrollY <= dimensionPixelSize && web.topButton.getVisibility() == View.VISIBLE) {
                        web.topButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * While the web view's scrollY is above 0 the swipe layout treats the child as able to scroll
     * up, so pulling down scrolls the page; refresh starts only at the top.
     */
    public final SwipeRefreshLayout.OnChildScrollUpCallback childScrollListener = new SwipeRefreshLayout.OnChildScrollUpCallback()
    {
        @Override
        public boolean canChildScrollUp(SwipeRefreshLayout parent, View child)
        {
            BaseWebView currentView = ActivityNewsWeb.this.webView;
            return currentView != null && currentView.getScrollY() > 0;
        }
    };

    public final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // The reload runs in the web view, and the swipe spinner is stopped at once, so
            // loading is shown only by progressBar through the progress events.
            ActivityNewsWeb web = ActivityNewsWeb.this;
            if (web.webView != null) {
                web.webView.reload();
            }
            if (web.swipeRefreshLayout != null) {
                web.swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Dispatches by view id; onCreate attaches this one listener to the close, back and top
     * buttons.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            int id = view.getId();
            ActivityNewsWeb web = ActivityNewsWeb.this;
            if (id == R.id.web_rl_title_close)
            {
                // finishAfterTransition comes first and then exitAnimation, so the overridden
                // slide-out transition applies to this closing activity.
                ActivityCompat.finishAfterTransition(web);
                web.exitAnimation();
            }
            else if (id == R.id.web_iv_back)
            {
                WebView currentView = web.webView;
                // Unlike onBackPressed, the on-screen back button only moves through history and
                // never finishes the activity.
                if (currentView != null && currentView.canGoBack()) {
                    web.webView.goBack();
                }
            }
            else if (id == R.id.web_iv_top)
            {
                View currentView = web.webView;
                if (currentView != null)
                {
                    // A NestedScrollWebView is scrolled only when its own offset is above 0; any
                    // other view type is scrolled to 0,0 without that check.
                    if (currentView instanceof NestedScrollWebView)
                    {
                        if (((NestedScrollWebView) currentView).getWebScrollY() > 0) {
                            web.webView.scrollTo(0, 0);
                        }
                    }
                    else
                    {
                        currentView.scrollTo(0, 0);
                    }
                }
            }
        }
    };

    /**
     * Holds the state of the current full-screen view; filled by showCustomView and cleared by
     * reset() on hide and in onDestroy.
     */
    public final FullscreenVideoHolder fullscreenHelper = new FullscreenVideoHolder();
    /**
     * Given to each set-up view as its download listener, with its activity field pointed at this
     * screen by setupWebView.
     */
    public final DownloadHelper downloadHandler = new DownloadHelper();

    /**
     * Added to each set-up view under the name "android". Every method first calls isAppPage, so
     * pages from other hosts get no effect, or null from getAdId. Methods annotated with
     * JavascriptInterface run on a WebView thread rather than the UI thread, which is why the view
     * changes below go through runOnUiThread.
     */
    public final WebAppInterface jsBridge = new JsBridge()
    {
        @Override
        @JavascriptInterface
        public void callAdIdGetter(String callbackName)
        {
            // Asynchronous form: the id, or null when AdIdProvider throws, is handed with the
            // page's callback name to DispatchRunnable on the UI thread.
            if (!isAppPage()) {
                return;
            }
            Activity context = ActivityNewsWeb.this;
            String adId;
            try
            {
                adId = AdIdProvider.getInfo(context).id;
            }
            catch (Exception e1)
            {
                Logger.log(e1);
                adId = null;
            }
            context.runOnUiThread(new DispatchRunnable(this, callbackName, adId, 0));
        }

        // Synchronous form: the id is returned straight to the page, or null when the page is not
        // an app page or the lookup throws.
        @Override
        @JavascriptInterface
        public String getAdId()
        {
            if (!isAppPage()) {
                return null;
            }
            ActivityNewsWeb context = ActivityNewsWeb.this;
            String adId;
            try
            {
                adId = AdIdProvider.getInfo(context).id;
            }
            catch (Exception e1)
            {
                Logger.log(e1);
                adId = null;
            }
            return adId;
        }

        // Toggles pull-to-refresh and couples the back button to it; the change runs on the UI
        // thread.
        @Override
        @JavascriptInterface
        public void setPullToRefresh(final boolean enabled)
        {
            if (!isAppPage()) {
                return;
            }
            Runnable pullRunnable = new Runnable() {
                @Override
                public final void run() {
                    ActivityNewsWeb web = ActivityNewsWeb.this;
                    View refreshView = web.swipeRefreshLayout;
                    if (refreshView != null) {
                        // Each setEnabled call is guarded by the current state, so repeating the
                        // same request changes nothing.
                        if (enabled && !refreshView.isEnabled()) {
                            web.swipeRefreshLayout.setEnabled(true);
                        } else if (!enabled && web.swipeRefreshLayout.isEnabled()) {
                            web.swipeRefreshLayout.setEnabled(false);
                        }
                    }

                    View backView = web.backButton;
                    if (backView != null) {
                        // Disabling sets the "hold" tag, which makes updateBackButton hide the
                        // button. Enabling clears the tag and recomputes visibility from the
                        // current URL. If there is no web view, an enable request does nothing
                        // more.
                        backView.setTag(enabled ? null : "hold");
                        if (enabled) {
                            WebView currentView = web.webView;
                            if (currentView != null) {
                                web.updateBackButton(currentView.getUrl());
                                return;
                            }
                        }
                        if (!enabled) {
                            web.updateBackButton(null);
                        }
                    }
                }
            };
            ActivityNewsWeb.this.runOnUiThread(pullRunnable);
        }

        // The popup is shown only when none of three stored records suppresses it. Records that
        // have expired or don't match are cleared through RatingPrefs before the decision.
        @Override
        @JavascriptInterface
        public void showRatingPopup()
        {
            if (!isAppPage()) {
                return;
            }
            Runnable ratingRunnable = new Runnable()
            {
                @Override
                public final void run()
                {
                    ActivityNewsWeb web = ActivityNewsWeb.this;

                    // Rated within the last 30 days.
                    boolean ratingEvaluation = false;
                    // The value is expected to split on "/" into the key name, a second field and
                    // a yyyyMMdd date in the third. Any value containing "/" starts out marked for
                    // reset; a matching key cancels the reset, and only a date more than 30 days
                    // old marks it again.
                    boolean resetEvaluation = false;
                    try
                    {
                        String prefEvaluation = web.getSharedPreferences("SettingPref", Context.MODE_PRIVATE).getString("PREF_RATING_EVALUATION", "");
                        if (!TextUtils.isEmpty(prefEvaluation) && prefEvaluation.contains("/"))
                        {
                            resetEvaluation = true;
                            String[] prefArray = prefEvaluation.split("/");
                            if (prefArray[0].equals("PREF_RATING_EVALUATION"))
                            {
                                resetEvaluation = false;
                                String prefTime = prefArray[2];
                                Date prefDate = new SimpleDateFormat("yyyyMMdd").parse(prefTime);
                                // Whole days come from integer division by 86400000 ms. A record
                                // 30 days and 23 hours old gives 30 and still suppresses; one 31
                                // days old gives 31 and is cleared.
                                if ((new Date().getTime() - prefDate.getTime()) / 86400000L <= 30L) {
                                    ratingEvaluation = true;
                                } else {
                                    resetEvaluation = true;
                                }
                            }
                        }
                    }
                    catch (Exception e1)
                    {
                        Logger.log(e1);
                        // A missing third field or an unparsable date lands here and leaves the
                        // record alone, neither suppressing the popup nor clearing the record.
                        resetEvaluation = false;
                    }
                    if (resetEvaluation) {
                        RatingPrefs.setRatingEvaluation(web, false);
                    }

                    // "Not now" chosen within the last 10 days.
                    boolean ratingNotNow = false;
                    // Same layout and reset rules as the record above, with a 10 day window: 10
                    // whole days still suppress, 11 clear the record.
                    boolean resetNotNow = false;
                    try
                    {
                        String prefNotNow = web.getSharedPreferences("SettingPref", Context.MODE_PRIVATE).getString("PREF_RATING_NOT_NOW", "");
                        if (!TextUtils.isEmpty(prefNotNow) && prefNotNow.contains("/"))
                        {
                            resetNotNow = true;
                            String[] prefArray = prefNotNow.split("/");
                            if (prefArray[0].equals("PREF_RATING_NOT_NOW"))
                            {
                                resetNotNow = false;
                                String prefTime = prefArray[2];
                                Date prefDate = new SimpleDateFormat("yyyyMMdd").parse(prefTime);
                                if ((new Date().getTime() - prefDate.getTime()) / 86400000L <= 10L) {
                                    ratingNotNow = true;
                                } else {
                                    resetNotNow = true;
                                }
                            }
                        }
                    }
                    catch (Exception e1)
                    {
                        Logger.log(e1);
                        resetNotNow = false;
                    }
                    if (resetNotNow) {
                        RatingPrefs.setRatingNotNow(web, false);
                    }

                    // "Never" chosen for the current app version.
                    boolean ratingNotAlways = false;
                    boolean resetNotAlways = false;
                    try
                    {
                        String prefNotAlways = web.getSharedPreferences("SettingPref", Context.MODE_PRIVATE).getString("PREF_RATING_NOT_ALWAYS", "");
                        if (!TextUtils.isEmpty(prefNotAlways) && prefNotAlways.contains("/"))
                        {
                            String[] prefArray = prefNotAlways.split("/");
                            // The second field must equal the running app's version name. A record
                            // written under any other version is cleared, so that choice holds
                            // only for the version it was made in.
                            if (prefArray[0].equals("PREF_RATING_NOT_ALWAYS") && prefArray[1].equals(ActivityHelper.getVersionName(web))) {
                                ratingNotAlways = true;
                            } else {
                                resetNotAlways = true;
                            }
                        }
                    }
                    catch (Exception e1)
                    {
                        Logger.log(e1);
                        resetNotAlways = false;
                    }
                    if (resetNotAlways) {
                        RatingPrefs.setRatingNotAlways(web, false);
                    }

                    // Any earlier dialog is dismissed before a new one is built, so at most one
                    // rating dialog is tracked in ratingDialog. The three buttons carry the labels
                    // that match the three records checked above.
                    if (!ratingEvaluation && !ratingNotNow && !ratingNotAlways)
                    {
                        Dialog dialog = web.ratingDialog;
                        if (dialog != null && dialog.isShowing()) {
                            web.ratingDialog.dismiss();
                        }
                        AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(web);
                        builder.setMessage(R.string.pop_msg_rating);
                        builder.setPositiveButton(R.string.pop_btn_rating_evaluation, new ActivityRefreshClickListener(web));
                        builder.setNeutralButton(R.string.pop_btn_rating_not_always, new ActivityDisableClickListener(web));
                        builder.setNegativeButton(R.string.pop_btn_rating_not_now, new ActivityEnableClickListener(web));
                        web.ratingDialog = builder.show();
                    }
                }
            };
            ActivityNewsWeb.this.runOnUiThread(ratingRunnable);
        }
    };

    /**
     * Handed to each set-up view as its file chooser. onActivityResult reads the callback it holds
     * and then clears it when results for request codes 3001 and 3002 arrive.
     */
    public final ActivityHolder fileChooser = new ActivityHolder();
    /**
     * When true, onResume reloads the page. Any activity result or new intent sets it false, so
     * returning from another screen skips one reload, and that skipping onResume sets it back to
     * true.
     */
    public boolean reloadOnResume = true;
    /**
     * Set only on Android O and later, when onNewIntent loads a push target. It stops onResume
     * from reloading, and the next onPageStarted clears it.
     */
    public boolean fromPushNotification = false;
    /** The page this screen's web view shows; only the app's own pages may use the bridge. */
    public volatile String pageUrl;

    /**
     * URLUtil returns false for null, so a missing url or referer parameter counts as not http and
     * the callers fall back to the next source.
     */
    public static boolean isHttpUrl(String url) {
        return URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url);
    }

    public static boolean openSoupUri(Context context, String uri) {
        try {
            Uri parsedUri = Uri.parse(uri);
            String path = parsedUri.getPath();
            String host;
            if (!TextUtils.isEmpty(path) && !path.equals("/") && !path.equals("/corner/news/intro")
                    && !path.equals("/corner/spod/intro") && !path.equals("/corner/stalk/intro")
                    && !path.equals("/corner/squiz/list")) {
                host = "webview";
            } else {
                host = "main";
            }

            String encodedUrl = host.equals("webview") ? Uri.encode(parsedUri.toString()) : "";
            String soupUri = "soup://" + host + (!host.equals("main") ? "?url=" + encodedUrl + "&target=self" : "");

            Intent intent = new Intent("android.intent.action.VIEW");
            context.startActivity(intent.addCategory("android.intent.category.DEFAULT").setFlags(276824064)
                    .setPackage("com.example.plus").setData(Uri.parse(soupUri)));
            return true;
        } catch (ActivityNotFoundException activityNotFoundException) {
            Logger.log(activityNotFoundException);
        } catch (Exception fallbackException) {
            Logger.log(fallbackException);
        }

        return false;
    }

    /**
     * A "browser" scheme qualifies, and so does any text starting "browser::"; handleOverrideUrl
     * strips that nine-character prefix to get the address to open.
     */
    public static boolean isBrowserUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        return scheme.equals("browser") || uri.toString().startsWith("browser::");
    }

    /**
     * Paired with enterAnimation: this screen slides out to the bottom while the screen below it
     * holds still.
     */
    public void exitAnimation() {
        this.overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    /**
     * Separate from onCreate so a subclass can inflate another layout; the view lookups that
     * follow expect the ids used here.
     */
    public void initContentView() {
        this.setContentView(R.layout.activity_news_web);
    }

    /**
     * Does nothing while the activity is finishing. Only the OK button passes the caller's
     * listener on; Cancel just dismisses the dialog.
     */
    public final void showExitDialog(DialogInterface.OnClickListener listener) {
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(this);
            builder.setMessage(R.string.str_exit_message);
            builder.setPositiveButton(R.string.str_ok, new app.browser.DismissClickListener(listener));
            builder.setNegativeButton(R.string.pop_btn_cancel, new DismissClickListener());
            builder.show();
        }
    }

    /**
     * Starts with request code 3000, which onActivityResult answers by clearing reloadOnResume, so
     * coming back does not reload the page. Returns false on any failure, which leaves the
     * navigation unclaimed.
     */
    public final boolean openActivity(Class activityClass) {
        try {
            Intent intent = new Intent(this.getApplicationContext(), activityClass);
            ActivityCompat.startActivityForResult(this, intent, 3000, null);
            return true;
        } catch (Exception exception) {
            Logger.log(exception);
            return false;
        }
    }

    /** A window.open() window may be shown while this screen is alive; it is then set up like the page's own view. */
    public final boolean openWindow(BaseWebView newWebView, Object unused) {
        if (newWebView == null || this.isFinishing()) {
            return false;
        }
        // Uses pageStateListener, so the new window's page start and finish also update this
        // screen's title and back button.
        return this.setupWebView(newWebView, this.pageStateListener);
    }

    /**
     * The extension is the text after the last dot, compared without case: "clip.MP4" gives
     * video/mp4. A name with no dot, a dot at index 0 such as ".mp4", a trailing dot, or an
     * extension other than mp4, mp3 and m3u8 gives no MIME type and returns false.
     */
    public final boolean openMediaIntent(String fileName, Uri uri) {
        try {
            String mimeType = null;
            int dotIndex = fileName.lastIndexOf(".");

            if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
                fileName = fileName.substring(dotIndex + 1);
            } else {
                fileName = null;
            }

            if (!TextUtils.isEmpty(fileName)) {
                if (fileName.equalsIgnoreCase("mp4")) {
                    mimeType = "video/mp4";
                } else if (fileName.equalsIgnoreCase("mp3")) {
                    mimeType = "audio/mp3";
                } else if (fileName.equalsIgnoreCase("m3u8")) {
                    mimeType = "application/vnd.apple.mpegurl";
                }
            }

            if (!TextUtils.isEmpty(mimeType)) {
                Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, mimeType);
                ActivityCompat.startActivityForResult(this, intent, 3000, null);
                return true;
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return false;
    }

    /**
     * Visible only when the tag is not "hold", the URL is http(s) and the web view can go back. A
     * null URL, an empty history or a held button all hide it, and setVisibility runs only when
     * the state changes.
     */
    public void updateBackButton(String url) {
        ImageView webBackButton = this.backButton;

        if (webBackButton != null) {
            if (webBackButton.getTag() == null || !this.backButton.getTag().equals("hold")) {
                if (!isHttpUrl(url) || this.webView == null || !this.webView.canGoBack()) {
                    webBackButton = this.backButton;

                    if (webBackButton.getVisibility() == View.VISIBLE) {
                        webBackButton.setVisibility(View.GONE);
                    }
                } else {
                    webBackButton = this.backButton;

                    if (webBackButton.getVisibility() != View.VISIBLE) {
                        webBackButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                webBackButton = this.backButton;

                if (webBackButton.getVisibility() == View.VISIBLE) {
                    webBackButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shown from onPageStarted until onPageFinished replaces it with the page's own title.
     */
    public void showLoadingTitle() {
        if (this.titleView != null) {
            this.titleView.setText(R.string.new_web_loading_now);
        }
    }

    /**
     * Compares only the host of pageUrl, exactly and case-sensitively, with the hosts of the base
     * URL and two provider URLs. A null pageUrl, or a subdomain of one of those hosts, returns
     * false. The bridge calls this on its own thread, which is why pageUrl is volatile.
     */
    public final boolean isAppPage() {
        String host = this.pageUrl == null ? null : Uri.parse(this.pageUrl).getHost();
        for (String appUrl : new String[] {ServerUrls.baseUrl, PermissionHelper.UrlProvider.getUrl(1), PermissionHelper.UrlProvider.getUrl(4)}) {
            if (host != null && host.equals(Uri.parse(appUrl).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * pageUrl follows only this screen's own view, so pages loaded in window.open views never
     * change what isAppPage allows. Progress 0 shows the bar, and the back button is rechecked for
     * the new URL.
     */
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (webView == this.webView) {
            this.pageUrl = url;
        }
        this.showLoadingTitle();
        this.updateProgress(0);
        this.updateBackButton(url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.fromPushNotification) {
            this.fromPushNotification = false;
        }
    }

    /**
     * Progress 100 hides the bar. The page's title replaces the loading text, and the back button
     * is checked again now that history includes the finished page.
     */
    public void onPageFinished(WebView webView, String url) {
        this.updateProgress(100);
        if (this.titleView != null && webView != null) {
            this.titleView.setText(webView.getTitle());
        }

        this.updateBackButton(url);
    }

    /**
     * These lookups are overridable so a subclass layout can supply its own views; onCreate calls
     * them only for fields that are still null.
     */
    public View findLoadingView() {
        return this.findViewById(R.id.web_pb_title_loading);
    }

    public View findCloseView() {
        return this.findViewById(R.id.web_rl_title_close);
    }

    public View findTitleView() {
        return this.findViewById(R.id.web_tv_title);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3000) {
            if (this.reloadOnResume) {
                this.reloadOnResume = false;
            }
        } else if (requestCode == 3002 || requestCode == 3001) {
            if (this.reloadOnResume) {
                this.reloadOnResume = false;
            }

            boolean multiple = requestCode == 3002;

            FileChooserHolder fileChooserHolder = this.fileChooser;
            Uri selectedFile = null;
            Uri[] selectedFileArray = null;

            if (data != null && resultCode == Activity.RESULT_OK) {
                // Multiple selection uses WebChromeClient.FileChooserParams.parseResult on
                // Lollipop and later; otherwise only the intent's single data Uri is taken. A
                // cancelled or empty result leaves both null.
                if (multiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    selectedFileArray = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                } else {
                    selectedFile = data.getData();
                }
            }

            // The callback is always answered, with null on cancel, so the page's pending chooser
            // request is completed. Both holder fields are then cleared so a later result cannot
            // reuse an old callback.
            try {
                ValueCallback fileCallback = fileChooserHolder.fileCallback;
                if (fileCallback != null) {
                    if (selectedFileArray != null) {
                        fileCallback.onReceiveValue(selectedFileArray);
                    } else if (selectedFile != null) {
                        fileCallback.onReceiveValue(selectedFile);
                    } else {
                        fileCallback.onReceiveValue(null);
                    }
                }
                fileChooserHolder.fileChooserParams = null;
                fileChooserHolder.fileCallback = null;
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through web history first; only with no history left does the activity finish
        // with the slide-out animation.
        WebView currentView = this.webView;
        if (currentView != null && currentView.canGoBack()) {
            this.webView.goBack();
        } else {
            ActivityCompat.finishAfterTransition(this);
            this.exitAnimation();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be set first because every findViewById below depends on it. The web
        // view is added to its container before handleIntent so that loadPage has a view to load
        // into.
        super.onCreate(savedInstanceState);
        this.initContentView();
        if (this.progressBar == null) {
            this.progressBar = (ContentLoadingProgressBar) this.findLoadingView();
        }

        if (this.contentContainer == null) {
            this.contentContainer = (FrameLayout) this.findViewById(R.id.web_fl_content);
        }

        if (this.webView == null) {
            // Reuse a pre-created WebView from the pool when one is available.
            LinkedList<BaseWebView> pool = WebViewPool.getInstance().pool;
            BaseWebView preCreatedWebView;
            if (!pool.isEmpty()) {
                // removeLast takes the most recently added pooled view; an empty pool leads to a
                // new NestedScrollWebView.
                preCreatedWebView = pool.removeLast();
            } else {
                preCreatedWebView = null;
            }

            BaseWebView newWebView;
            if (preCreatedWebView != null) {
                newWebView = preCreatedWebView;
            } else {
                newWebView = new NestedScrollWebView(this);
            }

            newWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Only a pooled view is registered in pendingWindows, keyed by its hashCode with a
            // PoolListener for this activity; onDestroy removes the same key.
            if (preCreatedWebView != null) {
                WebViewPool webViewPool = WebViewPool.getInstance();
                int hashCode = newWebView.hashCode();
                PoolListener listener = new PoolListener(this);
                webViewPool.pendingWindows.put(hashCode, listener);
            }

            this.webView = newWebView;
            ViewGroup group = this.contentContainer;
            if (group != null) {
                group.addView(newWebView);
            }
        }

        if (this.swipeRefreshLayout == null) {
            this.swipeRefreshLayout = (CustomSwipeToRefreshLayout) this.findViewById(R.id.web_srl_content);
        }

        if (this.customViewContainer == null) {
            this.customViewContainer = (FrameLayout) this.findViewById(R.id.web_fl_custom);
        }

        if (this.titleView == null) {
            this.titleView = (TextView) this.findTitleView();
        }

        View.OnClickListener listener = this.clickListener;

        // Each button gets the shared clickListener only when it exists in the layout; onDestroy
        // removes these listeners again.
        if (this.closeButton == null) {
            View closeView = this.findCloseView();
            this.closeButton = closeView;
            if (closeView != null) {
                closeView.setOnClickListener(listener);
            }
        }

        if (this.backButton == null) {
            ImageView backView = (ImageView) this.findViewById(R.id.web_iv_back);
            this.backButton = backView;
            if (backView != null) {
                backView.setOnClickListener(listener);
            }
        }

        if (this.topButton == null) {
            ImageView topView = (ImageView) this.findViewById(R.id.web_iv_top);
            this.topButton = topView;
            if (topView != null) {
                topView.setOnClickListener(listener);
            }
        }

        this.handleIntent();
        // When handleIntent found an address, setupWebView has already set windowListener to
        // pageEventListener and this is skipped. It runs only for a pooled view with no address in
        // the intent that still carries another owner's listener.
        if (this.webView != null && this.webView.chromeClient.windowListener != null && this.webView.chromeClient.windowListener != this.pageEventListener) {
            this.setupRefresh(true); // a window.open() view from the pool: its events now come here
        }
        this.enterAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Dialog dialog = this.ratingDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.ratingDialog.dismiss();
            }

            this.ratingDialog = null;
        }

        this.fullscreenHelper.reset();
        if (this.progressBar != null) {
            this.progressBar = null;
        }

        BaseWebView currentView = this.webView;
        if (currentView != null) {
            if (currentView instanceof NestedScrollWebView) {
                NestedScrollWebView nestedWebView = (NestedScrollWebView) currentView;
                ScrollStateListener scrollStateListener = this.scrollListener;
                ArrayList<ScrollStateListener> scrollListeners = nestedWebView.scrollListeners;
                // Locks the same listener list that setupWebView locks when adding, so adding and
                // removing cannot overlap.
                synchronized (scrollListeners) {
                    if (nestedWebView.scrollListeners.contains(scrollStateListener)) {
                        nestedWebView.scrollListeners.remove(scrollStateListener);
                    }
                }
            }

            this.webView.destroy();
            this.webView = null;
        }

        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(null);
            this.swipeRefreshLayout = null;
        }

        ViewGroup customContainer = this.customViewContainer;
        // Removing children releases any full-screen view still attached before the container
        // reference is dropped.
        if (customContainer != null) {
            if (customContainer.getChildCount() > 0) {
                this.customViewContainer.removeAllViews();
            }

            this.customViewContainer = null;
        }

        if (this.titleView != null) {
            this.titleView = null;
        }

        View closeView = this.closeButton;
        if (closeView != null) {
            closeView.setOnClickListener(null);
            this.closeButton = null;
        }

        View backView = this.backButton;
        if (backView != null) {
            backView.setOnClickListener(null);
            this.backButton = null;
        }

        View topView = this.topButton;
        if (topView != null) {
            topView.setOnClickListener(null);
            this.topButton = null;
        }

        if (currentView != null) {
            WebViewPool webViewPool = WebViewPool.getInstance();
            int hashCode = currentView.hashCode();
            AbstractMap pendingWindows = webViewPool.pendingWindows;

            // The key was added in onCreate only for pooled views, so for a newly built view
            // nothing is removed.
            if (pendingWindows.containsKey(hashCode)) {
                pendingWindows.remove(Integer.valueOf(hashCode));
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (this.reloadOnResume) {
            this.reloadOnResume = false;
        }

        if (intent != null) {
            Uri data = intent.getData();
            Bundle bundleExtra = intent.getBundleExtra("url_information");
            String target;
            String referer;

            if (data != null) {
                target = data.getQueryParameter("url");
                // getQueryParameter already decodes once; the referer is passed through Uri.decode
                // a second time, while the url is not.
                referer = Uri.decode(data.getQueryParameter("referer"));
            } else {
                target = null;
                referer = null;
            }

            if (!isHttpUrl(target) && bundleExtra != null) {
                target = bundleExtra.getString("url");
            }

            if (!isHttpUrl(referer) && bundleExtra != null) {
                referer = bundleExtra.getString("referer");
            }

            if (isHttpUrl(target)) {
                this.loadPage(target, referer);
                return;
            }

            if (intent.hasExtra("PUSH_MSG_NEWSID")) {
                String newsId = intent.getStringExtra("PUSH_MSG_NEWSID");

                if (!TextUtils.isEmpty(newsId)) {
                    String pushUrl;
                    // "PUSH_MSG_FLASH" selects provider URL 5. "null" in any letter case selects
                    // URL 1 with "?plink=PUSH". Any other id is passed to provider URL 2. A result
                    // that isn't http(s) falls through to the deep link check.
                    if (newsId.equals("PUSH_MSG_FLASH")) {
                        pushUrl = PermissionHelper.UrlProvider.getUrl(5);
                    } else if (newsId.toLowerCase().equals("null")) {
                        pushUrl = PermissionHelper.UrlProvider.getUrl(1, "?plink=PUSH");
                    } else {
                        pushUrl = PermissionHelper.UrlProvider.getUrl(2, newsId);
                    }

                    if (isHttpUrl(pushUrl)) {
                        // Marking the push load makes onResume skip its reload, so the page loaded
                        // for the push is not reloaded straight away.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !this.fromPushNotification) {
                            this.fromPushNotification = true;
                        }

                        this.loadPage(pushUrl, null);
                        return;
                    }
                }
            }

            try {
                if (intent.hasCategory("android.intent.category.BROWSABLE")) {
                    String linkUrl = (data == null ? "" : data.toString()).replace("newsapp://url=", "");
                    this.loadPage(!URLUtil.isHttpsUrl(linkUrl) && !URLUtil.isHttpUrl(linkUrl) ? "http://" + linkUrl : linkUrl, null);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        WebView currentView = this.webView;
        if (currentView != null) {
            try {
                currentView.onPause();
            } catch (Exception e) {
                SyncLock.barrier();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        WebView currentView = this.webView;
        if (currentView != null) {
            try {
                currentView.onResume();
            } catch (Exception e) {
                SyncLock.barrier();
            }

            try {
                currentView.resumeTimers();
            } catch (Exception e) {
                SyncLock.barrier();
            }

            // A page whose last path segment is endPage.do, programMain.do or voice.do is never
            // reloaded, and neither is an address with no path segment. A skipped reload re-arms
            // reloadOnResume for the next resume.
            if (!this.fromPushNotification && this.reloadOnResume) {
                String url = this.webView.getUrl();

                if (!TextUtils.isEmpty(url)) {
                    String lastPathSegment = Uri.parse(url).getLastPathSegment();

                    if (lastPathSegment != null && !lastPathSegment.equals("endPage.do")
                            && !lastPathSegment.equals("programMain.do") && !lastPathSegment.equals("voice.do")) {
                        this.webView.reload();
                    }
                }
            } else {
                this.reloadOnResume = true;
            }
        }
    }

    /**
     * Resolves url and referer as onNewIntent does but ignores push ids and deep links. The view
     * is wired through setupRefresh(true) and loaded only when the target is http(s).
     */
    public void handleIntent() {
        Intent intent = this.getIntent();

        if (intent != null) {
            Uri data = intent.getData();
            Bundle bundleExtra = intent.getBundleExtra("url_information");
            String target;
            String referer;

            if (data != null) {
                target = data.getQueryParameter("url");
                referer = Uri.decode(data.getQueryParameter("referer"));
            } else {
                target = null;
                referer = null;
            }

            if (!isHttpUrl(target) && bundleExtra != null) {
                target = bundleExtra.getString("url");
            }

            if (!isHttpUrl(referer) && bundleExtra != null) {
                referer = bundleExtra.getString("referer");
            }

            if (isHttpUrl(target)) {
                this.setupRefresh(true);
                this.loadPage(target, referer);
            }
        }
    }

    /**
     * Handles only the "intent" scheme; any other scheme returns false. Returning true means the
     * navigation was consumed, even when no activity was found.
     */
    public final boolean handleIntentScheme(String uri, String scheme) {
        try {
            if (scheme.equals("intent")) {
                Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                Uri data;
                if (intent == null) {
                    data = null;
                } else {
                    data = intent.getData();
                }
                if (data == null) {
                    return false;
                }

                // The BROWSABLE category is added and the component and selector cleared, so the
                // parsed intent resolves by its action, data and package rather than by a class
                // named in the link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }

                String pkg = intent.getPackage();
                if (TextUtils.isEmpty(pkg)) {
                    String dataScheme = data.getScheme();
                    if (TextUtils.isEmpty(dataScheme)) {
                        return false;
                    }

                    // Without a package in the link, two data schemes map to fixed packages, so a
                    // missing app can still be looked up in the market below.
                    if (dataScheme.equals("kakaolink")) {
                        pkg = "com.kakao.talk";
                    } else if (dataScheme.equals("storylink")) {
                        pkg = "com.kakao.story";
                    }
                }

                if (!TextUtils.isEmpty(pkg)) {
                    intent.setPackage(pkg);
                }

                try {
                    this.startActivityForResult(intent, 3000);
                    return true;
                } catch (ActivityNotFoundException e1) {
                    Logger.log(e1);

                    // When nothing handles the intent and the package is known, the market listing
                    // for it is opened instead; the method still returns true.
                    if (!TextUtils.isEmpty(pkg)) {
                        ActivityHelper.openMarket(this.getApplicationContext(), pkg);
                    }
                    return true;
                }
            }
        } catch (Exception e2) {
            Logger.log(e2);
        }

        return false;
    }

    /**
     * With flag false, or when setupWebView refuses a null view, the swipe layout is left unwired.
     */
    public final void setupRefresh(boolean flag) {
        if (flag && this.setupWebView(this.webView, this.pageStateListener)) {
            if (this.swipeRefreshLayout != null) {
                this.swipeRefreshLayout.setColorSchemeResources(R.color.app_primary);
                this.swipeRefreshLayout.setOnChildScrollUpCallback(this.childScrollListener);
                this.swipeRefreshLayout.setOnRefreshListener(this.refreshListener);
                this.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Configures any view, the main one or a window.open view, the same way. The user agent is
     * always built from the main web view's settings, so this.webView must already be set.
     */
    @SuppressLint("AddJavascriptInterface")
    public final boolean setupWebView(BaseWebView webView, PageListener pageListener) {
        if (webView == null) {
            return false;
        }

        WebSettings settings = webView.getSettings();
        if (settings != null) {
            BaseWebView mainWebView = this.webView;
            WebSettings mainSettings = mainWebView.getSettings();
            String userAgent = null;

            if (mainSettings != null) {
                String tempUserAgent = mainSettings.getUserAgentString();
                if (!TextUtils.isEmpty(tempUserAgent)) {
                    // Make sure the user agent identifies as a mobile Chrome.
                    if (!Pattern.compile("Chrome\\/[.0-9]* Mobile").matcher(tempUserAgent).find()) {
                        Matcher matcher = Pattern.compile("Chrome\\/[.0-9]* (?!Mobile)").matcher(tempUserAgent);
                        if (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            String prefix = tempUserAgent.substring(0, start);
                            String target = tempUserAgent.substring(start, end);
                            int i = tempUserAgent.substring(start).indexOf(" ");
                            if (i > 0) {
                                tempUserAgent = prefix + target + "Mobile" + tempUserAgent.substring(prefix.length() + i);
                            } else {
                                tempUserAgent = prefix + target + "Mobile";
                            }
                        } else {
                            tempUserAgent = MessageFormatter.concat(tempUserAgent, " Chrome/56.0.2924.87 Mobile");
                        }
                    }

                    // The app's version name is appended after " reader-app/". If the package
                    // lookup throws, StringBuilder appends the text "null". An empty main user
                    // agent leaves userAgent null, and the view keeps its own.
                    StringBuilder builder = new StringBuilder().append(tempUserAgent).append(" reader-app/");
                    Context context = mainWebView.getContext();
                    try {
                        userAgent = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (Exception e2) {
                    }

                    userAgent = builder.append(userAgent).toString();
                }
            }

            if (!TextUtils.isEmpty(userAgent)) {
                settings.setUserAgentString(userAgent);
            }
        }

        // Third-party cookies are allowed per view from Lollipop on; older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        PageEventListener listener = this.pageEventListener;
        WebSettings webSettings = webView.getSettings();
        // With multiple windows supported, window.open requests reach the chrome client, whose
        // windowListener is this screen's pageEventListener, instead of replacing the current
        // page.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webView.chromeClient.windowListener = listener;

        webView.setPageLoadListener(pageListener);
        webView.setProgressListener(this.progressListener);

        NewsWebViewClient webViewClient = webView.webViewClient;
        webViewClient.primaryUrlHandler = this.shouldOverrideListener;
        webViewClient.secondaryUrlHandler = this.shouldOverrideFallbackListener;

        webView.setShowCustomViewListener(this.customViewListener);
        webView.addJavascriptInterface(this.jsBridge, "android");

        // The file chooser and download helper are single instances shared by every view set up
        // here, each pointed back at this activity.
        ActivityHolder chooser = this.fileChooser;
        chooser.activity = this;
        webView.setOpenFileChooser(chooser);

        DownloadHelper downloader = this.downloadHandler;
        downloader.activity = this;
        webView.setDownloadListener(downloader);
        if (webView instanceof NestedScrollWebView) {
            NestedScrollWebView nestedWebView = (NestedScrollWebView) webView;
            ScrollStateListener scrollStateListener = this.scrollListener;
            ArrayList<ScrollStateListener> scrollListeners = nestedWebView.scrollListeners;
            // The contains check under the list's lock keeps the scroll listener from being added
            // twice when the same view is set up again, as happens with setupRefresh and
            // openWindow.
            synchronized (scrollListeners) {
                if (!nestedWebView.scrollListeners.contains(scrollStateListener)) {
                    nestedWebView.scrollListeners.add(scrollStateListener);
                }
            }
        }

        return true;
    }

    /**
     * pageUrl is set before loading, so isAppPage already reflects the target before onPageStarted
     * runs. A Referer header is sent only for an http(s) referer. Returns false only when there is
     * no web view.
     */
    public final boolean loadPage(String url, String referer) {
        if (this.webView != null) {
            this.pageUrl = url;
            if (isHttpUrl(referer)) {
                WebView currentView = this.webView;
                try {
                    if (TextUtils.isEmpty(referer)) {
                        currentView.loadUrl(url);
                    } else {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Referer", referer);
                        currentView.loadUrl(url, headers);
                    }
                } catch (Exception e) {
                    SyncLock.barrier();
                }
            } else {
                this.webView.loadUrl(url);
            }
            return true;
        }
        return false;
    }

    public boolean handleOverrideUrl(WebView view, Uri uri) {
        try {
            // Every navigation re-enables pull-to-refresh and lifts the back button's "hold",
            // undoing a setPullToRefresh(false) made by the previous page.
            if (this.swipeRefreshLayout != null && !this.swipeRefreshLayout.isEnabled()) {
                this.swipeRefreshLayout.setEnabled(true);
                this.swipeRefreshLayout.setRefreshing(false);
            }

            if (this.backButton != null && this.backButton.getTag() != null && this.backButton.getTag().equals("hold")) {
                this.backButton.setTag(null);
            }

            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return false;
            }

            // For schemes other than http and https, intent links go first, then tel:, mailto: and
            // browser. Any other scheme ends up returning false.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                if (!TextUtils.isEmpty(uri.toString())) {
                    String uriString = uri.toString();
                    if (this.handleIntentScheme(uriString, scheme)) {
                        return true;
                    }

                    if (uriString.toLowerCase().startsWith("tel:")) {
                        try {
                            // The dialer opens only when the permission check passes. true is
                            // returned either way, so the web view never tries to load the tel:
                            // link itself.
                            if (PermissionHelper.checkAndRequestPermission(this, "android.permission.CALL_PHONE")) {
                                Intent intent = new Intent("android.intent.action.DIAL");
                                this.startActivityForResult(intent.setData(uri), 3000);
                            }
                        } catch (AndroidRuntimeException e1) {
                            Logger.log(e1);
                        }

                        return true;
                    }

                    if (uriString.toLowerCase().startsWith("mailto:")) {
                        // "mailto:" is seven characters, so the remainder of the link becomes the
                        // EMAIL extra while the full link is the intent's data.
                        String email = uriString.substring(7);
                        Intent intent = new Intent("android.intent.action.SENDTO");
                        this.startActivityForResult(intent.setData(Uri.parse(uriString)).putExtra("android.intent.extra.EMAIL", email), 3000);
                        return true;
                    }

                    if (isBrowserUri(uri)) {
                        // The address is what follows "browser::". Nothing after the prefix, or a
                        // parse failure, leaves it null, and the VIEW intent is still started and
                        // true returned.
                        Uri browserUri = null;
                        if (isBrowserUri(uri)) {
                            String uriStr = uri.toString();
                            int schemeLength = "browser::".length();
                            if (schemeLength < uriStr.length()) {
                                try {
                                    browserUri = Uri.parse(uriStr.substring(schemeLength, uriStr.length()));
                                } catch (Exception e0) {
                                    Logger.log(e0);
                                }
                            }
                        }

                        this.startActivityForResult(new Intent("android.intent.action.VIEW", browserUri), 3000);
                        return true;
                    }
                }
            } else {
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host)) {
                    // Host names are matched by prefix after lowercasing, so "NATIVE_REPORT2" also
                    // opens the report screen; the result of openActivity becomes the return
                    // value.
                    if (host.equals("native_report") || host.toLowerCase().startsWith("native_report")) {
                        return this.openActivity(ActivityReport.class);
                    }

                    if (host.equals("native_setting") || host.toLowerCase().startsWith("native_setting")) {
                        return this.openActivity(ActivitySetting.class);
                    }

                    if (host.equals("plus.example")) {
                        return openSoupUri(this, uri.toString());
                    }
                }

                String path = uri.getPath();
                // A path ending in /open/write.do is handed to an external VIEW intent; the return
                // value says whether that launch succeeded.
                if (!TextUtils.isEmpty(path) && (path.endsWith("/open/write.do") || path.equals("/open/write.do"))) {
                    boolean opened = false;
                    try {
                        ActivityCompat.startActivityForResult(this, new Intent("android.intent.action.VIEW", uri), 3000, null);
                        opened = true;
                    } catch (Exception e1) {
                        Logger.log(e1);
                    }
                    return opened;
                }

                String lastPathSegment = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(lastPathSegment)) {
                    // The onair path and planMain.do only record a screen view and fall through to
                    // false, so the web view still loads them.
                    if (!path.endsWith("/common/onairUrl.do") && !path.equals("/common/onairUrl.do")) {
                        if (lastPathSegment.equals("planMain.do")) {
                            SBSNewsApplication application = (SBSNewsApplication) this.getApplication();
                            if (application != null) {
                                application.trackScreen("[A] 편성표 화면");
                            }
                        } else if (Pattern.compile("^\\S+.(?i)(mp3|mp4|m3u8)$").matcher(lastPathSegment).find()) {
                            ConnectivityManager connManager = (ConnectivityManager) this.getSystemService("connectivity");
                            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                            if (networkInfo != null) {
                                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    // On mobile data the progress bar is hidden first, because the
                                    // page load is replaced by a dialog or an external player. The
                                    // dialog appears unless both DATANETWORK and ALARM_MOVIE are
                                    // true, and its button labels depend on DATANETWORK. The
                                    // navigation is claimed either way.
                                    this.updateProgress(100);

                                    boolean dataNetwork = PermissionHelper.getPrefBoolean(this, "DATANETWORK", false);
                                    boolean alarmMovie = PermissionHelper.getPrefBoolean(this, "ALARM_MOVIE", false);
                                    if (!dataNetwork || !alarmMovie) {
                                        AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(this);
                                        builder.setMessage(R.string.pop_msg_vod_question);

                                        int buttonTextResPositive = dataNetwork ? R.string.pop_btn_noshow : R.string.pop_btn_setting;
                                        DialogInterface.OnClickListener listenerPositive = new OpenUriOrSettingsClickListener(this, dataNetwork, uri, lastPathSegment);

                                        builder.setPositiveButton(buttonTextResPositive, listenerPositive);

                                        int buttonTextResNegative = dataNetwork ? R.string.str_ok : R.string.pop_btn_cancel;
                                        DialogInterface.OnClickListener listenerNegative = new OpenUriClickListener(this, dataNetwork, uri, lastPathSegment);

                                        builder.setNegativeButton(buttonTextResNegative, listenerNegative);

                                        builder.show();
                                    } else {
                                        this.openMediaIntent(lastPathSegment, uri);
                                    }

                                    return true;
                                }

                                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                                    // On Wi-Fi or WiMAX the media opens directly, and
                                    // openMediaIntent's result decides whether the navigation is
                                    // claimed.
                                    this.updateProgress(100);
                                    return this.openMediaIntent(lastPathSegment, uri);
                                }
                            }
                        }
                    } else {
                        SBSNewsApplication application = (SBSNewsApplication) this.getApplication();
                        if (application != null) {
                            String categoryName = "[A] 온에어";
                            String action = "[A] 버튼선택";
                            String label = "[A] 온에어 버튼";
                            SBSNewsApplication.validateParams(categoryName, action, label);
                            application.trackScreen(categoryName);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            Logger.log(e1);
        }

        return false;
    }

    /**
     * 100 or more hides the bar and 0 or less shows it, each without setting a value. Anything
     * between, such as 45, only moves the bar and leaves its visibility unchanged.
     */
    public final void updateProgress(int progress) {
        ContentLoadingProgressBar bar = this.progressBar;
        if (bar != null) {
            if (progress >= 100) {
                if (bar.getVisibility() == View.VISIBLE) {
                    this.progressBar.setVisibility(View.GONE);
                }
                return;
            }
            if (progress <= 0) {
                if (bar.getVisibility() != View.VISIBLE) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
                return;
            }
            bar.setProgress(progress);
        }
    }

    /**
     * The container, view and callback are stored in the holder before the null check, so reset()
     * on hide finds them even when nothing was shown. The requested orientation and system UI
     * flags are saved in the holder before landscape and full screen are applied.
     */
    public final void showCustomView(View customView, WebChromeClient.CustomViewCallback callback) {
        FrameLayout container = this.customViewContainer;
        FullscreenVideoHolder holder = this.fullscreenHelper;
        holder.customViewContainer = container;
        holder.customView = customView;
        holder.customViewCallback = callback;
        if (container != null && customView != null) {
            if (container.getVisibility() != View.VISIBLE) {
                holder.customViewContainer.setVisibility(View.VISIBLE);
            }
            holder.customViewContainer.addView(holder.customView);
            if (holder.customViewContainer.getContext() instanceof Activity) {
                Activity context = (Activity) holder.customViewContainer.getContext();
                holder.originalOrientation = context.getRequestedOrientation();
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Window window = context.getWindow();
                if (window != null) {
                    // Before Jelly Bean full screen uses the window flag; later versions save the
                    // decor view's visibility flags and set SYSTEM_UI_FLAG_FULLSCREEN.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            holder.originalSystemUiVisibility = decorView.getSystemUiVisibility();
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                }
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                        .getActiveNetworkInfo();
                // Only on a mobile network is RatingPrefs.setKeepScreenOn called, with true, on
                // the window while the full-screen view plays.
                if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    RatingPrefs.setKeepScreenOn(context.getWindow(), true);
                }
            }
        }
    }

    /**
     * Paired with exitAnimation: this screen slides in from the bottom while the screen below
     * holds still.
     */
    public void enterAnimation() {
        this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
    }
}
