/*
 * Tests the Firebase messaging service end to end against a MockWebServer. setUp points the server
 * property and push URL at the mock, fixes the device id and turns push on, and tearDown puts them
 * back and clears Glide. Each push runs through a fresh service instance, and the posted helper
 * polls the notification manager because notifications appear only after article lookups and image
 * loads finish off the main thread. The last test follows token registration through the token
 * manager's executor to the push-off switch that a failed registration flips.
 */
package com.garrorix.news.pushmanager.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import activity.support.PermissionHelper;
import app.core.ServerUrls;
import app.news.settings.NewsSettings;
import app.push.PushTokenManager;

import com.bumptech.glide.Glide;
import com.garrorix.news.ui.ActivityNewsIntro;
import com.garrorix.news.ui.PushTokenListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
    private final MockWebServer server = new MockWebServer();
    private Application app;
    /**
     * Kept so tearDown can restore the static push URL that setUp replaces.
     */
    private final String pushUrl = ServerUrls.newsPushUrl;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives a known device parameter in registration bodies.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        System.setProperty("news.server", server.url("/").toString());
        // The settings singleton is created fresh for each test and cleared in tearDown.
        NewsSettings.instance = new NewsSettings(app);
        ServerUrls.newsPushUrl = server.url("/v4/api/news_push.json").toString();
        PermissionHelper.setPushUse(app, true);
        manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("news.server");
        ServerUrls.newsPushUrl = pushUrl;
        NewsSettings.instance = null;
        server.shutdown();
        Glide.tearDown();
    }

    /**
     * The strings are key and value in turn, so an odd count fails on the missing value, and each
     * call builds a new service.
     */
    private static void push(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(SBSNewsMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    /**
     * Waits up to 400 rounds of 25 ms for the given count, then returns all notifications whether
     * or not the count was reached, so callers check the size themselves.
     */
    private List<Notification> posted(int count) throws InterruptedException {
        for (int i = 0; i < 400 && shadowOf(manager).size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void articlePushAsksForTheArticleAndOpensTheSplashWithTheExtras() throws Exception {
        // An empty image field means the notification is text only.
        server.enqueue(new MockResponse().setBody("{\"rsCode\":\"00\",\"item\":{\"ARTICLE_MOBILE_IMG\":\"\"}}"));
        push("application_data", "{\"mt\":\"Title\",\"news_id\":\"1001\"}");
        Notification notification = posted(1).get(0);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The article is looked up by its news id with a GET before the notification goes out.
        assertEquals("GET /v1/news_front_api/article/info/1001", request.getMethod() + " " + request.getPath());
        assertEquals("application/json", request.getHeader("Content-Type"));
        assertEquals("Title", text(notification));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // Tapping goes to the intro screen carrying the title and the news id.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityNewsIntro.class.getName(), open.getComponent().getClassName());
        assertEquals("Title 1001", open.getStringExtra("PUSH_MSG_MESSAGE") + " " + open.getStringExtra("PUSH_MSG_NEWSID"));
    }

    @Test
    public void articleWithAPictureShowsItAndAFailedPictureOrAnswerShowsTheText() throws Exception {
        // The images are served over HTTPS, so a TLS context built from the test keystore both
        // serves them and is trusted as the client default, and finally puts the old default back.
        char[] password = "localhost".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("localhost.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        MockWebServer images = new MockWebServer();
        images.useHttps(tls.getSocketFactory(), false);
        try {
            Buffer png = new Buffer().readFrom(getClass().getResourceAsStream("localhost.png"));
            images.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(png));
            images.enqueue(new MockResponse().setResponseCode(404));
            // The image URL has no scheme and is expected to be fetched over HTTPS from the local
            // image server.
            String article = "{\"rsCode\":\"00\",\"item\":{\"ARTICLE_MOBILE_IMG\":\"//127.0.0.1:" + images.getPort() + "/%s\"}}";
            server.enqueue(new MockResponse().setBody(String.format(article, "a.png")));
            server.enqueue(new MockResponse().setBody(String.format(article, "b.png")));
            // The four pushes meet, in order, a working image, a 404 image, an error rsCode and a
            // server error.
            server.enqueue(new MockResponse().setBody("{\"rsCode\":\"99\"}"));
            server.enqueue(new MockResponse().setResponseCode(500));
            String[] ids = {"1", "2", "3", "4"};
            for (int i = 0; i < ids.length; i++) {
                push("application_data", "{\"mt\":\"News " + ids[i] + "\",\"news_id\":\"" + ids[i] + "\"}");
                // Waiting for each notification before the next push keeps the article answers
                // matched to the pushes in order.
                posted(i + 1);
            }
            for (Notification notification : posted(4)) {
                // Only News 1 carries a picture while the others fall back to text, and the
                // assertion message names the notification that fails.
                assertEquals(text(notification), text(notification).equals("News 1"), notification.extras.containsKey(Notification.EXTRA_PICTURE));
            }
            assertEquals("/a.png /b.png", images.takeRequest(5, TimeUnit.SECONDS).getPath() + " " + images.takeRequest(5, TimeUnit.SECONDS).getPath());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            images.shutdown();
        }
    }

    @Test
    public void flashAndNotificationPayloadGiveTextAtOnce() throws Exception {
        // An empty news id makes a flash push, shown at once without an article request and tagged
        // with the flash marker.
        push("application_data", "{\"mt\":\"Flash\",\"news_id\":\"\"}");
        Notification flash = posted(1).get(0);
        assertEquals("Flash", text(flash));
        assertEquals("PUSH_MSG_FLASH", shadowOf(flash.contentIntent).getSavedIntent().getStringExtra("PUSH_MSG_NEWSID"));
        push("gcm.notification.title", "Headline", "gcm.notification.body", "Body");
        assertEquals("Headline", text(posted(1).get(0))); // in the flash slot
        // Neither push reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void malformedOrPushOffShowsNothingButTheTestNotification() throws Exception {
        // A payload without mt shows nothing, and with push off neither does a well-formed one.
        push("application_data", "{\"news_id\":\"1001\"}");
        PermissionHelper.setPushUse(app, false);
        push("application_data", "{\"mt\":\"Off\",\"news_id\":\"\"}");
        assertEquals(0, posted(0).size());
        // The push-test pref makes even a push-off message show as a test notification whose text
        // holds the raw payload.
        NewsSettings.prefs.edit().putBoolean("push_test_receiving", true).commit();
        push("application_data", "{\"mt\":\"Off\",\"news_id\":\"\"}");
        List<Notification> shown = posted(2);
        assertEquals(2, shown.size()); // the test notification and its group's summary
        assertTrue(shown.stream().anyMatch(n -> text(n).contains("\"mt\":\"Off\"")));
    }

    @Test
    public void launchAndNewTokensAreRegisteredAndAFailureTurnsPushOff() throws Exception {
        // The device parameter applies the encoder to the fixed ANDROID_ID from setUp.
        String device = "uniq_no=" + util.AndroidIdEncoder.encode("0123456789abcdef");
        server.enqueue(new MockResponse().setBody("{\"result\":\"0000\"}"));
        // Registration fetches the FCM token and posts it with type 00 and the device parameter.
        SBSNewsMessagingService.registerWithFcm(new PushTokenListener(app));
        ShadowLooper.idleMainLooper();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals("push_token=" + token + "&type=00&" + device, server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        // the first answer is handled before the next token is sent
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) PushTokenManager.getInstance().mExecutor;
        // Polls the pool's active count for up to 500 rounds of 10 ms, then idles the looper for
        // anything the answer posted.
        for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();

        server.enqueue(new MockResponse().setResponseCode(500));
        // The new token is saved under FCM and sent for registration, and the 500 answer then
        // turns push use off, which the loop below polls for.
        Robolectric.buildService(SBSNewsMessagingService.class).create().get().onNewToken("fresh");
        assertEquals("push_token=fresh&type=00&" + device, server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("fresh", NewsSettings.prefs.getString("FCM", ""));
        for (int i = 0; i < 200 && PermissionHelper.isPushUsed(app); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertFalse(PermissionHelper.isPushUsed(app));
    }
}
