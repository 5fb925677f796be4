/*
 * Upload failure that is never retryable. The int constructor ignores its code and sets strErrorId
 * to upload_error_file_not_exist.
 */
package app.core;

import com.garrorix.news.R;

public final class UploadException extends Exception {
    public final boolean retryable;
    public int strErrorId;

    public UploadException(int errorCode) {
        this.retryable = false;
        this.strErrorId = R.string.upload_error_file_not_exist;
    }

    public UploadException() {
        this.retryable = false;
    }
}
