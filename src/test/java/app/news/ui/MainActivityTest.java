/*
 * Drives the main screen in Robolectric from launch through its guides, dialogs and web views.
 * Each test starts the activity through start, which sets the first-launch flag and idles the main
 * looper. For a later launch with permissions granted, start also waits out and dismisses the
 * network-failure popup that the unreachable intro server brings up. Background work is awaited
 * with idleUntil, and dialogs are answered with press, while state passes between steps through
 * the settings prefs and the shadow application's queue of started activities.
 */
package app.news.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrorix.news.R;
import com.garrorix.news.ui.ActivityAppGuideEnd;
import com.garrorix.news.ui.ActivityAppGuideMain;
import com.garrorix.news.ui.ActivitySetting;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.core.ServerUrls;
import app.news.settings.NewsSettings;

/** The old main screen (MainActivity on BrowserActivity) and the guides it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The shared application whose prefs, permissions and started-activity queue every helper
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing the settings singleton makes each test build its settings afresh instead of
        // reusing them from an earlier test.
        NewsSettings.instance = null;
        // All three permissions are granted by default, and a test that needs one denied does so
        // before calling start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
    }

    private ActivityController<MainActivity> start(Intent intent, boolean firstStart) {
        // The flag is stored inverted: passing firstStart as true writes false, so the activity
        // treats the launch as the first one and shows the consent popup.
        app.getSharedPreferences("SettingPref", 0).edit().putBoolean("APP_START_FIRST", !firstStart).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                intent.setClassName(app, MainActivity.class.getName())).setup();
        // Idling lets the dialogs and loads that setup posted run before any check.
        shadowOf(Looper.getMainLooper()).idle();
        // A null pullToRefresh marks a launch that stopped on the permission dialog, where no
        // intro fetch starts and no popup is awaited.
        if (!firstStart && controller.get().pullToRefresh != null) {
            // the intro server can't be reached from the tests: its retry popup comes, and goes
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && app.getString(R.string.popup_message_network_fail)
                    .equals(message(ShadowDialog.getLatestDialog())));
            ShadowDialog.getLatestDialog().dismiss();
        }
        return controller;
    }

    /**
     * Polls up to 400 times, each round advancing the main looper by 50 ms of simulated time and
     * sleeping 10 ms of real time so background threads can post their results; if the condition
     * still fails after that, the final assertion fails the test.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the text of the standard message view that both platform and AppCompat alert dialogs
     * use.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Works only when the newest dialog is an AppCompat AlertDialog, and idling afterwards runs
     * whatever the click handler posted.
     */
    private static void press(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String page(MainActivity activity) {
        return activity.mainView.getUrl();
    }

    @Test
    public void startRunsConsentNetworkCheckAndIntroFetchThenTheRetryPopup() {
        // On a first launch, the consent popup comes before any network step.
        ActivityController<MainActivity> controller = start(new Intent(), true);
        MainActivity activity = controller.get();
        // The page bridge is installed under the name android before anything loads.
        assertNotNull(shadowOf(activity.mainView).getJavascriptInterface("android"));
        assertEquals(app.getString(R.string.pop_msg_startpush), message(ShadowDialog.getLatestDialog()));
        // left and resumed before any page loaded: nothing to reload yet
        controller.pause().stop().restart().resume().pause().stop().restart().resume();
        // Accepting consent turns push on and writes the first-launch flag.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(NewsSettings.isPushEnabled());
        assertTrue(NewsSettings.prefs.getBoolean("APP_START_FIRST", false));
        // the intro server can't be reached from the tests: the retry popup, whose OK fetches again
        idleUntil(() -> app.getString(R.string.popup_message_network_fail).equals(message(ShadowDialog.getLatestDialog())));
        // The retry popup is kept so the wait below can tell a new dialog apart from it, since the
        // second fetch fails too and brings up a fresh one.
        Dialog retry = ShadowDialog.getLatestDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ShadowDialog.getLatestDialog() != retry && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingPermissionsAskFirstCloseFinishesSettingsOpensAppDetails() {
        // Without GET_ACCOUNTS the launch stops on a permission dialog and never builds the
        // pull-to-refresh view.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        MainActivity closed = start(new Intent(), false).get();
        assertNull(closed.pullToRefresh);
        // The negative button closes the screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(closed.isFinishing());
        MainActivity settings = start(new Intent(), false).get();
        // The positive button also finishes the screen, after starting the app details screen of
        // system settings.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void introAnswerLeadsToUpdatePopupsOrThePage() {
        MainActivity activity = start(new Intent(), false).get();
        // Resetting drops the dialogs left from start, so the latest dialog below is the update
        // popup alone.
        ShadowDialog.reset();
        // The task is run by hand on a canned response, skipping the network, so the test can
        // choose the version branch.
        MainActivity.IntroLoadTask task = activity.new IntroLoadTask();
        task.response = "{\"ver_android_phone\":\"2.0.0\"}";
        task.onPostExecute(null);
        shadowOf(Looper.getMainLooper()).idle();
        // A reply of 2.0.0 gives the major or minor update popup, whose OK finishes the screen and
        // opens a market link.
        assertEquals(app.getString(R.string.popup_major_minor_update_content), message(ShadowDialog.getLatestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());

        activity = start(new Intent(), false).get();
        task = activity.new IntroLoadTask();
        // A reply of 1.0.1 gives the extra update popup instead, and declining it goes on to the
        // main news page.
        task.response = "{\"ver_android_phone\":\"1.0.1\"}";
        task.onPostExecute(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.popup_extra_update_content), message(ShadowDialog.getLatestDialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ServerUrls.newsMainUrl, page(activity));
    }

    @Test
    public void routesPushIdFlashDeepLinkOrMainPageWithTheirGuides() {
        MainActivity article = start(new Intent().putExtra("PUSH_MSG_NEWSID", "1001"), false).get();
        // After handleCode(4006), an article id in the push extra opens the end page built from
        // that id and starts the end-page guide.
        article.handleCode(4006);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format(ServerUrls.endPageUrl, "1001"), page(article));
        assertEquals(ActivityAppGuideEnd.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The flash marker in place of an id opens the flash page.
        MainActivity flash = start(new Intent().putExtra("PUSH_MSG_NEWSID", "PUSH_MSG_FLASH"), false).get();
        flash.handleCode(4006);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerUrls.newsFlashUrl, page(flash));

        MainActivity link = start(new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://url=news.example/app/a.do")), false).get();
        link.handleCode(4006);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://news.example/app/a.do", page(link));

        // With no extras, the main page loads and the main guide starts.
        ActivityController<MainActivity> controller = start(new Intent(), false);
        controller.get().handleCode(4006);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerUrls.newsMainUrl, page(controller.get()));
        assertEquals(ActivityAppGuideMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A new intent to the running screen routes the same way at once, with no handleCode call.
        controller.newIntent(new Intent().putExtra("PUSH_MSG_NEWSID", "77"));
        assertEquals(String.format(ServerUrls.endPageUrl, "77"), page(controller.get()));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://url=news.example/app/b.do")));
        assertEquals("https://news.example/app/b.do", page(controller.get()));
        // resumed on a page with an empty path: it is reloaded
        controller.get().browseUrl("https://news.example/");
        controller.pause().resume().pause().resume();
        assertTrue(shadowOf(controller.get().mainView).getReloadInvocations() > 0);
    }

    @Test
    public void guideShowsUntilItsBoxIsTickedAndWarnsOffline() {
        ActivityAppGuideMain guide = Robolectric.buildActivity(ActivityAppGuideMain.class).setup().get();
        // Ticking the box and finishing stores a choice that keeps the guide away, so the later
        // main-page route starts no activity.
        guide.findViewById(R.id.check_app_guide_main_no_text).performClick();
        guide.findViewById(R.id.btn_app_guide_main_finish).performClick();
        assertTrue(guide.isFinishing());
        MainActivity activity = start(new Intent(), false).get();
        activity.handleCode(4006);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no active network the guide shows a warning dialog, and its negative button sets
        // ALARM_NETWORK in the prefs.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ActivityAppGuideMain.class).setup();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(NewsSettings.prefs.getBoolean("ALARM_NETWORK", false));
    }

    @Test
    public void popupWindowsStackAndBackClosesThemThenAsksToExit() {
        MainActivity activity = start(new Intent(), false).get();
        // Clearing the dialogs left from start lets the exit dialog at the end be checked on its
        // own.
        ShadowDialog.reset();
        activity.browseUrl(ServerUrls.newsMainUrl);
        // The transport in the message is how a new window hands its WebView back, and
        // onCreateWindow returning true means the popup window was taken.
        WebView.WebViewTransport transport = activity.mainView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(activity.mainView).getWebChromeClient().onCreateWindow(activity.mainView, false, true, message));
        // The popup view is added through the looper, so the count is awaited rather than read at
        // once.
        idleUntil(() -> activity.getBrowserViewCount() == 1);
        assertSame(activity.getTopBrowserView().webView, transport.getWebView());
        // The popup WebView is expected to have password saving turned off.
        assertFalse(transport.getWebView().getSettings().getSavePassword());
        activity.getTopBrowserView().webView.loadUrl("https://news.example/popup.do");
        // The page-finished callback is called by hand, after which the popup's title bar shows
        // the finished URL.
        shadowOf(activity.getTopBrowserView().webView).getWebViewClient().onPageFinished(transport.getWebView(), "https://news.example/popup.do");
        assertEquals("https://news.example/popup.do", activity.getTopBrowserView().titleView.getText().toString());

        // The first back press closes the only popup, and with none left the next one asks to
        // exit, where OK finishes the screen.
        activity.onBackPressed();
        idleUntil(() -> activity.getBrowserViewCount() == 0);
        activity.onBackPressed();
        assertEquals(app.getString(R.string.str_exit_message), message(ShadowDialog.getLatestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuAddsShortcutOpensSettingsAndExits() {
        MainActivity activity = start(new Intent(), false).get();
        // Menu items are picked by index: 0 broadcasts an install-shortcut intent aimed at this
        // screen, 1 opens settings for a result, and 2 finishes.
        shadowOf(activity).clickMenuItem(0);
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(MainActivity.class.getName(),
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(1);
        assertEquals(ActivitySetting.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(activity).clickMenuItem(2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsAndPullToRefreshFollowThePage() {
        MainActivity activity = start(new Intent(), false).get();
        // Two history entries let the WebView go back, which the bridge call below makes the back
        // button show.
        activity.browseUrl(ServerUrls.newsMainUrl);
        shadowOf(activity.mainView).pushEntryToHistory(ServerUrls.newsMainUrl);
        activity.browseUrl(ServerUrls.baseUrl + "section.do");
        shadowOf(activity.mainView).pushEntryToHistory(ServerUrls.baseUrl + "section.do");
        activity.new JsBridge().setPullToRefresh(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.backButton.getVisibility());
        // Scrolling down 300 pixels shows the top button, and clicking it scrolls back to 0.
        activity.mainView.scrollTo(0, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.topButton.getVisibility());
        activity.topButton.performClick();
        assertEquals(0, activity.mainView.getScrollY());
        // Back returns to the first history entry, the main page.
        activity.backButton.performClick();
        assertEquals(ServerUrls.newsMainUrl, page(activity));

        // A pull on the refresh view reloads the current page exactly once.
        activity.onRefresh(activity.pullToRefresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity.mainView).getReloadInvocations());
    }

    @Test
    public void ratingAnswersAreKeptAndTheDialogStaysAway() {
        MainActivity activity = start(new Intent(), false).get();
        // a page of another site gets no popup
        ShadowAlertDialog.reset();
        activity.browseUrl("https://other.example/p.html");
        // The popup is requested through the page bridge, as page script would request it.
        activity.new JsBridge().showRatingPopup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.browseUrl(ServerUrls.newsMainUrl);
        activity.new JsBridge().showRatingPopup();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral answer stores a value starting with its own key and a slash, and the popup
        // stays away while that value is set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NewsSettings.prefs.getString("PREF_RATING_NOT_NOW", "").startsWith("PREF_RATING_NOT_NOW/"));
        ShadowAlertDialog.reset();
        activity.new JsBridge().showRatingPopup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the prefs cleared the popup comes back, and its negative button leads to the
        // market.
        NewsSettings.prefs.edit().clear().commit();
        activity.new JsBridge().showRatingPopup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void downloadsGoToDownloadManagerOrPlayerAndVideoGoesFullscreen() {
        MainActivity activity = start(new Intent(), false).get();
        // A plain document download is queued with the DownloadManager.
        shadowOf(activity.mainView).getDownloadListener().onDownloadStart("https://news.example/files/form.pdf", "ua", "", "application/pdf", 10);
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        // the file name is encoded for the request, its query kept; a '/' in the name makes no folder
        shadowOf(activity.mainView).getDownloadListener().onDownloadStart("https://news.example/files/new form.pdf?id=3", "ua",
                "attachment; filename=\"2024%2F12 form.pdf\"", "application/pdf", 10);
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(1);
        // The space in the path is percent-encoded and the query is kept, and the destination sits
        // straight in the public Download directory.
        assertEquals("https://news.example/files/new%20form.pdf?id=3", shadowOf(request).getUri().toString());
        assertEquals(android.os.Environment.getExternalStoragePublicDirectory("Download").getPath(),
                new java.io.File(shadowOf(request).getDestination().getPath()).getParent());
        // A video opens a player activity with the video type instead of being downloaded.
        shadowOf(activity.mainView).getDownloadListener().onDownloadStart("https://news.example/clip.mp4", "ua", "", "video/mp4", 10);
        assertEquals("video/mp4", shadowOf(app).getNextStartedActivity().getType());

        boolean[] hidden = {false};
        WebChromeClient.CustomViewCallback callback = () -> hidden[0] = true;
        // A fullscreen custom view hides the main WebView; back removes it, shows the page again
        // and calls the callback's hide method.
        activity.chromeClient.onShowCustomView(new FrameLayout(activity), callback);
        assertEquals(View.GONE, activity.mainView.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.mainView.getVisibility());
        assertTrue(hidden[0]);
    }
}
