/*
 * Covers the settings screen and its hidden page: the version display, the mobile-data choice,
 * push on and off with their server forms, the tap count that opens the hidden page, and the
 * hidden page's token and server toggles. Each test gets a fresh NewsSettings and points the two
 * push URLs of ServerUrls at a per-test MockWebServer. tearDown restores all four static URLs,
 * because the tests and the hidden page overwrite them. Replies are queued per test, and each
 * request takes the next one in order.
 */
package com.garrorix.news.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import activity.support.PermissionHelper;
import app.core.ServerUrls;
import app.news.settings.NewsSettings;

import com.garrorix.news.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;
    /**
     * Captured when the test instance is built, before setUp changes anything, so tearDown can
     * restore the values the app started with.
     */
    private final String[] urls = {ServerUrls.baseUrl, ServerUrls.newsMainUrl, ServerUrls.newsPushUrl, ServerUrls.newsPushSettingUrl};

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The push forms carry an id derived from this value, so it is fixed to keep the expected
        // bodies stable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A fresh instance per test keeps stored choices such as DATANETWORK from leaking between
        // tests; tearDown nulls it again.
        NewsSettings.instance = new NewsSettings(app);
        ServerUrls.newsPushUrl = server.url("/v4/api/news_push.json").toString();
        ServerUrls.newsPushSettingUrl = server.url("/v4/api/news_push_setting.json").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ServerUrls.baseUrl = urls[0];
        ServerUrls.newsMainUrl = urls[1];
        ServerUrls.newsPushUrl = urls[2];
        ServerUrls.newsPushSettingUrl = urls[3];
        NewsSettings.instance = null;
    }

    private static ActivitySetting open() {
        return Robolectric.buildActivity(ActivitySetting.class).setup().get();
    }

    /** Runs the main looper until push is on or off as expected. */
    private boolean pushUsedAfter(boolean expected) throws InterruptedException {
        // Up to 200 rounds of a main-looper idle and a 25 ms sleep, about 5 s, give the
        // registration thread time. Returns the final value so the caller's assert reports it.
        for (int i = 0; i < 200 && PermissionHelper.isPushUsed(app) != expected; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return PermissionHelper.isPushUsed(app);
    }

    @Test
    public void showsTheVersionAndKeepsTheMobileDataChoice() {
        ActivitySetting setting = open();
        assertEquals(setting.settings.getAppVersion(), ((TextView) setting.findViewById(R.id.txt_appversion)).getText().toString());
        setting.findViewById(R.id.ckb_3glte).performClick();
        assertTrue(NewsSettings.prefs.getBoolean("DATANETWORK", false));
        // A newly opened screen shows the box checked, so the choice is read back from storage.
        assertTrue(open().mCkb3g.checked);
    }

    @Test
    public void pushOnRegistersTheTokenAndAsksForNotifications() throws Exception {
        // With notifications blocked, the screen asks for the notification permission once push is
        // turned on.
        shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // One success reply for the single registration request.
        server.enqueue(new MockResponse().setBody("{\"result\":\"0000\"}"));
        ActivitySetting setting = open();
        setting.findViewById(R.id.ckb_push).performClick();
        ShadowLooper.idleMainLooper();
        // The screen sends the token the instance-id API returns; getResult expects that task to
        // be complete already.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/v4/api/news_push.json", request.getPath());
        // The form carries the token, type 00 and the id derived from the ANDROID_ID set in setUp.
        assertEquals("push_token=" + token + "&type=00&uniq_no=MDEyMzQ1Njc4OWFiY2RlZg", request.getBody().readUtf8());
        assertEquals(token, NewsSettings.prefs.getString("FCM", ""));
        assertTrue(pushUsedAfter(true));
        // The permission request uses request code 100.
        assertEquals(100, shadowOf(setting).getLastRequestedPermission().requestCode);
    }

    @Test
    public void failedRegistrationTurnsPushAndItsToggleOff() throws Exception {
        // Registration fails, so the screen must undo the switch.
        server.enqueue(new MockResponse().setResponseCode(503));
        open().findViewById(R.id.ckb_push).performClick();
        assertFalse(pushUsedAfter(false));
        // A fresh screen reads the stored state, so an unchecked toggle proves the off state was
        // saved and not only shown.
        assertFalse(open().mCkbPush.checked);
    }

    @Test
    public void pushOffSendsTheUnregisterForm() throws Exception {
        // Starts with push on, so the click turns it off.
        PermissionHelper.setPushUse(app, true);
        server.enqueue(new MockResponse().setBody("{\"result\":\"0000\"}"));
        ActivitySetting setting = open();
        assertTrue(setting.mCkbPush.checked);
        setting.findViewById(R.id.ckb_push).performClick();
        ShadowLooper.idleMainLooper();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/v4/api/news_push_setting.json", request.getPath());
        // contains allows for fields, such as the token, that come before type in the form.
        assertTrue(request.getBody().readUtf8().contains("&type=00&push_flag=N&uniq_no=MDEyMzQ1Njc4OWFiY2RlZg"));
        assertFalse(pushUsedAfter(false));
    }

    @Test
    public void elevenTapsOnTheTitleOpenTheHiddenPage() {
        ActivitySetting setting = open();
        for (int i = 0; i < 10; i++) {
            setting.findViewById(R.id.setting_title_label).performClick();
        }
        // A tap on the root resets the count, so the ten taps that follow do not open the page on
        // their own.
        setting.findViewById(R.id.setting_root).performClick();
        for (int i = 0; i < 10; i++) {
            setting.findViewById(R.id.setting_title_label).performClick();
        }
        assertNull(shadowOf(setting).getNextStartedActivity());
        // The eleventh uninterrupted tap opens the hidden page.
        setting.findViewById(R.id.setting_title_label).performClick();
        assertEquals(HiddenFuncPage.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // After one second the tap count is back at zero.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, setting.mHiddenCountForFunc);
    }

    @Test
    public void hiddenPageSwitchesServersAndShowsAndSharesTheToken() {
        HiddenFuncPage page = Robolectric.buildActivity(HiddenFuncPage.class).setup().get();
        page.findViewById(R.id.HIDDEN_FUNC_BTN_ITEM_03_BUTTON_02).performClick();
        // Sharing with no stored token shows a toast instead of starting anything.
        assertEquals("등록한 푸시토큰이 없습니다.", ShadowToast.getTextOfLatestToast());
        PermissionHelper.setFcmToken(app, "tok");
        page.findViewById(R.id.HIDDEN_FUNC_BTN_ITEM_03_BUTTON_01).performClick();
        assertEquals("tok", page.tokenText.getText().toString());
        page.findViewById(R.id.HIDDEN_FUNC_BTN_ITEM_03_BUTTON_02).performClick();
        // The share goes through a chooser intent that wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " tok", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

        // The three toggles switch the push and main URLs to other servers.
        page.pushDebugToggle.performClick();
        page.debugServerToggle.performClick();
        page.pushTestToggle.performClick();
        assertEquals("http://203.0.113.10/v4/api/news_push.json", ServerUrls.newsPushUrl);
        assertEquals("http://mnewst2.news.example/app/newsMain.do", ServerUrls.newsMainUrl);
        // A new page shows all three toggles checked, so their state is stored and not held by the
        // page.
        HiddenFuncPage again = Robolectric.buildActivity(HiddenFuncPage.class).setup().get();
        assertTrue(again.pushDebugToggle.isChecked() && again.debugServerToggle.isChecked() && again.pushTestToggle.isChecked());
        // Turning push debug off on its own changes the push setting URL while the other toggles
        // stay on.
        again.pushDebugToggle.performClick();
        assertEquals("https://push.news.example/v4/api/news_push_setting.json", ServerUrls.newsPushSettingUrl);
    }
}
