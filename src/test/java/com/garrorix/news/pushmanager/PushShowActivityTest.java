/*
 * Tests the screen that shows a push message as a dialog over the lock screen. The show helper
 * builds it with a message and a news id. OK starts the main screen with both extras and finishes.
 * Cancel instead hands the message to a notification posted from another thread, then finishes.
 */
package com.garrorix.news.pushmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import app.news.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushShowActivityTest {
    /**
     * The news id is fixed at 1001 so that both tests can check it comes through.
     */
    private static PushShowActivity show(String message) {
        Intent intent = new Intent().putExtra("PUSH_MSG_MESSAGE", message).putExtra("PUSH_MSG_NEWSID", "1001");
        return Robolectric.buildActivity(PushShowActivity.class, intent).setup().get();
    }

    @Test
    public void okOpensTheOldMainScreenWithTheMessage() {
        PushShowActivity activity = show("Hello");
        // The window must carry the show-when-locked flag for the dialog to appear over the lock
        // screen.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper is idled before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Hello 1001", main.getStringExtra("PUSH_MSG_MESSAGE") + " " + main.getStringExtra("PUSH_MSG_NEWSID"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelPostsTheMessageAsAShownNotification() throws InterruptedException {
        PushShowActivity activity = show("Later");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        NotificationManager manager = (NotificationManager) activity.getSystemService(PushShowActivity.NOTIFICATION_SERVICE);
        // the notification task runs on its own thread
        for (int i = 0; i < 500 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Read after up to 500 rounds of idling and 10 ms sleeps, about five seconds of waiting in
        // all.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Later", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification is expected to have a channel, and its tap intent keeps the news id.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("1001", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("PUSH_MSG_NEWSID"));
        assertTrue(activity.isFinishing());
    }
}
