/*
 * Robolectric tests for app.core helpers. They cover DialogBuilder's buttons reaching a callback
 * or a method looked up by name, and ProgressInputStream's counting, progress messages and
 * closing. They also cover storing a report and reading it back, and AnalyticsTracker turning a
 * GIF resource back into its bytes.
 */
package app.core;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import com.garrorix.news.R;
import com.garrorix.news.ui.ActivityReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.news.settings.NewsSettings;
import transform.UnitTransformation;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Target for DialogBuilder's by-name call: onResult takes the tag and the button constant and
     * records them as one string.
     */
    public static class Receiver {
        public String got;

        public void onResult(String tag, int which) {
            got = tag + which;
        }
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Button results are posted, so the main looper is drained before they are checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dialogButtonsReachCallbackOrTargetMethod() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogBuilder dialog = new DialogBuilder(activity, R.string.pop_msg_startpush, true, "PUSH");
        String[] got = new String[1];
        dialog.callback = (which, tag) -> got[0] = tag + which;
        dialog.setPhotoButtonText(R.string.pop_btn_ok);
        dialog.show();
        click(DialogInterface.BUTTON_POSITIVE);
        // BUTTON_POSITIVE is -1, so tag "PUSH" plus which gives "PUSH-1"; the dialog is also
        // dismissed.
        assertEquals("PUSH-1", got[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Receiver receiver = new Receiver();
        dialog = new DialogBuilder(activity, R.string.pop_msg_startpush, true, "RE_UPLOAD");
        // With no callback set, the named method is called on the target; BUTTON_NEGATIVE is -2,
        // so the result is "RE_UPLOAD-2".
        dialog.target = receiver;
        dialog.methodName = "onResult";
        dialog.setVideoButtonText(R.string.pop_btn_cancel);
        dialog.show();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("RE_UPLOAD-2", receiver.got);
    }

    @Test
    public void progressStreamCountsReportsAndClosesItsSource() throws IOException {
        // The activity is only constructed, not created; the test uses nothing but its upload
        // handler.
        ActivityReport activity = Robolectric.buildActivity(ActivityReport.class).get();
        File file = File.createTempFile("upload", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[30 * 1024]);
        }
        FileInputStream source = new FileInputStream(file);
        ProgressInputStream in = new ProgressInputStream(source, activity.uploadHandler);
        byte[] buffer = new byte[16 * 1024];
        // A 30 KiB file read through a 16 KiB buffer takes two reads, 16384 and 14336 bytes,
        // before -1.
        while (in.read(buffer) != -1) {
        }
        assertEquals(30 * 1024, in.totalBytes);
        // Progress is reported to the handler as message 0.
        assertTrue(activity.uploadHandler.hasMessages(0));
        ProgressInputStream other = new ProgressInputStream(new FileInputStream(file), activity.uploadHandler);
        in.close();
        // A second close does not throw.
        in.close();
        // Closing the wrapper closes its source, so reading either one afterwards fails.
        assertThrows(IOException.class, source::read);
        assertThrows(IOException.class, () -> in.read(buffer));
        // closing one stream leaves another one open
        assertEquals(buffer.length, other.read(buffer));
        other.close();
    }

    @Test
    public void newReportIsStoredAndReadBackInTheMyList() {
        ActivityReport activity = Robolectric.buildActivity(ActivityReport.class).get();
        // Building the settings object is what lets the static appendReport store the report.
        new NewsSettings(activity);
        ReportData report = new ReportData();
        report.title = "Flood";
        report.name = "Kim";
        String key = NewsSettings.appendReport(report);
        activity.loadMyList();
        // appendReport returns the key under which loadMyList later files the report in myReports.
        ReportData read = activity.myReports.get(key);
        assertEquals("Flood", read.title);
        assertEquals("Kim", read.name);
        // An unset URI reads back as Uri.parse(""), and the save date is filled in when the report
        // is stored.
        assertEquals(Uri.parse(""), read.data2Uri);
        assertFalse(read.saveDate.isEmpty());
    }

    @Test
    public void trackerTranscodesGifToItsBytesAndCopiesArrays() {
        byte[] gif = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(glide.getBitmapPool(), glide.getArrayPool()));
        decoder.read(gif);
        // A one-frame GIF decoded into a GifDrawable with a 1x1 first frame and the unit
        // transformation.
        GifDrawable drawable = new GifDrawable(glide.getContext(), decoder, UnitTransformation.INSTANCE, 1, 1,
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        AnalyticsTracker tracker = new AnalyticsTracker();
        // Transcoding gives back exactly the source bytes the decoder read.
        assertArrayEquals(gif, (byte[]) tracker.transcode(new GifDrawableResource(drawable), new Options()).get());
        assertArrayEquals(new byte[] {2, 3}, tracker.e(new byte[] {1, 2, 3, 4}, 1, 2));
    }
}
