/*
 * Hosts web pages in a main WebView and stacks new windows above it, each wrapped in a
 * BrowserPageView inside container and tracked in browserViews. The PageEventListener callbacks
 * update the top window's progress bar and title. Back presses unwind in a fixed order: a custom
 * view first, then the top window's history, then the main page's history, then exit. Downloads go
 * to the system DownloadManager, or to a player app for video and HLS types, and a receiver held
 * between onResume and onPause reports finished downloads. Back presses, intents and close
 * requests act differently when the running class is exactly MainActivity.
 */
package app.browser;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrorix.news.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import app.core.ServerUrls;
import logging.Logger;
import app.news.ui.BaseActivity;
import app.news.ui.MainActivity;
import text.MessageFormatter;
import app.news.settings.NewsSettings;
import app.core.FileSizeUtil;

/**
 * Several branches compare the exact runtime class name with MainActivity's, so only an instance
 * of that exact class gets the exit confirmation and main-URL redirect; a subclass of it takes the
 * other branches.
 */
@Deprecated
public class BrowserActivity extends BaseActivity implements DownloadListener, PageEventListener {
    /**
     * Must be set before onBackPressed, onPageFinished or browseUrl run; onDestroy destroys it and
     * sets it to null.
     */
    public WebView mainView = null;
    /**
     * Shared by every new window built in createNewBrowserView.
     */
    public BrowserWebViewClient webViewClient = null;
    /**
     * Told to hide its custom view when back is pressed while mainView is hidden.
     */
    public BrowserChromeClient chromeClient = null;
    /**
     * Parent of each BrowserPageView added by addChild; onDestroy empties it before destroying
     * mainView.
     */
    public RelativeLayout container = null;
    /**
     * Hidden again by onBackPressed when it restores mainView.
     */
    public LinearLayout customViewContainer = null;
    /**
     * Registered in onResume and unregistered in onPause, so it only hears DOWNLOAD_COMPLETE
     * broadcasts while the screen is in front; each one shows a short toast and then opens the
     * system downloads list.
     */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Toast.makeText(context, BrowserActivity.this.getString(R.string.notice_download_complete), Toast.LENGTH_SHORT).show();

            Intent localIntent = new Intent("android.intent.action.VIEW_DOWNLOADS");
            BrowserActivity.this.startActivity(localIntent);
        }
    };
    /**
     * Stack of new-window views whose last entry is the top one that page events, back presses and
     * removals act on. Null until addChild adds the first; an entry leaves only when its slide-out
     * animation ends.
     */
    public ArrayList<BrowserPageView> browserViews = null;

    /**
     * Percent-encodes only the last path segment and keeps the rest of the URL as is. The name is
     * searched only in the part before the first '?' or '#', so a copy of it in the query is not
     * matched. Example: for .../dir/a b.mp3?x=1 the result is .../dir/a%20b.mp3?x=1. Uri returns
     * the segment decoded, so if the raw URL already holds escapes such as a%20b.mp3 the name is
     * not found, start is -1, substring throws and the original url is returned; a URL with no
     * path segment also ends in the catch.
     */
    public static String getLegalUrl(String url) {
        Logger.trace("## getLegalUrl() url=[%s]", new Object[]{url});
        try {
            String fileName = Uri.parse(url).getLastPathSegment();
            int start = url.split("[?#]", 2)[0].lastIndexOf(fileName);
            String prefix = url.substring(0, start);
            String suffix = url.substring(start + fileName.length());

            Logger.debug(">> fileName=[%s]", new Object[]{fileName});
            Logger.debug(">> prefix=[%s]", new Object[]{prefix});

            fileName = Uri.encode(fileName);

            StringBuilder sb = new StringBuilder(prefix);
            sb.append(fileName).append(suffix);

            Logger.debug(">> return sb.toString()=[%s]", new Object[]{sb.toString()});
            return sb.toString();
        } catch (Exception e) {
            Logger.error(e);
            return url;
        }
    }

    /**
     * Only logs the error; no page or message is shown.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.debug(">> onReceivedError()");
        Logger.debug("++ description: [%s]", description);
        Logger.debug("++ failingUrl: [%s]", failingUrl);
    }

    /**
     * Anything other than a WebView is ignored. The view is wrapped, given the push-up animation,
     * pushed on browserViews and added to container on top of the earlier children.
     */
    public void addChild(View newView) {
        Logger.trace("## addChild() newView=[%s]", newView);

        if (newView instanceof WebView) {
            if (this.browserViews == null) {
                this.browserViews = new ArrayList<>();
            }
            BrowserPageView localView = new BrowserPageView(this, (WebView) newView);
            Animation localAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
            localView.setAnimation(localAnimation);
            this.browserViews.add(localView);
            this.container.addView(localView);
            localView.requestFocus();
            localView.requestLayout();
        }
    }

    /**
     * Only logs the URL.
     */
    @Override
    public void shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(">> shouldOverrideUrlLoading()");
        Logger.debug("++ url: [%s]", url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug(">> onPageStarted()");
        Logger.debug("++ url: [%s]", url);


        // Acts on the top new window's progress bar; the view argument is not consulted. With no
        // new windows open, this callback only logs.
        if ((this.browserViews != null) && (this.browserViews.size() > 0)) {
            this.browserViews.get(this.browserViews.size() - 1).progressBar.setVisibility(View.VISIBLE);
            String str = MessageFormatter.concat(">> onPageStarted() url=", url);
            Logger.debug(str);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.debug(">> onPageFinished()");
        Logger.debug("++ url: [%s]", url);

        String str;
        if ((this.browserViews != null) && (this.browserViews.size() > 0)) {
            BrowserPageView browserView = this.browserViews.get(this.browserViews.size() - 1);
            browserView.progressBar.setVisibility(View.GONE);

            // The title falls back in order: the page title, then the host part of the URL, then
            // the app name.
            String title = browserView.webView.getTitle();
            if ((title == null) || ("".equals(title))) {
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        title = uri.getHost();
                    }
                }
            }
            if ((title == null) || ("".equals(title))) {
                title = browserView.getResources().getString(R.string.app_name);
            }
            browserView.titleView.setText(title);
            str = MessageFormatter.concat(">> onPageFinished() url=", url);
            Logger.debug(str);
        }
        // Runs whether or not any new window is open.
        this.mainView.requestLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.trace("## onActivityResult() requestCode=[%d], resultCode=[%d], intent=[%s]", new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode),
                data});
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Logger.trace("## onBackPressed()");

        // A hidden mainView means a custom view is showing, so it is restored before any window or
        // history is touched.
        if (this.mainView.getVisibility() == View.GONE) {
            this.mainView.setVisibility(View.VISIBLE);
            chromeClient.onHideCustomView();
            customViewContainer.setVisibility(View.GONE);
        } else if ((this.browserViews != null) && (this.browserViews.size() > 0)) {
            // With doBack true the top window goes back only if its history allows; otherwise
            // nothing happens, and the window is not closed here.
            removeNewBrowserView(true);
        } else {
            if ((this.mainView != null) && (this.mainView.getUrl() != null)) {
                Uri localUri = Uri.parse(this.mainView.getUrl());
                localUri.getPath();
                localUri.getHost();

                // On a page containing the news main URL, MainActivity asks to confirm exit. Other
                // classes call the default back handling.
                if (this.mainView.getUrl().contains(ServerUrls.newsMainUrl)) {
                    if (getClass().getName().equals(MainActivity.class.getName())) {
                        showConfirmDialog(R.string.str_exit_message, 1001, 0, true);
                        return;
                    }
                    super.onBackPressed();
                    return;
                }

                // Outside the main news page, back walks mainView's history; when that is empty,
                // MainActivity loads the main news URL instead of exiting.
                if (this.mainView.canGoBack()) {
                    this.mainView.goBack();
                    return;
                } else if (getClass().getName().equals(MainActivity.class.getName())) {
                    browseUrl(ServerUrls.newsMainUrl);
                    return;
                }
            }

            // Reached when mainView has no URL, or for other classes whose page history is empty:
            // MainActivity asks to confirm exit, other classes close with a slide-down transition.
            if (getClass().getName().equals(MainActivity.class.getName())) {
                showConfirmDialog(R.string.str_exit_message, 1001, 0, true);
            } else {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.trace("## onConfigurationChanged() newConfig=[%s]", newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.trace("## onCreate() savedInstanceState=[%s]", savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger.trace("## onDestroy()");
        super.onDestroy();

        // Container children are removed before the main view is destroyed, so it is already
        // detached when destroy runs. Popups still open are destroyed with it.
        if (this.browserViews != null) {
            for (BrowserPageView browserView : this.browserViews) {
                if (browserView.webView != null) {
                    browserView.webView.destroy();
                    browserView.webView = null;
                }
            }
        }
        if (this.mainView != null) {
            if (this.container != null) {
                this.container.removeAllViews();
            }
            this.mainView.destroy();
            this.mainView = null;
        }
    }

    /**
     * Either hands media to a player app or queues a download. After a queued download, or after
     * any exception, the top new window is closed through forcedRemoveBrowserView; a started
     * player returns without closing it.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long size) {
        Logger.trace("## onDownloadStart() url=[%s], userAgent=[%s], contentDisposition=[%s], mimeType=[%s], size=[%l]", url, userAgent, contentDisposition, mimeType, size);
        try {
            // Video types and HLS playlists go to a VIEW intent that carries the URL and the MIME
            // type.
            if ((mimeType != null) && ((mimeType.startsWith("video/")) || (mimeType.contains("x-mpegurl")) || (mimeType.contains("vnd.apple.mpegurl")))) {
                Intent videoIntent = new Intent("android.intent.action.VIEW");
                Uri videoUri = Uri.parse(url);
                videoIntent.setDataAndType(videoUri, mimeType);

                try {
                    if (mimeType.indexOf("application/vnd.android.package-archive") >= 0) {
                        startActivity(videoIntent);
                    } else {
                        startActivity(videoIntent);
                    }
                    return;
                } catch (ActivityNotFoundException ex) {
                    // No player available: fall through to a regular download
                    Logger.error(ex);
                }
            }

            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            // Makes the saved name readable. Example: "a%20b.mp3" becomes "a b.mp3"; a '+' also
            // becomes a space. A decoded '/' starts a folder, so only the name after it is kept.
            fileName = new File(URLDecoder.decode(fileName)).getName();

            // Same as Context.DOWNLOAD_SERVICE.
            DownloadManager localDownloadManager = (DownloadManager) getSystemService("download");

            // The request uses getLegalUrl so that the file-name segment is percent-encoded.
            Uri localUri = Uri.parse(getLegalUrl(url));
            DownloadManager.Request localRequest = new DownloadManager.Request(localUri);
            localRequest.setTitle(fileName);
            localRequest.setDescription("Downloading " + fileName);
            // Copies the WebView cookies for this URL so the download request carries the page's
            // cookies.
            CookieManager localCookieManager = CookieManager.getInstance();
            String str1 = localCookieManager.getCookie(url);
            localRequest.addRequestHeader("Cookie", str1);
            // 3 is NETWORK_MOBILE (1) | NETWORK_WIFI (2), allowing both.
            localRequest.setAllowedNetworkTypes(3);
            localRequest.setVisibleInDownloadsUi(true);
            localRequest.setMimeType(mimeType);
            // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED: the notification stays after the download
            // ends.
            if (Build.VERSION.SDK_INT > 14) {
                localRequest.setNotificationVisibility(1);
            }
            Logger.info("Path=" + Environment.getExternalStorageDirectory() + "/Download/" + fileName);
            // Saves under the public Download folder with the decoded name from above.
            localRequest.setDestinationInExternalPublicDir("Download", fileName);
            localDownloadManager.enqueue(localRequest);
            // Closes the top new window, if one is open.
            forcedRemoveBrowserView();
            return;
        } catch (Exception e) {
            Logger.error(e);
            forcedRemoveBrowserView();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.debug(">> onNewIntent()");
        Logger.debug("++ intent: [%s]", intent);

        super.onNewIntent(intent);
        if (intent != null) {
            try {
                String str1 = "android.intent.action.VIEW";
                String str2 = intent.getAction();
                // Only VIEW intents are handled. A screen that is not MainActivity starts
                // MainActivity and forwards the PUSH_MSG_NEWSID extra under the same key, even
                // when it is null; MainActivity itself only logs the id here.
                if (str1.equals(str2)) {
                    String newsId = intent.getStringExtra("PUSH_MSG_NEWSID");
                    Logger.info("++ newsid = [%s]", newsId);

                    Class localClass2 = MainActivity.class;
                    String str6 = localClass2.getName();
                    String str5 = getClass().getName();
                    if (!str6.equals(str5)) {
                        Bundle localBundle2 = new Bundle();
                        String str7 = "PUSH_MSG_NEWSID";
                        localBundle2.putString(str7, newsId);
                        Intent localMainActivity2 = new Intent(this, MainActivity.class);
                        localMainActivity2.putExtras(localBundle2);
                        startActivity(localMainActivity2);
                    }

                }

            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onPause() {
        Logger.trace("## onPause()");
        super.onPause();

        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(downloadReceiver);
        if (this.mainView != null) {
            this.mainView.onPause();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.trace("## onRestoreInstanceState() savedInstanceState=[%s]", savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
        if (this.mainView != null) {
            this.mainView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        Logger.trace("## onResume()");
        IntentFilter localIntentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // Registered on every resume and removed on every pause, so there is one registration
        // while the screen is in front.
        registerReceiver(downloadReceiver, localIntentFilter);
        super.onResume();
        if (this.mainView != null) {
            this.mainView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.trace("## onConfigurationChanged() outState=[%s]", outState);
        super.onSaveInstanceState(outState);
        if (this.mainView != null) {
            // Saves mainView's back/forward list into the same bundle that onRestoreInstanceState
            // reads.
            this.mainView.saveState(outState);
        }
    }

    /**
     * Creates the NewsSettings singleton on first use. It then loads url into mainView only when
     * the network is available; otherwise it shows the temporary network failure alert and loads
     * nothing.
     */
    public final void browseUrl(String url) {
        Logger.trace("## browseUrl() url=[%s]", new Object[]{url});
        if (NewsSettings.instance == null) {
            NewsSettings.instance = new NewsSettings(this);
        }
        if (!FileSizeUtil.isNetworkAvailable(this)) {
            showAlertDialog(R.string.pop_msg_network_tmp_fail, 4001, true);
            return;
        }

        this.mainView.loadUrl(url);
    }

    /**
     * Builds a full-size WebView for a new window, sets it up through client.configureWebView,
     * gives it the passed chrome client and the shared webViewClient, and pushes it with addChild.
     * The view is then placed in the WebViewTransport held in resultMsg.obj before the message is
     * sent, which is how WebView receives the new window; a message without a transport makes the
     * cast throw. view, isDialog and isUserGesture are only logged.
     */
    public void createNewBrowserView(BrowserChromeClient client, WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Logger.trace("## createNewBrowserView() client=[%s], view=[%s], isDialog=[%d], isUserGesture[%d], resultMsg=[%s]", client, view, isDialog, isUserGesture, resultMsg);
        WebView newBrowserView = new WebView(this);

        client.configureWebView(newBrowserView);

        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        newBrowserView.setLayoutParams(localLayoutParams);
        newBrowserView.setWebChromeClient(client);
        newBrowserView.setWebViewClient(webViewClient);
        addChild(newBrowserView);
        WebView.WebViewTransport localWebViewTransport = (WebView.WebViewTransport) resultMsg.obj;
        localWebViewTransport.setWebView(newBrowserView);
        resultMsg.sendToTarget();
    }

    /**
     * Closes the top new window with the slide-out animation; does nothing when none is open.
     */
    public void forcedRemoveBrowserView() {
        Logger.trace("## forcedRemoveBrowserView() doBack=[%d]", Boolean.valueOf(false));
        if ((this.browserViews != null) && (this.browserViews.size() > 0)) {
            removeNewBrowserView(false);
        }
    }

    /**
     * With a new window open, closes the top one, whatever webView is passed. With none, finishes
     * the screen unless it is exactly MainActivity.
     */
    public void closeBrowserView(WebView webView) {
        if ((this.browserViews != null) && (this.browserViews.size() > 0)) {
            removeNewBrowserView(false);
        } else {
            String str1 = getClass().getName();
            String str2 = MainActivity.class.getName();

            if (!str1.equals(str2)) {
                finish();
            }
        }
    }

    /**
     * Needs at least one entry in browserViews, or get throws; each caller here checks first. With
     * doBack, the top window only goes back in its own history. Without it, the window is set to
     * GONE with a slide-out animation that starts after a 300 ms offset. When the animation ends,
     * its WebView is destroyed and the window is removed from container and from the end of the
     * list.
     */
    public final void removeNewBrowserView(boolean doBack) {
        Logger.trace("## removeNewBrowserView() doBack=[%d]", doBack);
        final BrowserPageView browserView = browserViews.get(browserViews.size() - 1);
        if (doBack) {
            if ((browserView.webView != null) && (browserView.webView.canGoBack())) {
                if (browserView.webView != null) {
                    browserView.webView.goBack();
                }
            }
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            animation.setStartOffset(300L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    Logger.trace("## browserView[%s] onAnimationEnd() animation=[%s]", browserView, animation);
                    // Skips the teardown when webView was already set to null, as onDestroy does.
                    if (browserView.webView != null) {
                        browserView.removeAllViews();
                        browserView.webView.destroy();
                        browserView.webView = null;
                    }
                    container.removeView(browserView);
                    browserViews.remove(browserViews.size() - 1);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                    Logger.trace("## browserView[%s] onAnimationRepeat() animation=[%s]", browserView, animation);
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                    Logger.trace("## browserView[%s] onAnimationStart() animation=[%s]", browserView, animation);
                }
            });
            browserView.setAnimation(animation);
            browserView.setVisibility(View.GONE);
        }
    }
}
