/*
 * Wraps an input stream and counts the bytes read through it. Each time the total has grown by
 * more than 10 KB since the last report, it posts the total to a Handler as a "progress_update"
 * long in a Message bundle. Both read methods pass their result to updateProgress, and close
 * closes the wrapped stream.
 */
package app.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garrorix.news.ui.ActivityReport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends InputStream  {

    public final InputStream source;
    public final Handler handler;
    /**
     * Running count of bytes read, starting at 0. End-of-stream results never lower it.
     */
    public long totalBytes;
    /**
     * Total at the last posted message. The next post happens only once totalBytes exceeds this by
     * more than 10240.
     */
    public long lastReportedBytes;
    /**
     * Set once this stream is closed; each instance has its own flag.
     */
    public boolean closed = false;

    public ProgressInputStream(FileInputStream source, ActivityReport.UploadHandler handler) {
        Log.d("my", "ProgressInputStream ");
        this.source = source;
        this.totalBytes = 0;
        this.lastReportedBytes = 0;

        this.handler = handler;
        closed = false;
    }

    /**
     * A count of 0 or less adds nothing but still runs the threshold check. Example: with the last
     * report at 0, reads of 8192 and then 4096 bring the total to 12288. Since 12288 - 0 > 10240,
     * a message is sent and lastReportedBytes becomes 12288. A final increase of 10240 bytes or
     * less is not posted.
     */
    public final void updateProgress(int bytesRead) {
        if (bytesRead > 0) {
            totalBytes += bytesRead;
        }
        long currentBytes = totalBytes;
        long lastReportedBytes = this.lastReportedBytes;
        if (currentBytes - lastReportedBytes > 10 * 1024) { // 10KB 이상 증가시, 진행도를 다시 화면에 표시
            Bundle bundle = new Bundle();
            bundle.putLong("progress_update", currentBytes);
            Message msg = Message.obtain();
            msg.setData(bundle);
            handler.sendMessage(msg);
            lastReportedBytes = currentBytes;
        }
        this.lastReportedBytes = lastReportedBytes;
    }

    @Override
    public final void close() throws IOException {
        // Closes the wrapped source too, so its file handle is released with this stream.
        super.close();
        source.close();
        // A second close does nothing.
        if(closed == false){
            closed = true;
        }
    }

    @Override
    public final int read() throws IOException {
        int oneByte = source.read();
        // one byte was read, or -1 at end of stream
        updateProgress(oneByte == -1 ? -1 : 1);
        return oneByte;
    }

    @Override
    public final int read(byte b[], int off, int len) throws IOException {
        if(closed){
           throw new IOException("closed");
        }
        // Returns whatever the source returns, including -1 at end of stream, after counting it.
        int bytesRead = source.read(b, off, len);
        updateProgress(bytesRead);
        return bytesRead;
    }
}
