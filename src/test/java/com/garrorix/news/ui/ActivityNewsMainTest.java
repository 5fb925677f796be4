/*
 * Checks the main screen the splash hands on to. It covers which page the WebView loads for each
 * kind of start intent, how back walks the history, then the main page, then an exit dialog, and
 * that the ad area ends up hidden after a page start. start builds the activity the way the splash
 * starts it and waits for the first page load, and page reads that load back from the WebView's
 * shadow.
 */
package com.garrorix.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garrorix.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import activity.support.PermissionHelper.UrlProvider;

@RunWith(RobolectricTestRunner.class)
public class ActivityNewsMainTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main screen as the splash starts it; @return once its start page is loaded. */
    private ActivityController<ActivityNewsMain> start(Intent intent) throws Exception
    {
        // setClass and setFlags change the intent passed in, so callers pass copies to keep their
        // route table unchanged.
        ActivityController<ActivityNewsMain> main = Robolectric.buildActivity(ActivityNewsMain.class,
                intent.setClass(app, ActivityNewsMain.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        // Up to 200 rounds of a 10 ms sleep and a main-looper idle, about 2 s, because the first
        // load may come from a posted or background step.
        for (int i = 0; i < 200 && shadowOf(main.get().webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    private static String page(ActivityController<ActivityNewsMain> main)
    {
        return shadowOf(main.get().webView).getLastLoadedUrl();
    }

    @Test
    public void startPageAndNewIntentsFollowTheHandedOnIntent() throws Exception
    {
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://url=https://news.example/deep.do")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Each row pairs a start intent with the page it must load. The news id PUSH_MSG_FLASH
        // gets its own page rather than the article page.
        Object[][] routes = {
                {new Intent(), UrlProvider.getUrl(1)},
                {new Intent().putExtra("PUSH_MSG_NEWSID", "N123").putExtra("PUSH_MSG_MESSAGE", "m"), UrlProvider.getUrl(2, "N123")},
                {new Intent().putExtra("PUSH_MSG_NEWSID", "PUSH_MSG_FLASH").putExtra("PUSH_MSG_MESSAGE", "m"), UrlProvider.getUrl(5)},
                {deepLink, "https://news.example/deep.do"},
        };
        ActivityController<ActivityNewsMain> open = start(new Intent());
        for (Object[] route : routes) {
            // Every route is checked twice: as the intent of a new activity and as a new intent to
            // the one already open.
            assertEquals(route[1], page(start(new Intent((Intent) route[0]))));
            open.newIntent(new Intent((Intent) route[0]));
            assertEquals(route[1], page(open));
        }
    }

    @Test
    public void backGoesThroughHistoryThenTheMainPageThenAsksToExit() throws Exception
    {
        ActivityController<ActivityNewsMain> main = start(new Intent().putExtra("PUSH_MSG_NEWSID", "N1").putExtra("PUSH_MSG_MESSAGE", "m"));
        main.get().webView.loadUrl("https://news.example/next.do");
        // Forcing canGoBack makes back step once through the WebView's history.
        shadowOf(main.get().webView).setCanGoBack(true);
        main.get().onBackPressed();
        assertEquals(1, shadowOf(main.get().webView).getGoBackInvocations());

        // With no history left on a page other than the main one, back loads the main page.
        shadowOf(main.get().webView).setCanGoBack(false);
        main.get().onBackPressed();
        assertEquals(UrlProvider.getUrl(1), page(main));

        // Back on the main page asks to exit instead of leaving at once.
        main.get().onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void noAdKeepsTheAreaHidden() throws Exception
    {
        ActivityController<ActivityNewsMain> main = start(new Intent());
        View area = main.get().findViewById(R.id.bottom_kakaobizboard_container);
        // Made visible first, so the GONE at the end shows that the code hid it.
        area.setVisibility(View.VISIBLE);
        // Calls the page-start callback directly, which starts an ad request.
        shadowOf(main.get().webView).getWebViewClient().onPageStarted(main.get().webView, "https://news.example/a.do", null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(main.get().adController.requestTime >= 0);
        assertEquals(View.GONE, area.getVisibility());
    }
}
