/*
 * Drives the splash activity end to end under Robolectric against one local MockWebServer that
 * answers every server URL of the app. setUp points the news.server property at that server and
 * resets the recorded requests, the intro reply and the stored flags. Each test then launches the
 * activity and steps it with await, awaitDialog, press and awaitStarted, which advance the main
 * looper while the app's own threads do their work. The dispatcher thread and the tests share the
 * static intro and requests fields, so a test sets intro before the step that should see it, as
 * the retry test does between the failure and the press.
 */
package com.garrorix.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.garrorix.news.R;
import com.garrorix.news.permission.PermissionActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import activity.support.PermissionHelper;
import app.core.ServerUrls;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The launch: permission notice, push consent, intro config and version check, back, hand-off. */
// the logo GIF animates with native graphics; an own sandbox, so ServerUrls reads news.server
// (this test's server) when it first loads
@Config(instrumentedPackages = "app.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ActivityNewsIntroTest {
    /**
     * Static and started only once: ServerUrls keeps the address it read on first load, and a
     * server built per test could listen on another port. One server therefore lives for the whole
     * class, and stopServer shuts it down.
     */
    private static MockWebServer server;
    /** The intro config the server answers with; null: the server fails. */
    private static volatile String intro;
    /**
     * The dispatcher thread writes this list while the test thread reads it, hence a copy-on-write
     * list. Each entry is the path, a space and the request body, so a check such as
     * contains("push_token=") matches the form that was sent.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Only the first test of the class builds the server; later tests reuse it.
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // readUtf8 drains the body buffer, and this recorded text is all the tests can
                    // inspect later.
                    requests.add(request.getPath() + " " + request.getBody().readUtf8());
                    if (request.getPath().endsWith("/appIntro.do")) {
                        String body = intro;
                        // Reading intro once into a local keeps the reply consistent if the test
                        // thread changes the field during a request. A null value makes the intro
                        // request fail with 503, the path the retry test takes.
                        return body == null ? new MockResponse().setResponseCode(503) : new MockResponse().setBody(body);
                    }
                    // Every other endpoint, such as push registration, gets the success result
                    // code so the flow after it goes on.
                    return new MockResponse().setBody("{\"result\":\"0000\"}");
                }
            });
            server.start();
        }
        // every server URL of the app points at this server (read where the URLs are defined)
        System.setProperty("news.server", server.url("/").toString());
        // Fails early, with the URL as the message, if ServerUrls was loaded with another address,
        // since every later request would then miss this server.
        assertTrue(ServerUrls.appIntroUrl, ServerUrls.appIntroUrl.startsWith(server.url("/").toString()));
        // Clears entries left by earlier tests, so the anyMatch and noneMatch checks see only this
        // test's requests.
        requests.clear();
        // The launches treat 1.0.0 as current: tests that keep it reach the main screen with no
        // update dialog.
        intro = introWith("1.0.0");
        // With the flag true the permission notice is not started; only the notice test sets it
        // false to see it.
        PermissionHelper.setPrefBoolean(RuntimeEnvironment.getApplication(), "show_permission_notice", true);
        // a device has its own id
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() {
        // Cleared so a later test class does not inherit this server's address.
        System.clearProperty("news.server");
        // Resets Glide's global state, so logo loads from one test do not run into the next.
        Glide.tearDown();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
        // Nulled so setUp builds a fresh server if the class runs again in the same process.
        server = null;
    }

    private static String introWith(String version) {
        // Builds the smallest intro reply the tests need: the given phone version, service on and
        // a menu title. Only the version varies between tests.
        return "{\"ver_android_phone\":\"" + version + "\",\"service_yn\":\"Y\",\"menu_title\":\"News\"}";
    }

    private static ActivityNewsIntro launch(Intent intent) {
        // setup() runs create, start and resume, so the activity is already loading its intro when
        // it is returned.
        return Robolectric.buildActivity(ActivityNewsIntro.class, intent).setup().get();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Runs the main looper, its clock and the app's threads until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks once before idling, so a condition that already holds costs no time.
        boolean met = condition.getAsBoolean();
        // Each round moves the main looper clock by 50 ms and sleeps 25 ms so the network and
        // image threads can run. After 400 rounds, at most 20 s of looper time and about 10 s of
        // real time, assertTrue fails the test.
        for (int i = 0; i < 400 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    private static AlertDialog awaitDialog(int message) throws InterruptedException {
        // Matches on the resolved text, so only a dialog showing the exact message of this string
        // resource counts.
        String text = RuntimeEnvironment.getApplication().getString(message);
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && text.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
        // The cast expects the app to build its dialogs with the AndroidX AlertDialog, whose
        // getButton the press helper uses.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        // performClick runs the listener, and the idle that follows runs whatever the listener
        // posted to the main thread, such as a dismiss or an activity start.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent awaitStarted() throws InterruptedException {
        // A one-slot array lets the lambda hand out the intent it took. getNextStartedActivity
        // removes each intent from the queue, so each one is seen only once.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static boolean pushUsed() {
        // Reads the stored push switch that the consent and settings flows write.
        return PermissionHelper.isPushUsed(RuntimeEnvironment.getApplication());
    }

    @Test
    public void permissionNoticeShowsOnFirstRunOnlyThenPushConsent() throws Exception {
        // False here makes the launch start the permission notice first.
        PermissionHelper.setPrefBoolean(RuntimeEnvironment.getApplication(), "show_permission_notice", false);
        ActivityNewsIntro activity = launch(launcher());
        ShadowActivity.IntentForResult notice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), notice.intent.getComponent().getClassName());
        // The notice is started for a result with request code 1001, which the result delivery
        // below must carry back.
        assertEquals(1001, notice.requestCode);

        // The notice is built from the very intent the splash started, so it sees the same extras.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, notice.intent).setup().get();
        permission.findViewById(R.id.permission_btn_ok).performClick();
        assertTrue(permission.isFinishing());
        // Hands the notice's result code back to the splash as the system would, which moves the
        // flow on to the push consent dialog.
        shadowOf(activity).receiveResult(notice.intent, shadowOf(permission).getResultCode(), null);
        awaitDialog(R.string.pop_msg_startpush);

        // stored: the next launch goes straight to the intro
        assertNull(shadowOf(launch(launcher())).getNextStartedActivityForResult());
    }

    @Test
    public void pushConsentOkTurnsPushOnAndRegistersTheToken() throws Exception {
        ActivityNewsIntro activity = launch(launcher());
        press(awaitDialog(R.string.pop_msg_startpush), DialogInterface.BUTTON_POSITIVE);
        assertTrue(pushUsed());
        // Registration runs off the main thread, so the test polls the recorded requests for the
        // push endpoint with a token in the form.
        await(() -> requests.stream().anyMatch(r -> r.contains("news_push.json") && r.contains("push_token=")));
        assertEquals(ActivityNewsMain.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void pushConsentOkWithNotificationsBlockedAndNothingToAskGoesOn() throws Exception {
        // Notifications are blocked but POST_NOTIFICATIONS is already granted, so there is no
        // permission to ask for and OK must lead straight to the main screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch(launcher());
        press(awaitDialog(R.string.pop_msg_startpush), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityNewsMain.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void pushConsentCancelTurnsPushOff() throws Exception {
        ActivityNewsIntro activity = launch(launcher());
        press(awaitDialog(R.string.pop_msg_startpush), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(pushUsed());
        assertEquals(ActivityNewsMain.class.getName(), awaitStarted().getComponent().getClassName());
        // Checked after the hand-off, when the flow has finished. Neither push endpoint may
        // appear, since both paths contain news_push.
        assertTrue(requests.stream().noneMatch(r -> r.contains("news_push")));
    }

    private ActivityNewsIntro launchPastConsent() throws Exception {
        // With this flag false the launch skips the push consent dialog and goes straight to the
        // intro request.
        PermissionHelper.setPrefBoolean(RuntimeEnvironment.getApplication(), "APP_START_FIRST", false);
        return launch(launcher());
    }

    @Test
    public void newerMajorOrMinorForcesAnUpdate() throws Exception {
        // Against the current 1.0.0, version 1.1.0 raises the minor number, which forces the
        // update.
        intro = introWith("1.1.0");
        ActivityNewsIntro activity = launchPastConsent();
        press(awaitDialog(R.string.popup_major_minor_update_content), DialogInterface.BUTTON_POSITIVE);
        // OK opens the store page for the package, and the splash finishes.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.garrorix.news"), store.getData());
        assertTrue(activity.isFinishing());

        activity = launchPastConsent();
        // A second launch checks Cancel: a forced update offers no way on, only the exit message.
        press(awaitDialog(R.string.popup_major_minor_update_content), DialogInterface.BUTTON_NEGATIVE);
        TextView exit = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("앱을 종료합니다.", exit.getText().toString());
    }

    @Test
    public void newerPatchOffersAnUpdateAndCancelGoesOn() throws Exception {
        // Only the patch number is higher, so the same message shows but Cancel continues.
        intro = introWith("1.0.1");
        ActivityNewsIntro activity = launchPastConsent();
        press(awaitDialog(R.string.popup_major_minor_update_content), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ActivityNewsMain.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void networkFailureShowsRetryThatWorksOnceTheServerAnswers() throws Exception {
        // From here the intro request fails with 503.
        intro = null;
        ActivityNewsIntro activity = launchPastConsent();
        AlertDialog retry = awaitDialog(R.string.popup_message_network_fail);
        // Set before the press, so the retried request gets a valid reply.
        intro = introWith("1.0.0");
        press(retry, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityNewsMain.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashAsksToExit() throws Exception {
        ActivityNewsIntro activity = launchPastConsent();
        // Back is pressed while the intro is still loading.
        activity.onBackPressed();
        press(awaitDialog(R.string.str_exit_message), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        activity = launchPastConsent();
        activity.onBackPressed();
        press(awaitDialog(R.string.str_exit_message), DialogInterface.BUTTON_NEGATIVE);
        // Cancel loads again and goes on
        assertEquals(ActivityNewsMain.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void pushExtrasAndDeepLinkAreHandedOnToTheMainScreen() throws Exception {
        PermissionHelper.setPrefBoolean(RuntimeEnvironment.getApplication(), "APP_START_FIRST", false);
        // The deep link carries its target page after url= in its data, and the two extras mirror
        // what a tapped notification brings.
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://url=https://m.newsportal.example/app/a.do"))
                .putExtra("PUSH_MSG_MESSAGE", "Breaking").putExtra("PUSH_MSG_NEWSID", "1001");
        ActivityNewsIntro activity = launch(tapped);
        Intent main = awaitStarted();
        assertEquals(ActivityNewsMain.class.getName(), main.getComponent().getClassName());
        assertEquals("Breaking", main.getStringExtra("PUSH_MSG_MESSAGE"));
        assertEquals("1001", main.getStringExtra("PUSH_MSG_NEWSID"));
        assertEquals(tapped.getData(), main.getData());
        // assertEquals on the whole flag word means the hand-off intent may carry no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLogoThatFailsToLoadStillHandsOn() throws Exception {
        PermissionHelper.setPrefBoolean(RuntimeEnvironment.getApplication(), "APP_START_FIRST", false);
        ActivityNewsIntro activity = launch(launcher());
        Intent main = new Intent(activity, ActivityNewsMain.class);
        // Calls the image listener's failure method directly with null arguments. It must still
        // start the exact intent it was given, which assertSame checks.
        activity.new IntroLoadCallback(main).onLoadFailed(null, null, null, true);
        assertSame(main, awaitStarted());
    }

    /** Each failure reason of the intro loader gets its dialog; none once back was pressed. */
    @Test
    public void failureReasonsPickTheirDialogs() throws Exception {
        ActivityNewsIntro activity = launch(launcher());
        // Waiting for the consent dialog first ensures the splash is fully set up before the
        // reasons are fed to its introCallback.
        awaitDialog(R.string.pop_msg_startpush);
        // Each pair is a failure reason and the message its dialog must show. A permission reason
        // carries the permission name after a slash.
        String[][] cases = {
                {"unknown_error_so_show_finish_to_catch_unknown_error_popup", "시스템이 불안정하여 앱을 종료합니다."},
                {"user_want_to_finish_app", "앱을 종료합니다."},
                {"fail_to_receive_valid_intro_data_from_server", activity.getString(R.string.popup_message_network_fail)},
                {"permission_denied_so_show_request_permission_popup/android.permission.CALL_PHONE", "전화권한이 필요합니다."},
        };
        for (String[] c : cases) {
            // The runnable runs inline on the test thread rather than being posted, so its dialog
            // already exists when the next line looks.
            new IntroActionRunnable(activity.introCallback, c[0], null).run();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            // The reason serves as the failure message, so a broken case names itself.
            assertEquals(c[0], c[1], message.getText().toString());
        }
        // Cancel of the retry dialog leads to the exit dialog
        new IntroActionRunnable(activity.introCallback, "network_exception_so_show_retry_network_operation_popup", null).run();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("앱을 종료합니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        new IntroActionRunnable(activity.introCallback, "request_dangerous_permission_if_needed/android.permission.CALL_PHONE", null).run();
        // This reason asks the system for the named permission instead of showing a dialog.
        assertEquals("android.permission.CALL_PHONE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Dialog last = ShadowDialog.getLatestDialog();
        // With backPressed set, a reason that opened a dialog above must now leave the latest
        // dialog unchanged.
        activity.backPressed = true;
        new IntroActionRunnable(activity.introCallback, "user_want_to_finish_app", null).run();
        assertEquals(last, ShadowDialog.getLatestDialog());
    }
}
