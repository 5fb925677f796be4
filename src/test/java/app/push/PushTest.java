/*
 * Tests the multipart uploader and the push task against a MockWebServer. The uploader is checked
 * for the exact body it writes, for the progress it reports through the report screen's handler,
 * and for failing when the calling thread is interrupted. The push task is checked for its POST
 * body and callback values, and for running its other payload types.
 */
package app.push;

import static org.junit.Assert.*;

import com.garrorix.news.ui.ActivityReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.core.UploadException;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void uploadSendsFieldsAndFilesInOneMultipartBodyAndStopsOnInterrupt() throws Exception {
        ActivityReport activity = Robolectric.buildActivity(ActivityReport.class).get();
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("JPEGDATA".getBytes());
        }
        server.enqueue(new MockResponse().setBody("OK"));
        // Fields and files are added first; upload then sends them all in one request and returns
        // the response stream.
        MultipartUploader uploader = new MultipartUploader(server.url("/report/upload.do").url());
        uploader.addField("title", "제보");
        uploader.addFile(file, "file1");
        // The total is set to the file's length, the same 8 bytes that uploadedBytes later adds up
        // to.
        activity.totalFileSize = file.length();
        try (InputStream response = uploader.upload(activity.uploadHandler)) {
            assertEquals("OK", new String(response.readAllBytes()));
        }
        RecordedRequest request = server.takeRequest();
        String boundary = "---------------------------7d115d2a20060c";
        assertEquals("multipart/form-data; boundary=" + boundary, request.getHeader("Content-Type"));
        // The body is decoded as EUC-KR, and the Korean field value reads back equal only if it
        // was written in that charset.
        String body = request.getBody().readString(Charset.forName("EUC-KR"));
        // The sent file name keeps the temp file's name without .jpg and adds ten digits before
        // the extension, so the regex accepts any such stamp.
        String prefix = file.getName().substring(0, file.getName().length() - 4);
        assertTrue(body, body.matches("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\n제보\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + prefix + "\\d{10}\\.jpg\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nJPEGDATA\r\n--" + boundary + "--\r\n"));
        // Progress is posted to the main looper, so idling it makes uploadedBytes reach the 8
        // bytes of JPEGDATA.
        ShadowLooper.idleMainLooper();
        assertEquals(8, activity.uploadedBytes);

        server.enqueue(new MockResponse().setBody("OK"));
        // A pending interrupt makes upload fail with UploadException, and the finally clears the
        // flag so it does not leak into later tests.
        Thread.currentThread().interrupt();
        try {
            assertThrows(UploadException.class, () -> uploader.upload(activity.uploadHandler));
        } finally {
            Thread.interrupted();
        }
    }

    @Test
    public void pushTaskPostsAndCallsBack() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"rsCode\":\"00\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        PushRequest request = new PushRequest();
        request.url = server.url("/v4/api/news_push.json").toString();
        request.message = "push_token=t&type=00";
        request.code = 4097;
        String[] got = new String[1];
        request.callback = (ret, code, response) -> got[0] = ret + " " + code + " " + response;

        // A 200 answer gives the callback 0, the request's code and the body, while the 500 queued
        // after it gives -1 and a null body.
        new PushTask(request, 0).run();
        assertEquals("0 4097 {\"rsCode\":\"00\"}", got[0]);
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        // The message string is sent as the raw POST body.
        assertEquals("push_token=t&type=00", recorded.getBody().readUtf8());

        new PushTask(request, 0).run();
        assertEquals("-1 4097 null", got[0]);
    }

    @Test
    public void pushTaskRunsItsOtherTypesOnTheirPayloads() {
        StringBuilder ran = new StringBuilder();
        // The second argument chooses how the payload runs: with 5 it is run as a sync task, and
        // with 9 as a service callback, which is called with 2 and Service disconnected.
        new PushTask(() -> ran.append("runnable ")).run();
        new PushTask((sync.SyncTask) () -> ran.append("sync "), 5).run();
        new PushTask((service.ServiceCallback) (code, message) -> ran.append(code).append(' ').append(message), 9).run();
        assertEquals("runnable sync 2 Service disconnected", ran.toString());
        try {
            new PushTask(new Object(), 5).run();
            fail();
        } catch (ClassCastException expected) {
            // the payload's class must match the type
        }
    }
}
