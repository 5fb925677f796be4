/*
 * Wraps an AlertDialog.Builder to build a notice or report dialog with video and photo buttons. A
 * click on either button goes to a DialogCallback, or by reflection to a named method on a target
 * object. Each constructor fills the title, message, cancelability and tag and installs the same
 * click listener. Callers then set callback, or target and methodName, add buttons, and call show.
 * The receiver must be set before the button setters run, because each setter checks it at that
 * moment and otherwise attaches no listener. Every click dismisses the dialog first and then
 * prefers the callback over the reflected method.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garrorix.news.R;
import com.garrorix.news.ui.ActivityReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import logging.Logger;

public final class DialogBuilder {
    public final AlertDialog.Builder builder;
    /**
     * Object whose public method named methodName gets clicks when callback is null. The button
     * setters treat the pair as a receiver only when target is non-null and methodName is non-null
     * and non-empty.
     */
    public Object target;
    public String methodName;
    public final Context context;
    public final String tag;

    /**
     * Shared by every button this builder adds. Its which argument n comes from AlertDialog
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE), so the receiver can tell the buttons apart.
     */
    public final DialogInterface.OnClickListener clickListener;
    /**
     * Read twice: by the button setters, to decide whether to attach clickListener, and again at
     * click time. A callback set after the buttons are added is therefore used only if a target
     * was already set when they were added.
     */
    public DialogCallback callback;

    /**
     * Receives the button's which value together with this builder's tag, so one handler can serve
     * several dialogs.
     */
    public interface DialogCallback {
        void onItemSelected(int position, String tag);
    }

    /**
     * Starts with an empty title and message, cancelable, and an empty tag. The empty tag is what
     * the callback or reflected method receives.
     */
    public DialogBuilder(final Context context) {
        this.callback = null;
        this.clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();

                // The field is read once, so the null check and the call see the same object.
                DialogBuilder.DialogCallback local_callback = callback;
                if (local_callback != null) {
                    local_callback.onItemSelected(n, tag);
                    return;
                }

                Method method = null;
                try {
                    // The signature must be exactly (String, int). A failed lookup or invocation
                    // is logged, and a mismatch makes the click do nothing.
                    method = target.getClass().getMethod(methodName, String.class, Integer.TYPE);
                } catch (SecurityException | NoSuchMethodException ex) {
                    Logger.error(ex);
                }
                if (method != null) {
                    try {
                        method.invoke(target, tag, n);
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ex2) {
                        Logger.error(ex2);
                    }
                }
            }
        };
        this.builder = new AlertDialog.Builder(context);
        this.context = context;
        this.builder.setTitle("");
        this.builder.setMessage("");
        this.builder.setCancelable(true);
        this.tag = "";
        this.target = null;
        this.methodName = null;
    }

    /**
     * Title comes from pop_title_notice and the message from messageResource. Both ids are
     * resolved here, so an invalid id throws Resources.NotFoundException at construction.
     */
    public DialogBuilder(final Context context, final int messageResource, final boolean cancelable, final String tag) {
        this.callback = null;
        this.clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();

                DialogBuilder.DialogCallback local_callback = callback;
                if (local_callback != null) {
                    local_callback.onItemSelected(n, tag);
                    return;
                }

                // Same reflective lookup as in the first constructor: a public method taking
                // (String, int), with failures only logged.
                Method method = null;
                try {
                    method = target.getClass().getMethod(methodName, String.class, Integer.TYPE);
                } catch (SecurityException | NoSuchMethodException ex) {
                    Logger.error(ex);
                }
                if (method != null) {
                    try {
                        method.invoke(target, tag, n);
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ex2) {
                        Logger.error(ex2);
                    }
                }
            }
        };
        this.builder = new AlertDialog.Builder(context);
        this.context = context;
        final String string = context.getResources().getString(R.string.pop_title_notice);
        this.builder.setTitle(string);
        this.builder.setMessage(context.getResources().getString(messageResource));
        this.builder.setCancelable(cancelable);
        this.tag = tag;
        this.target = null;
        this.methodName = null;
    }

    /**
     * Labels the negative button with fixed text. For example, with target set but methodName ""
     * and no callback, the button gets no listener, so a click only closes the dialog and no
     * method runs.
     */
    public final void setVideoButton() {
        if ((this.methodName != null && !this.methodName.equals("") && this.target != null) || this.callback != null) {
            this.builder.setNegativeButton("동영상", clickListener);
            return;
        }
        this.builder.setNegativeButton("동영상", null);
    }

    /**
     * textId must be a string resource id. It is resolved in both branches, so an invalid id throws
     * whether or not a receiver is set.
     */
    public final void setVideoButtonText(final int textId) {
        if ((this.methodName != null && !this.methodName.equals("") && this.target != null) || this.callback != null) {
            this.builder.setNegativeButton(this.context.getResources().getString(textId), clickListener);
            return;
        }
        this.builder.setNegativeButton(this.context.getResources().getString(textId), null);
    }

    /**
     * Photo goes on the positive button, under the same receiver rule as the video button.
     */
    public final void setPhotoButton() {
        if ((this.methodName != null && !this.methodName.equals("") && this.target != null) || this.callback != null) {
            this.builder.setPositiveButton("사진", clickListener);
            return;
        }
        this.builder.setPositiveButton("사진", null);
    }

    /**
     * Same as setPhotoButton, but the label comes from the string resource textId, which is
     * resolved in both branches.
     */
    public final void setPhotoButtonText(final int textId) {
        if ((this.methodName != null && !this.methodName.equals("") && this.target != null) || this.callback != null) {
            this.builder.setPositiveButton(this.context.getResources().getString(textId), clickListener);
            return;
        }
        this.builder.setPositiveButton(this.context.getResources().getString(textId), null);
    }

    /** A neutral cancel button that only closes the dialog. */
    public final void setupCancelButton() {
        this.builder.setNeutralButton(R.string.pop_btn_cancel, null);
    }

    /**
     * Builder.show builds and displays a dialog from the builder's current settings, so buttons
     * must be added before this call.
     */
    public final void show() {
        this.builder.create();
        this.builder.show();
    }

    /**
     * Report dialog with a fixed title and the given text as its message, always cancelable. The
     * ActivityReport serves as the Context.
     */
    public DialogBuilder(final ActivityReport context, final String text, final String tag) {
        this.callback = null;
        this.clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();

                DialogBuilder.DialogCallback local_callback = callback;
                if (local_callback != null) {
                    local_callback.onItemSelected(n, tag);
                    return;
                }

                Method method = null;
                try {
                    method = target.getClass().getMethod(methodName, String.class, Integer.TYPE);
                } catch (SecurityException | NoSuchMethodException ex) {
                    Logger.error(ex);
                }
                if (method != null) {
                    try {
                        method.invoke(target, tag, n);
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ex2) {
                        Logger.error(ex2);
                    }
                }
            }
        };
        // Assigned after clickListener, which reads callback, tag, target and methodName only when
        // clicked, so their later assignment here is in time.
        builder = new AlertDialog.Builder(context);
        this.context = context;
        final String title = "NewsPortal 제보";
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setCancelable(true);
        this.tag = tag;
        target = null;
        methodName = null;
    }
}
