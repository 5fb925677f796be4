/*
 * Drives the report screen under Robolectric. A temporary folder, served through a content
 * provider registered under the "media" authority, supplies the photos and videos that get picked,
 * and a MockWebServer receives the multipart upload. setUp has to run in its order: it clears the
 * settings instance, creates the folder, registers the provider and redirects the upload URL, and
 * only then builds the activity. The helpers click views, press buttons of the latest showing
 * dialog and answer media pickers, and each one idles the main looper so that posted work has run
 * before anything is asserted. tearDown restores the static upload URL, because every test shares
 * it.
 */
package com.garrorix.news.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorix.news.R;
import com.garrorix.news.webkit.ActivityNewsWeb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.ServerUrls;
import app.news.settings.NewsSettings;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /** The device's media store the gallery answers from: the files of one folder. */
    public static class Media extends ContentProvider {
        /**
         * Static, so setUp can point it at a new temporary folder before the provider is
         * registered. Both query and openFile resolve a URI's last path segment inside this
         * folder.
         */
        static File dir;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            File file = new File(dir, uri.getLastPathSegment());
            // One row carrying id, path and size, with the size read from the file on disk at
            // query time.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data", "_size"});
            cursor.addRow(new Object[] {1L, file.getPath(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only access; ParcelFileDescriptor.open throws FileNotFoundException when the
            // named file is absent.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Returning true marks the provider as created. The remaining members return null or 0 and
         * never touch the folder.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * JUnit makes a new test instance per test, so each test gets its own server and request
     * queue.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Captured when the instance is built, before setUp overwrites the static, so that tearDown
     * can put it back.
     */
    private final String uploadUrl = ServerUrls.reportUploadUrl;
    private ActivityReport activity;

    @Before
    public void setUp() throws Exception {
        // Cleared so the settings are created anew for this test; tests expect REPORT_MY_LIST to
        // start empty.
        NewsSettings.instance = null;
        Media.dir = Files.createTempDirectory("media").toFile();
        Robolectric.setupContentProvider(Media.class, "media");
        // Redirects uploads to the local server. Only the path shows up in the recorded request.
        ServerUrls.reportUploadUrl = server.url("/app/report/upload.do").toString();
        // setup() runs create, start and resume, so the form and tab views exist before any test
        // step.
        activity = Robolectric.buildActivity(ActivityReport.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        ServerUrls.reportUploadUrl = uploadUrl;
        server.shutdown();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the dialogs and handler messages the click posted, so the next assertion sees their
        // effect.
        ShadowLooper.idleMainLooper();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one was dismissed, which lets tests assert
        // the absence of a dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String message() {
        Dialog dialog = dialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The screen shows both framework and AppCompat alert dialogs, so the cast follows the
     * dialog's actual class before pressing the button.
     */
    private static void button(int which) {
        Dialog dialog = dialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks "photo" or "video" in the picture dialog and answers the gallery or camera with the media item. */
    private Intent pick(int button, int which, String item, int result) throws Exception {
        // The first click opens the picture dialog, and the dialog button selects the source. The
        // screen must then start an activity for result, or started is null and the next line
        // fails.
        click(button);
        button(which);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A null item answers with no data intent, as a camera does when it writes to the output
        // file it was given. Otherwise the last segment names a file in Media.dir.
        Uri uri = item == null ? null : Uri.parse("content://media/external/images/media/" + item);
        // The result is delivered against the intent that was started, so the activity receives it
        // under the matching request code.
        shadowOf(activity).receiveResult(started.intent, result, uri == null ? null : new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        // Returned so callers can check its action and extras or deliver a later result to the
        // same request.
        return started.intent;
    }

    private File media(String name, long size) throws Exception {
        File file = new File(Media.dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without writing data, so even the 500 MB case costs no
            // writing time.
            out.setLength(size);
        }
        return file;
    }

    private void fillForm() {
        // The agreement box comes first, because validation checks it before any text field.
        click(R.id.ckb_user_clause);
        activity.reportFormView.nameEdit.setText("Kim");
        activity.reportFormView.phoneEdit.setText("010-1234-5678");
        activity.reportFormView.titleEdit.setText("Fire");
        activity.reportFormView.contentEdit.setText("Smoke over the harbour");
    }

    private void awaitUpload() throws Exception {
        // The upload runs on its own thread. The join waits up to 10 seconds, then idling delivers
        // to the main looper whatever the thread handed to it.
        activity.uploadThread.join(10000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nativeReportLinkOpensTheScreenWithOnlyTheChosenTabShown() {
        // Starts from the web screen's native_report link, so the report screen is built from
        // exactly the intent that link launches.
        ActivityNewsWeb web = Robolectric.buildActivity(ActivityNewsWeb.class).setup().get();
        assertTrue(web.handleOverrideUrl(web.webView, Uri.parse("http://native_report")));
        Intent started = shadowOf(web).getNextStartedActivity();
        activity = Robolectric.buildActivity(ActivityReport.class, started).setup().get();
        View[] panels = {activity.reportFormView, activity.reportGuideView, activity.reportMyListView};
        // Tabs pair with panels by index: menu1 shows the form, menu3 the guide and menu2 the
        // saved list. Each click must leave only its own panel visible.
        int[] tabs = {R.id.report_tap_menu1, R.id.report_tap_menu3, R.id.report_tap_menu2};
        for (int tab = 0; tab < 3; tab++) {
            click(tabs[tab]);
            for (int panel = 0; panel < 3; panel++) {
                assertEquals(panel == tab, panels[panel].getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void fieldsAreCheckedInOrderEachWithItsMessage() {
        ReportView form = activity.reportFormView;
        // fixes[i] clears the check behind messages[i], so each pass gets one step further and
        // shows the next message. The order is agreement, name, phone, content, a script tag in
        // the title, then a script tag in the content that spans a line break. A three-digit phone
        // passes the phone check.
        Runnable[] fixes = {
                () -> click(R.id.ckb_user_clause), () -> form.nameEdit.setText("Kim"), () -> form.phoneEdit.setText("010"),
                () -> { form.contentEdit.setText("Smoke"); form.titleEdit.setText("<script src=x.js></script>"); },
                () -> { form.titleEdit.setText("Fire"); form.contentEdit.setText("a<script src=x.js>\n</script>"); }};
        int[] messages = {R.string.pop_msg_report_check_useragree, R.string.pop_msg_report_check_name,
                R.string.pop_msg_report_check_phone, R.string.pop_msg_report_check_content,
                R.string.pop_msg_report_illegal_title, R.string.pop_msg_report_illegal_content};
        for (int i = 0; i < messages.length; i++) {
            // The first round applies no fix, so an untouched form must fail on the agreement box.
            if (i > 0) {
                fixes[i - 1].run();
            }
            click(R.id.btn_report_commit);
            assertEquals(activity.getString(messages[i]), message());
            // Dismissing the message must not start anything; the lines after the loop confirm
            // that no upload thread ran and no report was saved.
            button(AlertDialog.BUTTON_POSITIVE);
        }
        assertNull(activity.uploadThread);
        assertEquals("", NewsSettings.prefs.getString("REPORT_MY_LIST", ""));
    }

    @Test
    public void validReportIsSavedAndUploadedWithItsPhoto() throws Exception {
        // media creates the file empty, and this write gives it five bytes, enough to pass the
        // empty-file check.
        Files.write(media("harbour.jpg", 0).toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // The positive button picks a photo from the gallery, and data1Type "I" marks the first
        // slot as an image.
        pick(R.id.btn_report_load_picture, AlertDialog.BUTTON_POSITIVE, "harbour.jpg", Activity.RESULT_OK);
        assertEquals("I", activity.reportFormView.data1Type);
        // Enqueued before committing so the upload thread finds it. A result of 0000 is what leads
        // to the success message below.
        server.enqueue(new MockResponse().setBody("{\"result\":\"0000\"}"));
        fillForm();
        click(R.id.btn_report_commit);
        assertNotNull(activity.progressDialog);
        awaitUpload();
        RecordedRequest request = server.takeRequest();
        // In the multipart body each field is a part with a name header, a blank line and the
        // value, so the exact CRLF spacing is asserted. The file part's name starts with the
        // picked file's name.
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"description\"\r\n\r\nSmoke over the harbour\r\n")
                && body.contains("name=\"file1\"; filename=\"harbour") && body.contains("name=\"phone\"\r\n\r\n010-1234-5678"));
        // Saved reports keep their fields between ^ separators, so title and content appear in a
        // row.
        assertTrue(NewsSettings.prefs.getString("REPORT_MY_LIST", "").contains("^Fire^Smoke over the harbour^"));
        assertEquals(activity.getString(R.string.pop_msg_report_reportuploadok), message());
        button(AlertDialog.BUTTON_POSITIVE);
        // Confirming the success message empties the first media slot.
        assertEquals("", activity.reportFormView.data1Path);
    }

    @Test
    public void cameraShotAndAlbumVideoAreAttachedOnceEachAndRemovable() throws Exception {
        // The first answer is a cancel (0) with no data. The real camera result is delivered
        // further down, once the shot file exists.
        Intent camera = pick(R.id.btn_report_take_picture, AlertDialog.BUTTON_POSITIVE, null, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen chooses the shot's path itself and passes it to the camera as EXTRA_OUTPUT;
        // the test then writes bytes there as a camera would.
        String shot = activity.mediaPicker.filePath;
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.write(new File(shot).toPath(), new byte[] {1, 2, 3});
        // Delivered again to the same camera intent, now OK and without data, so the screen has to
        // read the file it named.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        media("clip.mp4", 4096);
        // The negative button picks a video, which goes into the second slot.
        pick(R.id.btn_report_load_picture, AlertDialog.BUTTON_NEGATIVE, "clip.mp4", Activity.RESULT_OK);
        media("clip2.mp4", 4096);
        // A second video is refused with the dataerror message and leaves the third slot empty.
        pick(R.id.btn_report_load_picture, AlertDialog.BUTTON_NEGATIVE, "clip2.mp4", Activity.RESULT_OK);
        assertEquals(activity.getString(R.string.pop_msg_report_dataerror), message());
        ReportView form = activity.reportFormView;
        assertEquals(shot, form.data1Path);
        assertEquals("I", form.data1Type);
        assertEquals("V", form.data2Type);
        assertEquals("", form.data3Path);
        // The photo slot shows a bitmap. Clicking the slot removes the attachment, clearing both
        // its path and its image.
        assertNotNull(((BitmapDrawable) form.addData1View.getDrawable()).getBitmap());
        click(R.id.add_data1);
        assertEquals("", form.data1Path);
        assertNull(((BitmapDrawable) form.addData1View.getDrawable()).getBitmap());
    }

    @Test
    public void emptyOrTooLargeFilesAreRefused() throws Exception {
        media("empty.jpg", 0);
        pick(R.id.btn_report_load_picture, AlertDialog.BUTTON_POSITIVE, "empty.jpg", Activity.RESULT_OK);
        // A zero-length file is refused with the sizezero message and leaves the slot unchanged.
        assertEquals(activity.getString(R.string.pop_msg_addfile_sizezero), message());
        button(AlertDialog.BUTTON_POSITIVE);
        // The 500 MB file exceeds the screen's limit. deleteOnExit, plus the explicit delete after
        // the check, keep it from lingering.
        media("huge.jpg", 500L * 1024 * 1024).deleteOnExit();
        pick(R.id.btn_report_load_picture, AlertDialog.BUTTON_POSITIVE, "huge.jpg", Activity.RESULT_OK);
        assertEquals(activity.getString(R.string.pop_msg_addfile_sizeover), message());
        new File(Media.dir, "huge.jpg").delete();
        // Neither refused file ends up in the first slot.
        assertEquals("", activity.reportFormView.data1Path);
    }

    @Test
    public void failedUploadOffersReuploadAndCancelStopsQuietly() throws Exception {
        // Three answers are queued: a 500 for the first upload, success for the reupload, and
        // success for the upload task run at the end.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"result\":\"0000\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"0000\"}"));
        fillForm();
        click(R.id.btn_report_commit);
        awaitUpload();
        // A failed upload shows the uploadfail message. Its positive button uploads again, which
        // makes the second request.
        assertEquals(activity.getString(R.string.pop_msg_report_reportuploadfail), message());
        button(AlertDialog.BUTTON_POSITIVE);
        awaitUpload();
        assertEquals(2, server.getRequestCount());
        assertEquals(activity.getString(R.string.pop_msg_report_reportuploadok), message());
        button(AlertDialog.BUTTON_POSITIVE);

        // The state of an upload in progress is set by hand: one attached file, its size as the
        // total, dialog 1 showing, and the current thread as the upload thread.
        File file = media("clip.mp4", 4096);
        activity.attachedPaths.add(file.getPath());
        activity.totalFileSize = file.length();
        activity.showDialog(1);
        activity.uploadThread = Thread.currentThread();
        // After cancel, the task run synchronously on this thread must end with no dialog showing
        // and totalFileSize reset to 0.
        button(AlertDialog.BUTTON_NEGATIVE);
        new app.news.ui.ReportUploadTask(activity, "t", "d", "n", "e", "p").run();
        ShadowLooper.idleMainLooper();
        assertNull(dialog());
        assertEquals(0, activity.totalFileSize);
    }

    @Test
    public void guideLoadsItsPageAndRoutesLinksByItsRules() {
        app.news.ui.WebInfoView guide = activity.reportGuideView;
        // On creation the guide loads informPopupUrl.
        assertEquals(ServerUrls.informPopupUrl, shadowOf(guide.webView).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(guide.webView).getWebViewClient();
        // Links on the app's server host return false and load inside the guide. Other hosts
        // return true and are handed to an outside activity with the link as its data.
        assertFalse(client.shouldOverrideUrlLoading(guide.webView, "https://" + ServerUrls.serverHost + "/app/inform/other.do"));
        assertTrue(client.shouldOverrideUrlLoading(guide.webView, "https://outside.example/a"));
        assertEquals(Uri.parse("https://outside.example/a"), shadowOf(activity).getNextStartedActivity().getData());
        // mailto puts the address into EXTRA_EMAIL as a one-element array.
        assertTrue(client.shouldOverrideUrlLoading(guide.webView, "mailto:tips@newsportal.example"));
        assertArrayEquals(new String[] {"tips@newsportal.example"},
                shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
        // CALL_PHONE is granted, yet tel: still opens the dialer with ACTION_DIAL rather than
        // placing a call.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        assertTrue(client.shouldOverrideUrlLoading(guide.webView, "tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void myListShowsSavedReportsAndDeletesTheCheckedOnes() {
        for (String title : new String[] {"Fire", "Flood"}) {
            app.core.ReportData report = new app.core.ReportData();
            report.title = title;
            // appendReport stores each report in REPORT_MY_LIST before the tab opens, so the list
            // shows both.
            NewsSettings.appendReport(report);
        }
        click(R.id.report_tap_menu2);
        ListView list = activity.findViewById(R.id.mylist_listview);
        // populateItems makes the ListView create its rows, since Robolectric does not lay it out
        // on its own.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // The title text is shown starting with "[", and the date field is filled even though only
        // the title was set.
        assertTrue(((TextView) row.findViewById(R.id.s11_title)).getText().toString().startsWith("["));
        assertFalse(((TextView) row.findViewById(R.id.s11_date)).getText().toString().isEmpty());
        // The title of the report that gets checked, used afterwards to confirm it left the stored
        // list.
        String checked = ((app.core.ReportData) list.getItemAtPosition(0)).title;
        row.findViewById(R.id.s11_delcheck).performClick();
        // the checked row's view, shown again for the other report, is not checked
        list.getAdapter().getView(1, row, list);
        // The check state comes from the report the view now shows, so a recycled view never
        // carries a tick over to another report.
        assertFalse(((com.garrorix.news.common.CustomCheckBox) row.findViewById(R.id.s11_delcheck)).checked);
        // Delete removes only the checked report: its title leaves the stored list, and one row
        // remains.
        click(R.id.btn_mylist_delete);
        String stored = NewsSettings.prefs.getString("REPORT_MY_LIST", "");
        assertFalse(stored.contains("^" + checked + "^"));
        assertEquals(1, list.getAdapter().getCount());
    }
}
