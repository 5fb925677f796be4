/*
 * Turns one intro status message into the matching intro-screen action on the activity held by the
 * callback. The message is compared case-insensitively with fixed keys for first launch, unknown
 * error, network failure, forced update, optional update and exit, or checked for one of two
 * permission prefixes. Most branches build a notice dialog from the shared helper and attach
 * listener objects that each receive the activity. The intro handler's pending message 1 is
 * cleared first, and nothing is shown once back has been pressed. A message that matches no key
 * does nothing.
 */
package com.garrorix.news.ui;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import activity.support.PermissionHelper;

import app.core.IntroTarget;

import app.news.ui.CancelListenerWrapper;
import app.news.ui.CancelNotificationsListener;
import app.news.ui.ChainedClickListener;
import app.news.ui.ClickListenerWrapper;
import app.news.ui.DisableNotificationsClickListener;
import app.news.ui.DismissBranchClickListener;
import app.news.ui.DismissChainClickListener;
import app.news.ui.DismissForwardClickListener;
import app.news.ui.DismissIntroClickListener;
import app.news.ui.DismissIntroRetryClickListener;
import app.news.ui.DismissIntroSkipClickListener;
import app.news.ui.DismissListenerWrapper;
import app.news.ui.DismissWrapClickListener;
import app.news.ui.EnableNotificationsClickListener;
import app.news.ui.ForwardClickListener;
import app.news.ui.IntroDismissListener;
import app.news.ui.ListHost;
import app.news.ui.OptionalClickListener;
import app.news.ui.SafeDismissForwardClickListener;
import app.news.ui.SafeForwardClickListener;

import com.garrorix.news.R;

public final class IntroActionRunnable implements Runnable {
    /**
     * Gives access to the intro activity that every branch acts on.
     */
    public final ActivityNewsIntro.IntroCallback introHolder;
    /**
     * Status key, or a prefix followed by "/"-separated parts, that picks the branch to run.
     */
    public final String message;
    /**
     * Used only by the optional-update branch, which passes it to that dialog's cancel listener.
     */
    public final IntroTarget payload;

    public IntroActionRunnable(ActivityNewsIntro.IntroCallback holder, String message, IntroTarget payload) {
        this.introHolder = holder;
        this.message = message;
        this.payload = payload;
    }

    @Override
    public final void run() {
        ActivityNewsIntro activity = this.introHolder.intro;
        // Drops any queued message 1, such as the delayed load result reposted after the logo
        // animation, so it cannot fire while this dialog or action is pending.
        activity.handler.removeMessages(1);
        // TextUtils.isEmpty is true for both null and "", so a missing message shows nothing.
        if (!activity.backPressed && !TextUtils.isEmpty(this.message)) {
            // First launch asks about push notifications, with separate listeners for yes, no,
            // cancel and dismiss.
            if ("application_is_starting_firstly".equalsIgnoreCase(this.message)) {
                EnableNotificationsClickListener yesClickListener = new EnableNotificationsClickListener(activity);
                DisableNotificationsClickListener noClickListener = new DisableNotificationsClickListener(activity);
                CancelNotificationsListener cancelListener = new CancelNotificationsListener(activity);
                IntroDismissListener dismissListener = new IntroDismissListener(activity);
                // A dialog is only built while the activity is not finishing; otherwise the
                // listeners are created but never attached.
                if (!activity.isFinishing()) {
                    AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(activity);
                    builder.setMessage(R.string.pop_msg_startpush);
                    builder.setPositiveButton(R.string.pop_btn_ok, new SafeForwardClickListener(yesClickListener));
                    builder.setNegativeButton(R.string.pop_btn_cancel, new ForwardClickListener(noClickListener));
                    // Cancel and dismiss both have handlers here because this dialog, unlike the
                    // others, stays cancelable.
                    builder.setOnCancelListener(new CancelListenerWrapper(cancelListener));
                    builder.setOnDismissListener(new DismissListenerWrapper(dismissListener));
                    builder.show();
                }
            } else if ("unknown_error_so_show_finish_to_catch_unknown_error_popup".equalsIgnoreCase(this.message)) {
                activity.showFailureDialog();
            } else if (this.message.startsWith("permission_denied_so_show_request_permission_popup")) {
                String[] tokens = this.message.split("/");
                if (tokens.length > 0) {
                    String permission = tokens[1];
                    // The whole token array, prefix included, goes to the positive-button host.
                    ListHost listHost = new ListHost(activity, tokens);
                    if (!activity.isFinishing()) {
                        AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(activity);
                        // Case-insensitive lookup of a short label for the phone, storage and
                        // accounts permissions; any other permission leaves the label null.
                        String permissionName = "android.permission.CALL_PHONE".equalsIgnoreCase(permission) ? "전화" : "android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(permission) ? "저장" : "android.permission.GET_ACCOUNTS".equalsIgnoreCase(permission) ? "계정" : null;
                        String message = permissionName + "권한이 필요합니다.";
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.pop_btn_ok, new SafeDismissForwardClickListener(listHost));
                        builder.setNegativeButton(R.string.pop_btn_cancel, new DismissIntroClickListener(activity));
                        // Not cancelable, so back or an outside tap cannot close it; the user must
                        // choose OK or cancel.
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
            } else if (this.message.startsWith("request_dangerous_permission_if_needed")) {
                String[] tokens = this.message.split("/");
                if (tokens.length > 0) {
                    String permission = tokens[1];
                    // Request code 1000 identifies this request when the system returns the grant
                    // result to the activity.
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 1000);
                }
            } else if ("fail_to_receive_valid_intro_data_from_server".equalsIgnoreCase(this.message) || "network_exception_so_show_retry_network_operation_popup".equalsIgnoreCase(this.message)) {
                ChainedClickListener retryListener = new ChainedClickListener(activity);
                String networkFailMsg = activity.getString(R.string.popup_message_network_fail);
                if (!activity.isFinishing()) {
                    AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(activity);
                    builder.setMessage(networkFailMsg);
                    builder.setPositiveButton(R.string.str_ok, new DismissForwardClickListener(retryListener));
                    builder.setNegativeButton(R.string.pop_btn_cancel, new DismissIntroRetryClickListener(activity));
                    builder.setCancelable(false);
                    builder.show();
                }
            } else if ("must_update_app".equalsIgnoreCase(this.message)) {
                ClickListenerWrapper continueListener = new ClickListenerWrapper(activity);
                if (!activity.isFinishing()) {
                    AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(activity);
                    builder.setMessage(R.string.popup_major_minor_update_content);
                    builder.setPositiveButton(R.string.str_ok, new DismissChainClickListener(continueListener));
                    builder.setNegativeButton(R.string.pop_btn_cancel, new DismissIntroSkipClickListener(activity));
                    builder.setCancelable(false);
                    builder.show();
                }
            } else if ("update_app_if_you_want".equalsIgnoreCase(this.message)) {
                ClickListenerWrapper updateListener = new ClickListenerWrapper(activity);
                OptionalClickListener cancelListener = new OptionalClickListener(activity, this.payload);
                if (!activity.isFinishing()) {
                    AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(activity);
                    builder.setMessage(R.string.popup_major_minor_update_content);
                    builder.setPositiveButton(R.string.str_ok, new DismissBranchClickListener(updateListener));
                    builder.setNegativeButton(R.string.pop_btn_cancel, new DismissWrapClickListener(cancelListener));
                    builder.setCancelable(false);
                    builder.show();
                }
            } else if ("user_want_to_finish_app".equalsIgnoreCase(this.message)) {
                // Exit confirmation is left entirely to the activity; messages with no matching
                // key fall through and nothing happens.
                activity.showExitDialog();
            }
        }
    }
}
