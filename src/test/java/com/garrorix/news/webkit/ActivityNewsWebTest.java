/*
 * Exercises the in-app web screen under Robolectric. Each test builds the screen from an intent
 * carrying a url_information bundle, then calls the WebView's clients, the JavaScript bridge and
 * the listeners directly. It checks the activities started, the dialogs shown and the preferences
 * written. Helpers idle the main looper before reading started intents or dialogs, because the
 * screen hands some work to that looper. Several tests clear or seed the SettingPref file to steer
 * the mobile-data prompt and the rating popup.
 */
package com.garrorix.news.webkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.garrorix.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import app.browser.UrlNavigationClient;
import app.core.ServerUrls;

@RunWith(RobolectricTestRunner.class)
public class ActivityNewsWebTest
{
    /**
     * Used both to build intents and to read the activities the screen starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityNewsWeb open(String url, String referer)
    {
        Bundle info = new Bundle();
        info.putString("url", url);
        info.putString("referer", referer);
        // The screen reads its url and referer from the url_information bundle; a null referer is
        // allowed.
        return Robolectric.buildActivity(ActivityNewsWeb.class, new Intent(app, ActivityNewsWeb.class).putExtra("url_information", info)).setup().get();
    }

    private Intent started()
    {
        // Idles first so starts posted to the main looper are recorded. Returns null when nothing
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean link(ActivityNewsWeb web, String url)
    {
        // True means the screen handled the link itself; false means the WebView should load it.
        return shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, url);
    }

    private void network(int type)
    {
        // Makes the given type the active, connected network, which the media prompt and
        // fullscreen code can read.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static AlertDialog dialog()
    {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(int button)
    {
        // A button value of 0 stands for the back key, which cancels the dialog instead of
        // pressing one of its buttons.
        if (button != 0) {
            dialog().getButton(button).performClick();
        } else {
            dialog().onBackPressed();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsItsPageWithTheAppsSetupAndFollowsIt()
    {
        ActivityNewsWeb web = open("https://news.example/a.do", "https://news.example/list.do");
        assertEquals("https://news.example/a.do", shadowOf(web.webView).getLastLoadedUrl());
        // The referer goes out as an extra header with the first load.
        assertEquals("https://news.example/list.do", shadowOf(web.webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(web.webView.getSettings().getUserAgentString().contains(" reader-app/"));
        // The bridge is registered under the name "android", so page scripts reach it as
        // window.android.
        assertSame(web.jsBridge, shadowOf(web.webView).getJavascriptInterface("android"));

        // Page start shows the progress bar, the chrome client's progress value is copied to it,
        // and page finish hides it.
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, "https://news.example/a.do", null);
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 40);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        assertEquals(40, web.progressBar.getProgress());
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "https://news.example/a.do");
        assertEquals(View.GONE, web.progressBar.getVisibility());

        web.findViewById(R.id.web_rl_title_close).performClick();
        assertTrue(web.isFinishing());

        // a ?url=&referer= link
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://web?url=https%3A%2F%2Fnews.example%2Fb.do&referer=https%3A%2F%2Fnews.example%2F"));
        // A VIEW intent whose data carries percent-encoded url and referer query parameters loads
        // the decoded url.
        ActivityNewsWeb linked = Robolectric.buildActivity(ActivityNewsWeb.class, link.setClass(app, ActivityNewsWeb.class)).setup().get();
        assertEquals("https://news.example/b.do", shadowOf(linked.webView).getLastLoadedUrl());
    }

    @Test
    public void pullReloadsThePageTurnsOnAndOffAndTopButtonScrollsUp()
    {
        ActivityNewsWeb web = open(ServerUrls.baseUrl + "a.do", null);
        int reloads = shadowOf(web.webView).getReloadInvocations();
        // A pull reloads exactly once and clears the refreshing indicator straight away.
        web.refreshListener.onRefresh();
        assertEquals(reloads + 1, shadowOf(web.webView).getReloadInvocations());
        assertFalse(web.swipeRefreshLayout.isRefreshing());

        // The bridge applies the switch on the main looper, hence the idle before each check.
        web.jsBridge.setPullToRefresh(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.swipeRefreshLayout.isEnabled());
        web.jsBridge.setPullToRefresh(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.swipeRefreshLayout.isEnabled());

        // Scrolling down to 400 shows the top button. Pressing it scrolls back to 0 and hides the
        // button again.
        web.webView.scrollTo(0, 400);
        assertEquals(View.VISIBLE, web.topButton.getVisibility());
        web.topButton.performClick();
        assertEquals(0, web.webView.getScrollY());
        assertEquals(View.GONE, web.topButton.getVisibility());
    }

    @Test
    public void tappedLinksRouteToTheirApps()
    {
        ActivityNewsWeb web = open("https://news.example/a.do", null);
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        // Each row holds the link, the expected action and the expected data. An intent: URI is
        // rebuilt from its scheme and path, browser:: drops its prefix and opens the rest outside,
        // and the other schemes keep their URI.
        String[][] routes = {
                {"intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", Intent.ACTION_VIEW, "zxing://scan/"},
                {"tel:0212345678", Intent.ACTION_DIAL, "tel:0212345678"},
                {"mailto:tips@news.example", Intent.ACTION_SENDTO, "mailto:tips@news.example"},
                {"sms:0212345678", Intent.ACTION_VIEW, "sms:0212345678"},
                {"market://details?id=com.example.other", Intent.ACTION_VIEW, "market://details?id=com.example.other"},
                {"browser::https://outside.example/p", Intent.ACTION_VIEW, "https://outside.example/p"},
                // intent: with no package opens itself, not the store with id=null
                {"intent:#Intent;action=android.settings.SETTINGS;end", "android.settings.SETTINGS", null},
        };
        for (String[] route : routes) {
            // Every route must be handled by the screen and start an activity, read by started()
            // in the same order.
            assertTrue(route[0], link(web, route[0]));
            Intent intent = started();
            assertEquals(route[0], route[1], intent.getAction());
            assertEquals(route[0], route[2], intent.getDataString());
        }
        // The native_ pseudo-links open the app's own report and settings screens instead of
        // loading a page.
        assertTrue(link(web, "http://native_report"));
        assertEquals("com.garrorix.news.ui.ActivityReport", started().getComponent().getClassName());
        assertTrue(link(web, "http://native_setting"));
        assertEquals("com.garrorix.news.ui.ActivitySetting", started().getComponent().getClassName());
        // A link to another page of the same site stays in the WebView.
        assertFalse(link(web, "https://news.example/other.do"));

        // an app that isn't installed: its store page
        ComponentName store = new ComponentName("com.example.store", "Store");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        // With checkActivities on, starting an intent that no activity matches fails, so the
        // scanner intent is refused. The screen then falls back to the market details page for the
        // intent's package, and the activity registered for market: lets that start succeed.
        shadowOf(app).checkActivities(true);
        assertTrue(link(web, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("market://details?id=com.example.scanner", started().getDataString());
    }

    @Test
    public void mediaOnMobileDataAsksAsThePrefsSay()
    {
        ActivityNewsWeb web = open("https://news.example/a.do", null);
        String clip = "https://news.example/vod/clip.mp4";
        // On mobile data a video link asks first. With DATANETWORK unset, the dialog offers
        // settings (positive) or cancel (negative), and cancel starts nothing.
        network(ConnectivityManager.TYPE_MOBILE);
        link(web, clip);
        press(DialogInterface.BUTTON_POSITIVE);     // settings
        assertEquals("com.garrorix.news.ui.ActivitySetting", started().getComponent().getClassName());
        link(web, clip);
        press(DialogInterface.BUTTON_NEGATIVE);     // cancel
        assertNull(started());

        // With DATANETWORK set, the buttons change. Negative plays without remembering the choice;
        // positive plays and sets ALARM_MOVIE, after which the link plays with no dialog.
        app.getSharedPreferences("SettingPref", 0).edit().putBoolean("DATANETWORK", true).commit();
        link(web, clip);
        press(DialogInterface.BUTTON_NEGATIVE);     // OK: plays
        assertEquals("video/mp4", started().getType());
        assertFalse(app.getSharedPreferences("SettingPref", 0).getBoolean("ALARM_MOVIE", false));
        link(web, clip);
        press(DialogInterface.BUTTON_POSITIVE);     // don't show again
        assertEquals("video/mp4", started().getType());
        assertTrue(app.getSharedPreferences("SettingPref", 0).getBoolean("ALARM_MOVIE", false));
        link(web, clip);
        assertNull(dialog());
        assertEquals(clip, started().getDataString());

        app.getSharedPreferences("SettingPref", 0).edit().clear().commit();
        // On Wi-Fi with the prefs cleared, the video plays straight away as video/mp4.
        network(ConnectivityManager.TYPE_WIFI);
        link(web, clip);
        assertNull(dialog());
        assertEquals("video/mp4", started().getType());
    }

    @Test
    public void bridgeAnswersTheAdIdAndRatingAnswersAreKept()
    {
        ActivityNewsWeb web = open(ServerUrls.baseUrl + "a.do", null);
        String adId = web.jsBridge.getAdId();
        assertFalse(adId.isEmpty());
        web.jsBridge.callAdIdGetter("onAdId");
        shadowOf(Looper.getMainLooper()).idle();
        // callAdIdGetter evaluates a call to the named page function with the id as a quoted
        // string, on the main looper.
        assertEquals("javascript:onAdId(\"" + adId + "\");", shadowOf(web.webView).getLastEvaluatedJavascript());

        // Buttons pair with keys by index: rate, later and never. Each answer stores a value that
        // begins with its key and a slash, and a second request right after shows no popup.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        String[] keys = {"PREF_RATING_EVALUATION", "PREF_RATING_NOT_NOW", "PREF_RATING_NOT_ALWAYS"};
        for (int i = 0; i < 3; i++) {
            app.getSharedPreferences("SettingPref", 0).edit().clear().commit();
            web.jsBridge.showRatingPopup();
            press(buttons[i]);
            assertTrue(keys[i], app.getSharedPreferences("SettingPref", 0).getString(keys[i], "").startsWith(keys[i] + "/"));
            web.jsBridge.showRatingPopup();
            assertNull(keys[i], dialog());
        }
        // The rate answer opened the market details page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());

        // "later" lasts 10 days, "never" one app version: then the popup shows again
        app.getSharedPreferences("SettingPref", 0).edit().clear().putString("PREF_RATING_NOT_NOW", "PREF_RATING_NOT_NOW/1.0.0/20000101").commit();
        web.jsBridge.showRatingPopup();
        assertTrue(dialog() != null);
        assertFalse(app.getSharedPreferences("SettingPref", 0).contains("PREF_RATING_NOT_NOW"));
        dialog().dismiss();
        // A never answer recorded under another app version no longer suppresses the popup.
        app.getSharedPreferences("SettingPref", 0).edit().putString("PREF_RATING_NOT_ALWAYS", "PREF_RATING_NOT_ALWAYS/0.0.1").commit();
        web.jsBridge.showRatingPopup();
        assertTrue(dialog() != null);
        dialog().dismiss();

        // a page of another site gets nothing from the bridge
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, "https://other.example/p.html", null);
        // Once a page of another host has started, getAdId returns null, and the rating popup
        // stays hidden even with the prefs cleared.
        assertNull(web.jsBridge.getAdId());
        app.getSharedPreferences("SettingPref", 0).edit().clear().commit();
        web.jsBridge.showRatingPopup();
        assertNull(dialog());
    }

    @Test
    public void downloadGoesToDownloadManagerWithThePagesCookies()
    {
        ActivityNewsWeb web = open("https://news.example/a.do", null);
        // Cookies set for the page's URL are copied into the download request as a Cookie header.
        CookieManager.getInstance().setCookie("https://news.example/a.do", "session=abc");
        shadowOf(web.webView).getDownloadListener().onDownloadStart("https://news.example/files/r.pdf", "ua", "", "application/pdf", 10);
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class)).getRequest(0);
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("Cookie session=abc"));
        // Downloads are limited to Wi-Fi. The title is the file's base name with a number added
        // before the extension, matching r-<digits>.pdf.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
        assertTrue(shadowOf(request).getTitle().toString().matches("r-\\d+\\.pdf"));
        // a '/' in the server's file name makes no folder
        shadowOf(web.webView).getDownloadListener().onDownloadStart("https://news.example/files/r.pdf", "ua",
                "attachment; filename=\"2024%2F12.pdf\"", "application/pdf", 10);
        // The encoded slash in the disposition name still leaves the destination directly inside
        // the public Download folder.
        request = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class)).getRequest(1);
        assertEquals(android.os.Environment.getExternalStoragePublicDirectory("Download").getPath(),
                new java.io.File(shadowOf(request).getDestination().getPath()).getParent());
    }

    @Test
    public void fileChooserHandsThePickedFileOrCancelBack() throws Exception
    {
        // the device's WebView provider parses the picker's result; Robolectric has none
        Object statics = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider$Statics")},
                (p, m, a) -> a != null && a[1] != null ? new Uri[] {((Intent) a[1]).getData()} : null);
        java.lang.reflect.Field provider = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        // The provider proxy answers every call, getStatics included, with the Statics proxy. The
        // static field stays set after this test.
        provider.set(null, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider")}, (p, m, a) -> statics));

        ActivityNewsWeb web = open("https://news.example/a.do", null);
        List<Object> got = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        Uri picked = Uri.parse("content://media/7");
        // Two rounds with the same chooser: a picked file under RESULT_OK, then a cancel with no
        // intent. The callback receives the URI array, then null.
        for (Intent result : new Intent[] {new Intent().setData(picked), null}) {
            shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, (ValueCallback<Uri[]>) got::add, params);
            Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
            // The chooser wraps the page's picker in EXTRA_INTENT, and the picker carries the
            // accept types as EXTRA_MIME_TYPES.
            Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertArrayEquals(new String[] {"image/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
            shadowOf(web).receiveResult(chooser, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        }
        assertArrayEquals(new Uri[] {picked}, (Uri[]) got.get(0));
        assertNull(got.get(1));
    }

    @Test
    public void fullscreenVideoShowsInLandscapeAndHideRestores()
    {
        ActivityNewsWeb web = open("https://news.example/a.do", null);
        network(ConnectivityManager.TYPE_MOBILE);
        View video = new View(web);
        boolean[] hidden = {false};
        shadowOf(web.webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        int keepOn = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, web.getWindow().getAttributes().flags & keepOn);
        assertSame(video, web.customViewContainer.getChildAt(0));
        assertEquals(View.VISIBLE, web.customViewContainer.getVisibility());
        // In ActivityInfo's orientation constants, 0 is landscape and -1 is unspecified. Showing
        // the custom view forces landscape, and hiding it returns the orientation to unspecified.
        assertEquals(0, web.getRequestedOrientation());
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, web.getWindow().getDecorView().getSystemUiVisibility());

        shadowOf(web.webView).getWebChromeClient().onHideCustomView();
        // Hiding calls the callback given at show time, hides the container, clears the system UI
        // flags and drops keep-screen-on.
        assertTrue(hidden[0]);
        assertEquals(View.GONE, web.customViewContainer.getVisibility());
        assertEquals(-1, web.getRequestedOrientation());
        assertEquals(0, web.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(0, web.getWindow().getAttributes().flags & keepOn);
    }

    private WebView window(ActivityNewsWeb web, boolean dialog)
    {
        // Runs onCreateWindow the way a WebView does for window.open: the transport in the message
        // receives the new WebView, which is returned. Passing dialog true takes the pooled-window
        // path.
        WebView.WebViewTransport transport = web.webView.new WebViewTransport();
        // The message targets a main-looper handler, since onCreateWindow sends it back to hand
        // over the transport.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        shadowOf(web.webView).getWebChromeClient().onCreateWindow(web.webView, dialog, true, message);
        return transport.getWebView();
    }

    @Test
    public void windowOpenOpensANewWebScreenAndCloseClosesIt()
    {
        ActivityNewsWeb web = open("https://news.example/a.do", null);
        WebView opened = window(web, false);
        // The new window gets a UrlNavigationClient. Its first navigation opens a new web screen
        // carrying the url and the opener page as referer, instead of loading inside the window.
        WebViewClient client = shadowOf(opened).getWebViewClient();
        assertTrue(client instanceof UrlNavigationClient);
        assertTrue(client.shouldOverrideUrlLoading(opened, "https://news.example/popup.do"));
        Intent screen = started();
        assertEquals(ActivityNewsWeb.class.getName(), screen.getComponent().getClassName());
        Bundle info = screen.getBundleExtra("url_information");
        assertEquals("https://news.example/popup.do", info.getString("url"));
        assertEquals("https://news.example/a.do", info.getString("referer"));
        ActivityNewsWeb second = Robolectric.buildActivity(ActivityNewsWeb.class, screen).setup().get();
        assertEquals("https://news.example/popup.do", shadowOf(second.webView).getLastLoadedUrl());

        // a join page goes to the outside browser
        WebView join = window(web, false);
        shadowOf(join).getWebViewClient().shouldOverrideUrlLoading(join, "https://join.broadcaster.example/join/join.do");
        assertEquals("https://join.broadcaster.example/join/join.do", started().getDataString());

        // a pooled window: the new screen shows it, set up like the first; window.close closes it
        WebView pooled = window(web, true);
        // The started screen adopts the pooled WebView itself and registers its own bridge on it.
        ActivityNewsWeb third = Robolectric.buildActivity(ActivityNewsWeb.class, started()).setup().get();
        assertSame(pooled, third.webView);
        assertSame(third.jsBridge, shadowOf(pooled).getJavascriptInterface("android"));
        shadowOf(pooled).getWebChromeClient().onCloseWindow(pooled);
        assertTrue(third.isFinishing());
        // a window's screen closed by the user lets go of its listener
        WebView kept = window(web, true);
        // Destroying the screen removes the window's entry from pendingWindows, which is keyed by
        // the WebView's hash code.
        Robolectric.buildActivity(ActivityNewsWeb.class, started()).setup().destroy();
        assertFalse(WebViewPool.getInstance().pendingWindows.containsKey(kept.hashCode()));
    }

    @Test
    public void sslErrorAsksAndProceedsOrCancels()
    {
        ActivityNewsWeb web = open("https://news.example/a.do", null);
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        };
        // Positive proceeds, while negative and back both cancel, so a dialog left without a
        // button press never proceeds.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0}) {
            shadowOf(web.webView).getWebViewClient().onReceivedSslError(web.webView, handler,
                    new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://news.example/a.do"));
            press(button);
        }
        assertEquals(List.of("proceed", "cancel", "cancel"), answers);
    }
}
