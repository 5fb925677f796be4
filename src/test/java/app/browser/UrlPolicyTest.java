/*
 * Robolectric tests that drive the browser's link routing on a real BrowserActivity. Each handled
 * link is checked by popping the next started intent, and a final null shows that nothing else
 * started. The network helper switches the active connection so the mobile-data prompt and the
 * offline block can be reached.
 */
package app.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.garrorix.news.R;
import com.garrorix.news.ui.ActivityReport;
import com.garrorix.news.ui.ActivitySetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.news.settings.NewsSettings;

/** The old browser's link routing: BrowserWebViewClient, IntentUrlPolicy, MobileUrlPolicy. */
@RunWith(RobolectricTestRunner.class)
public class UrlPolicyTest {
    private BrowserActivity activity;

    @Before
    public void setUp() {
        // Clears the static settings instance before the activity is built, so each test starts
        // without one left over from a previous test.
        NewsSettings.instance = null;
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private Intent next() {
        // Pops the started intents in order and returns null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void network(int type) {
        // A negative type means no active network at all; any other value gives a connected
        // network of that type.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void intentPolicySendsSchemesAndMediaOut() {
        // Each row holds the link, the expected intent action and the expected MIME type; sms and
        // mailto go to SENDTO, tel goes to DIAL, and streams get a video type or none.
        String[][] routes = {
                {"sms:0101234567", Intent.ACTION_SENDTO, null},
                {"mailto:tips@news.example", Intent.ACTION_SENDTO, null},
                {"tel:0212345678", Intent.ACTION_DIAL, null},
                {"https://news.example/live/onair.m3u8", Intent.ACTION_VIEW, "video/*"},
                {"https://news.example/media/clip.mp4", Intent.ACTION_VIEW, "video/mp4"},
                {"rtsp://news.example/live", Intent.ACTION_VIEW, null},
        };
        for (String[] route : routes) {
            assertTrue(route[0], IntentUrlPolicy.handleIntentUrl(activity, route[0]));
            Intent intent = next();
            assertEquals(route[0], route[1], intent.getAction());
            assertEquals(route[0], intent.getData().toString());
            assertEquals(route[2], intent.getType());
        }
        assertTrue(IntentUrlPolicy.handleIntentUrl(activity, "http://www.youtube.com/v/abc123"));
        // A YouTube /v/ link is rewritten to the vnd.youtube scheme with only the video id kept.
        assertEquals("vnd.youtube:abc123", next().getData().toString());
        // the web view plays mp3 itself; pages load
        assertFalse(IntentUrlPolicy.handleIntentUrl(activity, "https://news.example/audio/a.mp3"));
        assertFalse(IntentUrlPolicy.handleIntentUrl(activity, "https://news.example/app/section.do"));
        // A null here shows that neither the mp3 nor the page started an activity.
        assertNull(next());
    }

    @Test
    public void mobilePolicyOpensNativeScreensAndAsksBeforeVideoOnMobileData() {
        assertTrue(MobileUrlPolicy.findMobilePolicy(activity, "http://native_report/"));
        // The fake native_report and native_setting hosts open app screens instead of web pages.
        assertEquals(ActivityReport.class.getName(), next().getComponent().getClassName());
        assertTrue(MobileUrlPolicy.findMobilePolicy(activity, "http://native_setting/"));
        assertEquals(ActivitySetting.class.getName(), next().getComponent().getClassName());
        assertTrue(MobileUrlPolicy.findMobilePolicy(activity, "https://news.example/open/write.do"));
        // The write page leaves the app through a VIEW intent; ordinary pages return false and
        // stay in the web view.
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        assertFalse(MobileUrlPolicy.findMobilePolicy(activity, "https://news.example/app/section.do"));

        String video = "https://news.example/vod/play.do?file=clip.mp4";
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(MobileUrlPolicy.findMobilePolicy(activity, video));
        // On Wi-Fi the video starts at once with type video/mp4.
        assertEquals("video/mp4", next().getType());

        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(MobileUrlPolicy.findMobilePolicy(activity, video));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.pop_btn_setting), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On mobile data a dialog asks first, and its positive button opens the settings screen.
        assertEquals(ActivitySetting.class.getName(), next().getComponent().getClassName());

        // commit() writes synchronously, so the very next policy call sees the flag.
        NewsSettings.prefs.edit().putBoolean("DATANETWORK", true).commit();
        assertTrue(MobileUrlPolicy.findMobilePolicy(activity, video));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NewsSettings.prefs.getBoolean("ALARM_MOVIE", false));
        // With data use allowed, the dialog's positive button stores ALARM_MOVIE and plays the
        // video.
        assertEquals("video/mp4", next().getType());
        ShadowAlertDialog.reset();
        assertTrue(MobileUrlPolicy.findMobilePolicy(activity, video));
        assertEquals("video/mp4", next().getType());
        // Once ALARM_MOVIE is stored, the video plays with no dialog; the reset above makes this
        // null meaningful.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void clientSendsOtherSchemesOutRunsThePoliciesAndBlocksOffline() {
        BrowserWebViewClient client = new BrowserWebViewClient(activity);
        // A null WebView is enough for these paths; non-web schemes such as market are handed to
        // other apps.
        assertTrue(client.shouldOverrideUrlLoading(null, "market://details?id=com.example.reader"));
        assertEquals("market", next().getData().getScheme());
        assertTrue(client.shouldOverrideUrlLoading(null, "https://news.example/media/clip.mp4"));
        assertEquals("video/mp4", next().getType());
        assertTrue(client.shouldOverrideUrlLoading(null, "http://native_setting/"));
        assertEquals(ActivitySetting.class.getName(), next().getComponent().getClassName());
        // The client applies the intent policy and then the mobile policy, and returns false for a
        // plain page so the web view loads it.
        assertFalse(client.shouldOverrideUrlLoading(null, "https://news.example/app/section.do"));

        network(-1);
        // Offline, even a plain page is blocked: a network-failure dialog is shown after the
        // looper is idled and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(null, "https://news.example/app/section.do"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pop_msg_network_tmp_fail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(next());
    }
}
