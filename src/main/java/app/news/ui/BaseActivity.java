/*
 * Routes integer mode codes through a main-looper Handler: handleCode posts an empty message,
 * handleMessage forwards it to onHandleMessage, and subclasses override that to act on their
 * codes. The dialog helpers build an AppCompat AlertDialog whose buttons call handleCode. A
 * button's code is therefore processed on a later main-thread pass, not inside the click itself.
 */
package app.news.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garrorix.news.R;

/**
 * The base of the app's screens: an AppCompat activity, so that AppCompat dialogs show on it.
 * Mode codes (handleCode, the popups' buttons) run on the main thread through onHandleMessage.
 */
public class BaseActivity extends AppCompatActivity
{
    /**
     * Bound to the main looper, so handleCode may be called from any thread and the code still
     * runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    };

    /** Code 1001 (exit confirmed) finishes the screen; subclasses handle their own codes. */
    public void onHandleMessage(Message msg) {
        // An override that skips super loses the finish on 1001.
        if (msg.what == 1001) {
            finish();
        }
    }

    public void handleCode(int code) {
        handler.sendEmptyMessage(code);
    }

    /** One-button notice; OK hands okCode on. */
    public void showAlertDialog(int messageId, int okCode, boolean cancelable) {
        notice(messageId, okCode, cancelable).show();
    }

    /** Two-button question; OK hands okCode on, Cancel cancelCode. */
    public void showConfirmDialog(int messageId, int okCode, int cancelCode, boolean cancelable) {
        notice(messageId, okCode, cancelable).setNegativeButton(R.string.pop_btn_cancel, codeListener(cancelCode)).show();
    }

    private AlertDialog.Builder notice(int messageId, int okCode, boolean cancelable) {
        return new AlertDialog.Builder(this).setTitle(R.string.pop_title_notice).setMessage(messageId)
                .setPositiveButton(R.string.pop_btn_ok, codeListener(okCode)).setCancelable(cancelable);
    }

    private DialogInterface.OnClickListener codeListener(final int code) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleCode(code);
            }
        };
    }
}
