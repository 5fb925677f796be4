/*
 * Stand-in for the device: the host driver that stubs/run-app runs under Robolectric. It does only
 * what Android, the user, the page and FCM would do: launches the launcher activity with the
 * MAIN/LAUNCHER intent, runs the loopers until the app is idle, follows each activity the app
 * starts, runs the script's actions, and after each step prints the resumed activity, its visible
 * texts, a showing dialog and posted notifications, and saves a PNG of the screen in target/screens/.
 */
package com.garrorix.news.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = AppHost.ImagesMedia.class)
public class AppHost
{
    /** The activities the app has started and not finished, the top one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private int step;
    private String lastToast;
    /** The last intent the app sent outside itself (a gallery or camera it waits on). */
    private Intent outside;
    /** How far ahead the app's timers run by themselves after an action (the `pace` action sets it). */
    private long pace = 3000;

    @Test
    public void run() throws Exception
    {
        String script = System.getProperty("app.script", "");
        // the device trusts the server stand-in's TLS side (stubs/run-app hands its certificate to this JVM only)
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("app.trustStore"));
        System.setProperty("javax.net.ssl.trustStorePassword", System.getProperty("app.trustStorePassword"));
        List<String> lines = script.isEmpty() ? new ArrayList<>()
                : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // a device has its own id
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                String.format("%016x", new java.util.Random().nextLong()));
        webViewProvider();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        header("launch");
        launch(launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        report();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            header(line);
            act(line);
            report();
        }
    }

    private void act(String line) throws Exception
    {
        String[] words = line.split("\\s+", 3);
        Activity top = top();
        Dialog dialog = showingDialog();
        switch (words[0]) {
            case "button":
                int which = words[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                        : words[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                Button button = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                        : dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which) : null;
                if (button == null) {
                    throw new IllegalStateException("no dialog button " + words[1]);
                }
                button.performClick();
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (top != null) {
                    top.onBackPressed();
                }
                break;
            case "click":
                view(top, words[1]).performClick();
                break;
            case "view":
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "type":
                ((TextView) view(top, words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "start":
                Intent intent = new Intent().setClassName(top != null ? top.getPackageName() : RuntimeEnvironment.getApplication().getPackageName(), words[1]);
                if (words.length > 2) {
                    intent.putExtras(pairs(words[2]));
                }
                launch(intent);
                break;
            case "result":
                String[] parts = line.split("\\s+");
                Intent data = parts.length > 3 ? new Intent().setData(Uri.parse(parts[3])) : null;
                if (parts[2].equals("ok") && data != null && "media".equals(data.getData().getAuthority())) {
                    MediaStore.file(data.getData()); // the item the user picked or shot
                }
                Uri output = outside == null ? null : outside.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                if (parts[2].equals("ok") && output != null) {
                    try (java.io.OutputStream out = top.getContentResolver().openOutputStream(output)) {
                        MediaStore.picture(out); // the camera saves its photo where it was asked to
                    }
                }
                shadowOf(top).callOnActivityResult(Integer.parseInt(parts[1]),
                        parts[2].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                break;
            case "link":
                WebView web = webView(top);
                WebViewClient client = shadowOf(web).getWebViewClient();
                boolean handled = client != null && client.shouldOverrideUrlLoading(web, words[1]);
                System.out.println("  link " + (handled ? "handled by the app" : "loads in the page"));
                if (!handled) {
                    web.loadUrl(words[1]);
                }
                break;
            case "js":
                Object bridge = shadowOf(webView(top)).getJavascriptInterface("android");
                String[] args = words.length > 2 ? words[2].split("\\s+") : new String[0];
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(words[1]) && method.getParameterCount() == args.length) {
                        method.setAccessible(true);
                        Object[] values = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            Class<?> type = method.getParameterTypes()[i];
                            values[i] = type == boolean.class ? Boolean.parseBoolean(args[i])
                                    : type == int.class ? Integer.parseInt(args[i]) : args[i];
                        }
                        Object answer = method.invoke(bridge, values);
                        System.out.println("  js " + words[1] + " -> " + answer);
                    }
                }
                break;
            case "page":
                page(top, words[1], words.length > 2 ? words[2] : "");
                break;
            case "network":
                ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                int type = words[1].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
                shadowOf(connectivity).setActiveNetworkInfo(words[1].equals("none") ? null
                        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "push":
            case "token":
                Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
                Class<?> serviceClass = Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                        .queryIntentServices(event, 0).get(0).serviceInfo.name);
                @SuppressWarnings("unchecked")
                Object service = Robolectric.buildService((Class<? extends android.app.Service>) serviceClass).create().get();
                if (words[0].equals("token")) {
                    // the client now holds the new token, as FCM's does
                    com.google.firebase.iid.FirebaseInstanceId.prefs().edit().putString("token", words[1]).commit();
                    serviceClass.getMethod("onNewToken", String.class).invoke(service, words[1]);
                } else {
                    Bundle bundle = pairs(line.substring(5).trim());
                    Class<?> messageClass = Class.forName("com.google.firebase.messaging.RemoteMessage");
                    serviceClass.getMethod("onMessageReceived", messageClass)
                            .invoke(service, messageClass.getConstructor(Bundle.class).newInstance(bundle));
                }
                break;
            case "grant":
                // Permissions are granted directly, with no system dialog and no
                // onRequestPermissionsResult call, both of which a device shows and makes when the
                // app requests permissions.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(line.substring(6).trim().split("\\s+"));
                break;
            case "loaded":
                // The load events fire back to back: onPageStarted, a single onProgressChanged of
                // 100, then onPageFinished, whereas a WebView reports its progress in steps while
                // it loads.
                WebView page = webView(top);
                String pageUrl = page.getUrl();
                shadowOf(page).pushEntryToHistory(pageUrl);
                if (shadowOf(page).getWebViewClient() != null) {
                    shadowOf(page).getWebViewClient().onPageStarted(page, pageUrl, null);
                }
                if (shadowOf(page).getWebChromeClient() != null) {
                    shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
                }
                if (shadowOf(page).getWebViewClient() != null) {
                    shadowOf(page).getWebViewClient().onPageFinished(page, pageUrl);
                }
                break;
            case "menu":
                RoboMenu menu = new RoboMenu(top);
                top.onCreateOptionsMenu(menu);
                top.onPrepareOptionsMenu(menu);
                for (int i = 0; i < menu.size(); i++) {
                    System.out.println("  menu " + menu.getItem(i).getItemId() + ": " + menu.getItem(i).getTitle());
                }
                if (words.length > 1) {
                    top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(Integer.parseInt(words[1])));
                }
                break;
            case "scroll":
                webView(top).scrollTo(0, Integer.parseInt(words[1]));
                break;
            case "pull":
                if (words.length < 2) {
                    pull(top);
                    break;
                }
                View pulled = view(top, words[1]);
                long downTime = android.os.SystemClock.uptimeMillis();
                float pullY = 10;
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                    MotionEvent touch = MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, 100, pullY, 0);
                    pulled.dispatchTouchEvent(touch);
                    touch.recycle();
                    pullY += 200;
                }
                break;
            case "notification":
                NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                android.service.notification.StatusBarNotification tapped = null;
                for (android.service.notification.StatusBarNotification posted : notifications.getActiveNotifications()) {
                    if (String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).contains(words[1])) {
                        tapped = posted;
                    }
                }
                if (tapped == null) {
                    throw new IllegalStateException("no notification saying " + words[1]);
                }
                tapped.getNotification().contentIntent.send();
                if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notifications.cancel(tapped.getTag(), tapped.getId());
                }
                break;
            case "server":
                ProcessHandle.of(Long.getLong("news.server.pid", -1)).ifPresent(server -> {
                    server.destroy();
                    server.onExit().join();
                });
                break;
            case "wait":
                settle(Long.parseLong(words[1]));
                break;
            case "pace":
                pace = Long.parseLong(words[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + line);
        }
        settle(0);
    }

    /** The device's WebView provider, for its static calls (a picked file's result); Robolectric has none. */
    private static void webViewProvider() throws Exception
    {
        ClassLoader loader = WebView.class.getClassLoader();
        // Only parseFileChooserResult gives a value: the intent's single data URI for RESULT_OK,
        // otherwise null; every other Statics or provider call returns null rather than doing what
        // a real WebView provider does.
        Object statics = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider$Statics")},
                (proxy, method, args) -> method.getName().equals("parseFileChooserResult") && (int) args[0] == Activity.RESULT_OK
                        && args[1] != null && ((Intent) args[1]).getData() != null ? new Uri[] {((Intent) args[1]).getData()} : null);
        Object provider = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider")},
                (proxy, method, args) -> method.getName().equals("getStatics") ? statics : null);
        java.lang.reflect.Field instance = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        instance.set(null, provider);
    }

    /** What the page's WebView tells the screen's clients (the page can't run under Robolectric). */
    private void page(Activity top, String event, String arg) throws Exception
    {
        WebView web = webView(top);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        switch (event) {
            case "start":
                client.onPageStarted(web, web.getUrl(), null);
                break;
            case "progress":
                chrome.onProgressChanged(web, Integer.parseInt(arg));
                break;
            case "finish":
                client.onPageFinished(web, web.getUrl());
                break;
            case "cookie":
                CookieManager.getInstance().setCookie(web.getUrl(), arg);
                break;
            case "download":
                String[] download = arg.split("\\s+");
                DownloadManager manager = (DownloadManager) top.getSystemService(Context.DOWNLOAD_SERVICE);
                int before = shadowOf(manager).getRequestCount();
                // The download always reports 1024 bytes and an empty content disposition, and
                // application/octet-stream when the script names no type, whatever the real file
                // is.
                shadowOf(web).getDownloadListener().onDownloadStart(download[0], web.getSettings().getUserAgentString(),
                        "", download.length > 1 ? download[1] : "application/octet-stream", 1024);
                for (int i = before; i < shadowOf(manager).getRequestCount(); i++) {
                    DownloadManager.Request request = shadowOf(manager).getRequest(i);
                    System.out.println("  download enqueued: " + shadowOf(request).getUri() + " as " + shadowOf(request).getTitle()
                            + ", headers " + shadowOf(request).getRequestHeaders() + ", networks " + shadowOf(request).getAllowedNetworkTypes());
                }
                break;
            case "file":
                chrome.onShowFileChooser(web, value -> System.out.println("  page file input got: "
                        + (value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value)), new WebChromeClient.FileChooserParams() {
                    // The file chooser's parameters are fixed: single-file open mode, capture
                    // never enabled, no title or filename hint, and only the one accept type from
                    // the script.
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[] {arg}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(arg.isEmpty() ? "*/*" : arg); }
                });
                break;
            case "video":
                if (arg.equals("show")) {
                    chrome.onShowCustomView(new android.widget.FrameLayout(top), () -> System.out.println("  page video: fullscreen ended"));
                } else {
                    chrome.onHideCustomView();
                }
                break;
            case "window":
                String[] window = arg.split("\\s+");
                WebView.WebViewTransport transport = web.new WebViewTransport();
                // the new window loads the URL once the app hands its web view back
                Message message = Message.obtain(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        WebView opened = ((WebView.WebViewTransport) msg.obj).getWebView();
                        WebViewClient openedClient = opened == null ? null : shadowOf(opened).getWebViewClient();
                        if (opened != null && (openedClient == null || !openedClient.shouldOverrideUrlLoading(opened, window[0]))) {
                            opened.loadUrl(window[0]);
                        }
                    }
                }, 0, transport);
                // The window request is always reported as coming from a user gesture.
                boolean opened = chrome.onCreateWindow(web, window.length > 1 && window[1].equals("dialog"), true, message);
                System.out.println("  window " + (opened ? "opened by the app" : "refused"));
                break;
            case "close":
                chrome.onCloseWindow(web);
                break;
            case "ssl":
                // Every SSL error is an untrusted-certificate error with no certificate attached;
                // proceed and cancel only print.
                client.onReceivedSslError(web, new SslErrorHandler() {
                    public void proceed() { System.out.println("  page ssl: proceed"); }
                    public void cancel() { System.out.println("  page ssl: cancel"); }
                }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, web.getUrl()));
                break;
            default:
                throw new IllegalArgumentException("unknown page event: " + event);
        }
    }

    /** The user's pull-down gesture on the screen's pull-to-refresh layout. */
    private static void pull(Activity top) throws Exception
    {
        List<SwipeRefreshLayout> layouts = new ArrayList<>();
        shown(top.getWindow().getDecorView(), SwipeRefreshLayout.class, layouts);
        if (layouts.isEmpty()) {
            throw new IllegalStateException("no pull-to-refresh on " + top);
        }
        View layout = layouts.get(0);
        long time = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 1010, MotionEvent.ACTION_UP, x, 1000, 0));
        // the spinner's animations run to their end (a device draws their frames)
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < 4; i++) {
            for (int c = 0; c < ((ViewGroup) layout).getChildCount(); c++) {
                View child = ((ViewGroup) layout).getChildAt(c);
                if (child.getAnimation() != null) {
                    child.clearAnimation();
                    end.invoke(child);
                }
            }
        }
        System.out.println("  pull: " + (((SwipeRefreshLayout) layout).isRefreshing() ? "refreshing" : "not refreshing"));
    }

    /** The `k=v ...` of a script line as string values. */
    private static Bundle pairs(String text)
    {
        Bundle bundle = new Bundle();
        for (String pair : text.split("\\s+")) {
            int eq = pair.indexOf('=');
            bundle.putString(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return bundle;
    }

    /** The view with that id (`android:<id>` for the framework's ids). */
    private static View view(Activity top, String name)
    {
        String[] id = name.split(":", 2);
        View view = top.findViewById(top.getResources().getIdentifier(id[id.length - 1], "id",
                id.length > 1 ? id[0] : top.getPackageName()));
        if (view == null) {
            throw new IllegalStateException("no view " + name);
        }
        return view;
    }

    /** The page's web view: the shown one that is deepest in the screen. */
    private static WebView webView(Activity activity)
    {
        List<WebView> found = new ArrayList<>();
        shown(activity.getWindow().getDecorView(), WebView.class, found);
        if (found.isEmpty()) {
            throw new IllegalStateException("no web view on " + activity);
        }
        return found.get(found.size() - 1);
    }

    /** The shown views of a type in the tree, outer ones first. */
    private static <T> void shown(View view, Class<T> type, List<T> out)
    {
        if (type.isInstance(view) && view.isShown()) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    private Activity top()
    {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the activity that resolves the intent, as the system would. */
    private void launch(Intent intent) throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Class<? extends Activity> cls = resolve(context, intent);
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Only the singleTop launch mode and FLAG_ACTIVITY_SINGLE_TOP are honoured, and only
        // against the top activity; singleTask and singleInstance activities start as new
        // instances on this one stack, and task flags are ignored, where Android would reuse an
        // existing instance or use another task.
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || context.getPackageManager().getActivityInfo(new ComponentName(context, cls), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (previous != null && previous.get().getClass() == cls && singleTop) {
            previous.newIntent(intent);
            settle(0);
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TOP acts only together with FLAG_ACTIVITY_SINGLE_TOP, handing the
        // intent to the existing instance; with CLEAR_TOP alone a new instance starts on top,
        // where Android finishes the activities above and recreates the target.
        for (int i = stack.size() - 2; i >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
            if (stack.get(i).get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).get().finish();
                }
                stack.get(i).newIntent(intent);
                return;
            }
        }
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        startIntents.add(intent);
        if (previous != null) {
            previous.stop();
        }
        settle(0);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Context context, Intent intent) throws ClassNotFoundException
    {
        if (intent.getComponent() != null) {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no activity for " + intent);
        }
        // The first matching activity is taken; Android shows a chooser when several match and
        // none is the default.
        return (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    }

    /** Runs the main looper, the clock and the app's threads until nothing is left to do. */
    private void settle(long waitMs) throws Exception
    {
        // Time is virtual: a timer due within pace, or within the asked wait, is reached by moving
        // the looper's clock forward, so it fires in far less real time than on a device, while
        // timers further out wait for a later step.
        long end = System.currentTimeMillis() + Math.max(waitMs, 0) + 8000;
        long quietSince = System.currentTimeMillis();
        long clockLeft = waitMs;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            long now = android.os.SystemClock.uptimeMillis();
            if (next > 0 && next - now <= Math.max(clockLeft, pace)) {
                long delta = Math.max(next - now, 0);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delta));
                clockLeft = Math.max(clockLeft - delta, 0);
                busy = true;
            }
            busy |= follow();
            // an AsyncTask still working in the background
            busy |= ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400 && clockLeft == 0) {
                break;
            }
            Thread.sleep(20);
        }
        if (clockLeft > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockLeft));
        }
    }

    /** Starts the activities the app asked for and closes those that finished. @return whether anything changed. */
    private boolean follow() throws Exception
    {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            // Intents for other apps are only recorded in outside and never started, unlike a
            // device, which opens the other app; a later result line stands for that app's answer.
            if (next.getComponent() == null && !RuntimeEnvironment.getApplication().getPackageName().equals(next.getPackage())) {
                List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(next, 0);
                if (found.isEmpty() || !found.get(0).activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("  -> outside the app: " + next);
                    outside = next;
                    continue;
                }
            }
            if (next.getComponent() != null && !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("  -> outside the app: " + next);
                outside = next;
                continue;
            }
            System.out.println("  -> started " + next);
            launch(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                changed = true;
                int resultCode = shadowOf(activity).getResultCode();
                Intent resultData = shadowOf(activity).getResultIntent();
                Intent started = startIntents.get(i);
                stack.remove(i);
                startIntents.remove(i);
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                System.out.println("  <- finished " + activity.getClass().getName());
                if (i == stack.size() && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    try {
                        shadowOf(below.get()).receiveResult(started, resultCode, resultData);
                    } catch (RuntimeException notForResult) {
                        // it was not started for a result
                    }
                    below.restart().resume();
                }
            }
        }
        return changed;
    }

    /** The dialog showing on the top activity (a dialog of an activity below is hidden by it). */
    private Dialog showingDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && (!(owner instanceof Activity) || owner == top()) ? dialog : null;
    }

    private void header(String what)
    {
        step++;
        System.out.println("== step " + step + ": " + what);
    }

    private void report() throws Exception
    {
        Activity top = top();
        if (top == null) {
            System.out.println("activity: none (the app has closed)");
        } else {
            System.out.println("activity: " + top.getClass().getName());
            List<String> texts = new ArrayList<>();
            texts(top.getWindow().getDecorView(), texts);
            System.out.println("texts: " + texts);
            List<WebView> webs = new ArrayList<>();
            shown(top.getWindow().getDecorView(), WebView.class, webs);
            for (WebView web : webs) {
                System.out.println("page: " + web.getUrl()
                        + (shadowOf(web).getReloadInvocations() > 0 ? " (reloaded " + shadowOf(web).getReloadInvocations() + "x)" : "")
                        + (shadowOf(web).getLastEvaluatedJavascript() != null ? " (ran " + shadowOf(web).getLastEvaluatedJavascript() + ")" : ""));
            }
            int orientation = top.getRequestedOrientation();
            int systemUi = top.getWindow().getDecorView().getSystemUiVisibility();
            if (orientation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || systemUi != 0) {
                System.out.println("screen: orientation " + orientation + ", system ui " + systemUi);
            }
            screen(top.getWindow().getDecorView(), top.getClass().getSimpleName());
        }
        Dialog dialog = showingDialog();
        if (dialog != null) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + texts);
            screen(dialog.getWindow().getDecorView(), "dialog");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
            lastToast = toast;
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Android drops a notification whose channel was never created
            boolean shown = notification.getChannelId() == null || manager.getNotificationChannel(notification.getChannelId()) != null;
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (notification.extras.containsKey(Notification.EXTRA_PICTURE) ? " [picture]" : "")
                    + (shown ? "" : " (no channel " + notification.getChannelId() + ": not shown)"));
        }
    }

    private static void texts(View view, List<String> out)
    {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.widget.ImageView && view.getContentDescription() != null) {
            out.add("[" + view.getContentDescription() + "]");
        } else if (view instanceof android.widget.ProgressBar && view.getHeight() > 0) {
            out.add("[progress " + ((android.widget.ProgressBar) view).getProgress() + "%]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private void screen(View view, String name) throws Exception
    {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", step, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The platform's MediaStore.Images.Media.getBitmap: it decodes the picture (Robolectric's own gives a blank one). */
    @org.robolectric.annotation.Implements(android.provider.MediaStore.Images.Media.class)
    public static class ImagesMedia
    {
        @org.robolectric.annotation.Implementation
        protected static Bitmap getBitmap(android.content.ContentResolver resolver, Uri uri) throws java.io.IOException
        {
            try (java.io.InputStream in = resolver.openInputStream(uri)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The device's media store (content://media/external/images|video/media/<name>): the gallery's
     * items are files in target/device-media, made when the user first picks one (a photo is a
     * drawn picture, a video a short clip of bytes).
     */
    public static class MediaStore extends android.content.ContentProvider
    {
        static File path(Uri uri)
        {
            // Files are named by the URI's last segment only, so an image and a video with the
            // same name share one file, where the platform keeps images and video as separate
            // rows.
            return new File("target/device-media", uri.getLastPathSegment()).getAbsoluteFile();
        }

        static File file(Uri uri) throws java.io.IOException
        {
            File file = path(uri);
            file.getParentFile().mkdirs();
            if (!file.exists()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    if (uri.getPath().contains("/video/")) {
                        out.write(new byte[64 * 1024]);
                    } else {
                        picture(out);
                    }
                }
            }
            return file;
        }

        static void picture(java.io.OutputStream out)
        {
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xff3a7bd5);
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(0xfff5c242);
            canvas.drawCircle(320, 240, 150, paint);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
        {
            // The projection, selection, arguments and sort order are ignored: any existing file
            // gives one row with the same four columns, its _id derived from the name's hash
            // rather than a row id the store assigned.
            File file = path(uri);
            if (!file.exists()) {
                return null;
            }
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_id", "_data", "_size", "_display_name"});
            cursor.addRow(new Object[] {(long) Math.abs(file.getName().hashCode()), file.getPath(), file.length(), file.getName()});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
        {
            // The mode is ignored and the file always opens read-only, whereas the platform's
            // media store also opens items for writing.
            return android.os.ParcelFileDescriptor.open(path(uri), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri)
        {
            // The type follows the path alone, video/mp4 or image/jpeg, whatever the file holds.
            return uri.getPath().contains("/video/") ? "video/mp4" : "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values)
        {
            // Nothing is inserted and null comes back, where the platform's media store adds a row
            // and returns its URI; delete and update below likewise change nothing and report 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }
}
