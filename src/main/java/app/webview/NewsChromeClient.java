/*
 * Browser-chrome callbacks for the news WebView: new and closed windows, fullscreen video, page
 * progress and file uploads. Each listener field is optional. When one is set, it is cast to a
 * concrete handler type (WindowHandler, FullscreenHandler, ProgressHandler, or FileChooserHolder
 * and ActivityHolder) whose owner activity does the real work, so an assigned listener of another
 * type makes the cast fail. loading and progress are shared with NewsWebViewClient, which resets
 * them at page start and finish, so progress is forwarded only while a page loads.
 */
package app.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.browser.ActivityHolder;
import app.browser.FullscreenVideoHolder;
import app.browser.UrlNavigationClient;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.RatingPrefs;
import logging.Logger;

import com.garrorix.news.webkit.ActivityNewsWeb;
import com.garrorix.news.webkit.ActivityNewsWeb.FullscreenHandler;
import com.garrorix.news.webkit.ActivityNewsWeb.ProgressHandler;
import com.garrorix.news.webkit.ActivityNewsWeb.WindowHandler;
import com.garrorix.news.webkit.WebViewPool;

import callback.CustomViewEventListener;
import callback.FileChooserHost;
import callback.PageEventListener;
import callback.ProgressListener;

public final class NewsChromeClient extends WebChromeClient
{
    /**
     * window, file chooser, progress and custom view listeners
     **/
    public PageEventListener windowListener;
    public FileChooserHost fileChooserHost;
    public ProgressListener progressListener;
    public CustomViewEventListener customViewListener;

    /**
     * Set true by NewsWebViewClient.onPageStarted and false by onPageFinished; progress is
     * forwarded to the owner only while it is true.
     */
    public boolean loading = true;
    /**
     * Last value seen in onProgressChanged; reset to 0 at page start and finish.
     */
    public int progress;
    public final Context context;

    public NewsChromeClient(Context context)
    {
        this.context = context;
    }

    @Override
    public void onCloseWindow(WebView window)
    {
        if (windowListener != null)
        {
            // Closed windows are matched by identity hash against the pool's pending windows;
            // removing the entry means each pending window is notified at most once.
            WebViewPool pool = WebViewPool.getInstance();
            int windowHash = window.hashCode();
            if (pool.pendingWindows.containsKey(windowHash))
            {
                WebViewPool.PendingWindow pendingWindow = pool.pendingWindows.remove(windowHash);
                if (pendingWindow != null)
                {
                    pendingWindow.onWindowClosed();
                }
            }
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message msg)
    {
        boolean res = false;
        if (windowListener != null)
        {
            // A new BaseWebView is built for every request. When owner.openWindow refuses it, msg
            // is never sent and no window is attached, though true is still returned.
            BaseWebView newWebView = new BaseWebView(context);
            ActivityNewsWeb owner = ((WindowHandler) windowListener).owner;
            if (isDialog)
            {
                // open the new window in a new web activity
                if (owner.openWindow(newWebView, null))
                {
                    // The new view is handed to the WebView through the transport message and kept
                    // in the shared pool, and a new ActivityNewsWeb is started with request code
                    // 3000 to show it.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
                    transport.setWebView(newWebView);
                    msg.sendToTarget();
                    WebViewPool.getInstance().pool.add(newWebView);
                    ActivityCompat.startActivityForResult(owner, new Intent(owner, ActivityNewsWeb.class), 3000, null);
                }
            }
            else
            {
                // other window activation
                BaseWebView hiddenWebView = null;
                // For a non-dialog popup the transport receives a hidden WebView whose
                // UrlNavigationClient is given the opener view, while newWebView only goes to
                // openWindow; with a null opener the transport receives null.
                if (view != null)
                {
                    hiddenWebView = new BaseWebView(owner);
                    hiddenWebView.setWebChromeClient(new WebChromeClient());
                    hiddenWebView.setWebViewClient(new UrlNavigationClient(view, hiddenWebView));
                }
                if (owner.openWindow(newWebView, null))
                {
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
                    transport.setWebView(hiddenWebView);
                    msg.sendToTarget();
                }
            }
            res = true;
        }
        else
        {
            // Without a window listener the platform default decides, which refuses the popup.
            res = super.onCreateWindow(view, isDialog, isUserGesture, msg);
        }
        return res;
    }

    @Override
    public void onHideCustomView()
    {
        // Tears down fullscreen video. It tells the WebView's callback the view is hidden, empties
        // and hides the container, and then restores the window state the holder saved.
        super.onHideCustomView();
        if (customViewListener != null)
        {
            ActivityNewsWeb owner = ((FullscreenHandler) customViewListener).owner;
            FullscreenVideoHolder fullscreenHolder = owner.fullscreenHelper;
            if (fullscreenHolder.customViewCallback != null)
                fullscreenHolder.customViewCallback.onCustomViewHidden();
            if (fullscreenHolder.customViewContainer != null)
            {
                if (fullscreenHolder.customViewContainer.getChildCount() > 0)
                {
                    fullscreenHolder.customViewContainer.removeAllViews();
                }
                if (fullscreenHolder.customViewContainer.getVisibility() == View.VISIBLE)
                {
                    fullscreenHolder.customViewContainer.setVisibility(View.GONE);
                }
                // SCREEN_ORIENTATION_UNSPECIFIED is -1, so any saved orientation of -1 or higher
                // is restored here.
                if (fullscreenHolder.originalOrientation >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                {
                    final Context context = fullscreenHolder.customViewContainer.getContext();
                    if (context instanceof Activity)
                    {
                        Activity activity = (Activity) context;
                        // turn screen keep off
                        RatingPrefs.setKeepScreenOn(activity.getWindow(), false);
                        // restore orientation
                        activity.setRequestedOrientation(fullscreenHolder.originalOrientation);
                        fullscreenHolder.originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                        // restore system ui
                        final Window window = activity.getWindow();
                        if (window != null)
                        {
                            // Below Jelly Bean only the fullscreen window flag is cleared.
                            // Otherwise the decor view gets back the system UI visibility saved in
                            // the holder, and -1 then marks that value as used.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                            {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                            else
                            {
                                final View decorView = window.getDecorView();
                                if (decorView != null)
                                {
                                    decorView.setSystemUiVisibility(fullscreenHolder.originalSystemUiVisibility);
                                    fullscreenHolder.originalSystemUiVisibility = -1;
                                }
                            }
                        }
                    }
                }
            }
            // reset() runs last so the fields read above still held their saved values.
            fullscreenHolder.reset();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        // Only a rise over the last stored value reaches the owner. With progress at 40, a
        // callback of 30 is dropped but stored, so a following 35 is forwarded.
        if (loading && progressListener != null && newProgress > progress)
        {
            ((ProgressHandler) progressListener).owner.updateProgress(newProgress);
        }
        progress = newProgress;
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
    {
        // The owner shows the view; the requested orientation argument is not passed on.
        super.onShowCustomView(view, requestedOrientation, callback);
        if (customViewListener != null)
        {
            ((FullscreenHandler) customViewListener).owner.showCustomView(view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
        // The super result is returned only when no host is set; with a host the method returns
        // true, so the WebView waits for the stored callback to be answered.
        boolean res = super.onShowFileChooser(v, filePathCallback, fileChooserParams);
        if (fileChooserHost != null)
        {
            // The host must be a FileChooserHolder that is also an ActivityHolder; the callback
            // and params are stored on it so they outlive this call while the picker runs.
            FileChooserHolder holder = (FileChooserHolder) fileChooserHost;
            // capture info
            holder.fileCallback = filePathCallback;
            holder.fileChooserParams = fileChooserParams;
            // extracting accept types
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            if (acceptTypes != null)
                for (int index = 0; index < acceptTypes.length; index++)
                {
                    String acceptType = acceptTypes[index];
                }
            ActivityHolder activityHolder = (ActivityHolder) holder;
            Logger.d("++ acceptType: [%s]", acceptTypes);
            Logger.d("++ capture: [%s]", null);
            int sdk = Build.VERSION.SDK_INT;
            Intent intent;
            // build the picker intent for the platform version
            if (sdk >= Build.VERSION_CODES.LOLLIPOP && activityHolder.fileChooserParams != null)
            {
                intent = activityHolder.fileChooserParams.createIntent();
            }
            else if (sdk >= Build.VERSION_CODES.KITKAT)
            {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE);
            }
            else
            {
                intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            }
            if (acceptTypes != null && acceptTypes.length == 1 && !TextUtils.isEmpty(acceptTypes[0]))
            {
                if (sdk >= Build.VERSION_CODES.KITKAT)
                {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {acceptTypes[0]});
                }
                intent.setType(acceptTypes[0]);
            }
            Logger.d("++ intent: [%s]", intent);
            Activity activity = activityHolder.activity;
            if (activity != null && !activity.isFinishing())
            {
                // storage permission is required below Android 10
                if (sdk < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ValueCallback<?> callback = activityHolder.fileCallback;
                    if (callback != null)
                    {
                        callback.onReceiveValue(null);
                    }
                }
                else
                {
                    // Request code 3002 from Lollipop on and 3001 below tell the two platform
                    // paths apart for whoever handles the result.
                    ActivityCompat.startActivityForResult(activity, Intent.createChooser(intent, "\uc120\ud0dd\ud558\uae30"),
                            sdk >= Build.VERSION_CODES.LOLLIPOP ? 3002 : 3001, null);
                }
            }
            res = true;
        }
        return res;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        // Both overloads forward to the owner's showCustomView in the same way.
        super.onShowCustomView(view, callback);
        if (customViewListener != null)
        {
            ((FullscreenHandler) customViewListener).owner.showCustomView(view, callback);
        }
    }
}
