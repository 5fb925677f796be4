/*
 * Background Runnable that sends a report to the server and answers through the activity's
 * uploadHandler. It builds a MultipartUploader with five text fields and one file part per
 * attached path, uploads them and drains the response. After success, cancellation or an I/O
 * error, exactly one result message is sent at the end.
 */
package app.news.ui;

import android.os.Bundle;
import android.os.Message;

import app.core.ServerUrls;
import app.core.UploadException;
import app.push.MultipartUploader;
import com.garrorix.news.ui.ActivityReport;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Uploads a report (its fields and the activity's attached files) as one multipart POST to
 * ServerUrls.reportUploadUrl, on the thread ReportView starts. Progress goes to the activity's
 * upload handler from MultipartUploader; the result is one message with "message" set and
 * "isSuccess", or "isShowMessage" false when the user cancelled.
 */
public final class ReportUploadTask implements Runnable {
    public final ActivityReport activity;
    public final String title;
    public final String description;
    public final String name;
    public final String email;
    public final String phone;

    public ReportUploadTask(ActivityReport activity, String title, String description, String name, String email, String phone) {
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    @Override
    public final void run() {
        Bundle bundle = new Bundle();
        boolean success = false;
        try {
            MultipartUploader uploader = new MultipartUploader(new URL(ServerUrls.reportUploadUrl));
            uploader.addField("title", title);
            uploader.addField("description", description);
            uploader.addField("name", name);
            uploader.addField("email", email);
            uploader.addField("phone", phone);
            // Part names are one-based, so with two attachments they are file1 and file2.
            // attachedPaths is read live from the activity and must not change while this runs.
            for (int i = 0; i < activity.attachedPaths.size(); i++) {
                uploader.addFile(new File(activity.attachedPaths.get(i)), "file" + (i + 1));
            }
            InputStream response = uploader.upload(activity.uploadHandler);
            // A null response leaves success false, so it is reported the same way as an I/O
            // error.
            if (response != null) {
                // The answer is read to its end; an HTTP error status has already thrown.
                byte[] buffer = new byte[1024];
                while (response.read(buffer) != -1) {
                }
                response.close();
                success = true;
            }
        } catch (UploadException e) {
            // cancelled by the user: close the progress dialog without a message
            bundle.putBoolean("isShowMessage", false);
        } catch (IOException e) {
            Logger.error(e);
        }
        // message is 0 on success and 1 on failure or cancel. Only a cancel also sets
        // isShowMessage, to false; other outcomes leave that key unset.
        bundle.putInt("message", success ? 0 : 1);
        bundle.putBoolean("isSuccess", success);
        Message msg = Message.obtain();
        msg.setData(bundle);
        activity.uploadHandler.sendMessage(msg);
    }
}
