/*
 * Runs the launch screen: it makes sure the permission notice has been accepted, gets the intro
 * configuration, then plays the logo animation and opens the main screen with the launching
 * intent's push extras and data. The configuration comes either from the application's cache or
 * from a background worker that fetches and parses it from the server. The worker reports to the
 * UI thread through IntroCallback runnables. The hand-off to the main screen goes through
 * IntroHandler message 1, whose IntroFinishListener starts the main activity and finishes this
 * task's activities. Back press, permission results and retry all clear the cached remoteConfig
 * and restart startIntroFlow, while backPressed and the handler callback decide whether a pending
 * hand-off still runs.
 */
package com.garrorix.news.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.garrorix.news.R;
import com.garrorix.news.SBSNewsApplication;
import com.garrorix.news.permission.PermissionActivity;
import com.garrorix.news.pushmanager.firebase.SBSNewsMessagingService;

import app.news.ui.BaseActivity;
import app.core.IntroTarget;
import app.core.ServerUrls;
import app.browser.DismissClickListener;
import dialog.ExitDismissListener;
import logging.Logger;
import parser.IntroParser;
import activity.support.ActivityWorker;
import activity.support.PermissionHelper;
import util.HttpUtils;
import util.VersionChecker;

public final class ActivityNewsIntro extends BaseActivity {
    /**
     * Assigned in the static block rather than inline, so it is a static final field with value 0
     * but not a compile-time constant.
     */
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Current background loader: each startIntroFlow cancels and replaces it, and onDestroy and
     * onBackPressed cancel it and set it to null, which also makes onRequestPermissionsResult
     * ignore results.
     */
    public IntroLoaderThread introLoader;
    /**
     * Bound to the main looper, so message 1 and its IntroFinishListener run on the UI thread
     * whichever thread posts them.
     */
    public final IntroHandler handler = new IntroHandler(Looper.getMainLooper());
    /**
     * While true, showSplash does nothing and the next finish message is swallowed and clears the
     * flag; startIntroFlow also resets it when the flow restarts.
     */
    public boolean backPressed;
    /**
     * Handed to every new loader, which posts its success or failure runnables with this as the
     * listener.
     */
    public final IntroCallback introCallback = new IntroCallbackImpl();
    /**
     * Installed on handler by startIntroFlow and removed in onDestroy.
     */
    public final IntroFinishListener finishListener = new FinishListenerImpl();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_intro);

        startIntroFlow();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (backPressed) {
            backPressed = false;
        }

        // Drops a pending hand-off and detaches the listener, so no main screen is started after
        // this activity is destroyed; cancelling the loader also clears its callback, so its
        // result is discarded.
        handler.removeMessages(1);
        handler.callback = null;

        if (introLoader != null) {
            introLoader.cancelLoading();
            introLoader = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no live loader, as after a back press or destroy, the permission result is ignored.
        if (null == introLoader) {
            return;
        }

        if (requestCode == 1000) {
            // A notification permission request restarts the flow whatever was granted; for other
            // permissions the flow restarts only when the first one was granted.
            if (permissions.length > 0 && permissions[0] != null && permissions[0].equalsIgnoreCase("android.permission.POST_NOTIFICATIONS")) {
                final SBSNewsApplication application = (SBSNewsApplication) getApplication();
                // Clearing the cached config makes startIntroFlow fetch it again instead of
                // reusing it.
                application.remoteConfig = null;
                startIntroFlow();

            } else {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final SBSNewsApplication application = (SBSNewsApplication) getApplication();
                    application.remoteConfig = null;
                    startIntroFlow();

                } else {
                    // On denial, a failure with reason user_want_to_finish_app is reported to the
                    // loader's listener on the UI thread, passing any intro data the loader
                    // already holds.
                    IntroCallback listener = introLoader.callback;
                    if (null != listener) {
                        introLoader.failReason = "user_want_to_finish_app";

                        IntroTarget data = introLoader.introData;

                        IntroActionRunnable runnable = new IntroActionRunnable(listener, "user_want_to_finish_app", data);
                        runOnUiThread(runnable);
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code startIntroFlow uses for the permission notice screen, so its
        // return restarts the flow with a fresh config.
        if (requestCode == 1001) {
            final SBSNewsApplication application = (SBSNewsApplication) getApplication();
            application.remoteConfig = null;
            startIntroFlow();
        }
    }

    @Override
    public final void onBackPressed() {
        // Set before the loader is cancelled, so a finish message that is already queued is
        // ignored.
        backPressed = true;

        if (introLoader != null) {
            introLoader.cancelLoading();
            introLoader = null;
        }

        // Confirm drops the cached config and finishes this activity and those below it with the
        // same affinity.
        DialogInterface.OnClickListener finishClickListener = (dialog, which) -> {
            final SBSNewsApplication application = (SBSNewsApplication) getApplication();
            application.remoteConfig = null;
            ActivityCompat.finishAffinity(ActivityNewsIntro.this);
        };
        // Cancel restarts the flow from scratch, which also resets backPressed.
        DialogInterface.OnClickListener retryClickListener = (dialog, which) -> {
            final SBSNewsApplication application = (SBSNewsApplication) getApplication();
            application.remoteConfig = null;
            startIntroFlow();
        };

        if (!isFinishing()) {
            AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(this);
            builder.setMessage(R.string.str_exit_message);
            builder.setPositiveButton(R.string.str_ok, new DismissClickListener(finishClickListener));
            builder.setNegativeButton(R.string.pop_btn_cancel, new DismissClickListener(retryClickListener));
            // Not cancelable, so the user must choose one of the two buttons.
            builder.setCancelable(false);
            builder.show();
        }
    }

    public final void startIntroFlow() {
        // Until the show_permission_notice preference is true, the permission notice screen is
        // launched with request code 1001 and the flow stops here; onActivityResult resumes it. If
        // launching throws, the error is logged and the flow continues.
        if (!PermissionHelper.getPrefBoolean(this, "show_permission_notice", false)) {
            try {
                Intent intent = new Intent().setComponent(new ComponentName(getApplicationContext(), PermissionActivity.class))
                        .setPackage(getPackageName());

                ActivityCompat.startActivityForResult(this, intent, 1001, null);
                return;

            } catch (Exception e) {
                Logger.error(e);
            }
        }

        if (backPressed) {
            backPressed = false;
        }

        // Re-installed on each start because onDestroy sets it to null.
        handler.callback = finishListener;

        final SBSNewsApplication application = (SBSNewsApplication) getApplication();
        final IntroTarget introConfig = (application != null) ? application.remoteConfig : null;
        // With no cached config, any previous loader is cancelled so only one worker can report,
        // and a new one fetches the config in the background.
        if (null == introConfig) {
            if (introLoader != null) {
                introLoader.cancelLoading();
                introLoader = null;
            }

            introLoader = new IntroLoaderThread(this);
            introLoader.callback = introCallback;
            introLoader.startTime = System.currentTimeMillis();
            introLoader.start();

        } else {
            // A cached config skips both the network and the animation: stop_animation makes
            // showSplash post the hand-off at once.
            showSplash(introConfig, "stop_animation");
        }
    }

    public final void showExitDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(this);
            builder.setMessage("앱을 종료합니다.");
            builder.setPositiveButton(R.string.str_ok, new com.garrorix.news.ui.DismissClickListener());
            // The dismiss listener receives this activity, and unlike showFailureDialog this
            // dialog cannot be cancelled by back or an outside touch.
            builder.setOnDismissListener(new ExitDismissListener(this));
            builder.setCancelable(false);
            builder.show();
        }
    }

    public final void showFailureDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = PermissionHelper.createNoticeDialogBuilder(this);
            builder.setMessage("시스템이 불안정하여 앱을 종료합니다.");
            builder.setPositiveButton(R.string.pop_btn_ok, new com.garrorix.news.ui.DismissClickListener());
            // Any dismissal, including a cancel by back or an outside touch since cancelable is
            // left at its default, finishes this activity and those below it with the same
            // affinity.
            builder.setOnDismissListener(dialog -> ActivityCompat.finishAffinity(ActivityNewsIntro.this));
            builder.show();
        }
    }

    public final void showSplash(IntroTarget introConfig, Object... args) {
        // After a back press nothing is launched; the exit dialog decides what happens next.
        if (backPressed)
            return;

        if (null == introConfig)
            return;

        final SBSNewsApplication application = (SBSNewsApplication) getApplication();
        if (application != null) {
            // Caches the config on the application so a later restart can reuse it without a
            // network fetch.
            application.remoteConfig = introConfig;
        }

        final Context applicationContext = getApplicationContext();
        if (null == applicationContext)
            return;

        Intent intent = getIntent();
        if (null == intent) {
            showFailureDialog();
            return;
        }

        // Push extras and the deep-link data are read before the intent is copied, then put back
        // explicitly on the copy.
        String message = intent.getStringExtra("PUSH_MSG_MESSAGE");
        String newsId = intent.getStringExtra("PUSH_MSG_NEWSID");
        Uri data = intent.getData();

        // The copy targets the main screen; with SINGLE_TOP and CLEAR_TOP, if a main screen
        // already exists in the task, the activities above it are cleared and it receives this
        // intent instead of being recreated.
        intent = new Intent(intent)
                .setComponent(new ComponentName(applicationContext, ActivityNewsMain.class))
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Both push extras must be present for them to be put again; a single one is carried only
        // by the copy itself.
        if (message != null && newsId != null) {
            intent.putExtra("PUSH_MSG_MESSAGE", message);
            intent.putExtra("PUSH_MSG_NEWSID", newsId);
        }

        if (data != null) {
            intent.setData(data);
        }

        // Only the first argument matters: stop_animation in any letter case selects the immediate
        // hand-off, so showSplash(config, "STOP_ANIMATION") skips the logo, while no arguments or
        // a non-string argument plays it.
        boolean stopAnimation = false;
        if (args != null && args.length > 0) {
            if (args[0] != null && args[0] instanceof String) {
                String newValue = (String) args[0];
                if (newValue.equalsIgnoreCase("stop_animation")) {
                    stopAnimation = true;
                }
            }
        }

        if (stopAnimation) {
            IntroHandler handler = this.handler;
            Message msg = handler.obtainMessage(1);
            msg.obj = intent;
            // Any earlier pending hand-off is removed, so at most one main-screen launch is
            // queued.
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, 0L);
            return;
        }

        ImageView imageView = findViewById(R.id.splash_logo);
        // Otherwise the logo is loaded as a GIF, and IntroLoadCallback carries the intent until
        // the animation ends or loading fails.
        Glide.with(this)
                .asGif()
                .load(R.drawable.logo)
                .listener(new IntroLoadCallback(intent))
                .into(imageView);
    }

    /**
     * Base type for the listener the worker passes to its UI-thread runnables; it only binds the
     * outer activity.
     */
    public abstract class IntroCallback {
        public final ActivityNewsIntro intro = ActivityNewsIntro.this;
    }

    /**
     * Listens to the logo load; the animation end hands result (the intent for the main screen)
     * on through IntroDelayedMessage.
     */
    public final class IntroLoadCallback implements RequestListener<GifDrawable> {
        public final ActivityNewsIntro intro = ActivityNewsIntro.this;
        public final Object result;

        public IntroLoadCallback(Object result) {
            this.result = result;
        }

        @Override
        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
            // The cover image is hidden once the GIF is ready, so the logo becomes visible.
            ImageView imageView = findViewById(R.id.splash_logo_cover);
            imageView.setVisibility(View.GONE);

            // Playing once lets the animation end; IntroDelayedMessage, built from this listener
            // and the drawable, is registered as its animation callback. Returning false lets
            // Glide put the drawable into the ImageView itself.
            resource.setLoopCount(1);
            IntroDelayedMessage delayedTask = new IntroDelayedMessage(this, resource);
            resource.registerAnimationCallback(delayedTask);
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
            // Without the logo there is no animation to wait for: hand on at once.
            handler.removeMessages(1);
            handler.sendMessage(handler.obtainMessage(1, result));
            // Returning false leaves the target's own failure handling to Glide.
            return false;
        }
    }

    /**
     * Receives the hand-off results; FinishListenerImpl acts only on exactly one Intent.
     */
    public interface IntroFinishListener {
        void onFinish(Object... results);
    }

    public static final class IntroHandler extends Handler {
        /**
         * Null while no flow is running, so messages that arrive then are dropped.
         */
        public IntroFinishListener callback = null;

        public IntroHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1 && callback != null) {
                // A payload that is not an Intent is passed on as null, which the listener
                // ignores.
                Intent intent = msg.obj instanceof Intent ? (Intent) msg.obj : null;
                callback.onFinish(intent);
            }
        }
    }

    private final class FinishListenerImpl implements IntroFinishListener {
        @Override
        public void onFinish(Object... results) {
            Intent intent = null;
            if (results != null) {
                // Anything other than exactly one non-null Intent, such as an empty array or two
                // values, leaves intent null, and nothing happens.
                if (results.length == 1 && results[0] != null && results[0] instanceof Intent)
                    intent = (Intent) results[0];
            }

            if (null == intent) {
                return;
            }

            // A back press consumes this one hand-off and clears the flag.
            if (backPressed) {
                backPressed = false;
                return;
            }

            ContextCompat.startActivity(ActivityNewsIntro.this, intent, null);

            // After the main screen starts, this activity and those below it with the same
            // affinity are finished.
            ActivityCompat.finishAffinity(ActivityNewsIntro.this);
        }
    }

    /**
     * Has no members of its own; it is the concrete IntroCallback given to loaders.
     */
    private final class IntroCallbackImpl extends IntroCallback {
    }

    /**
     * Background worker started from startIntroFlow; it loads the config off the UI thread and
     * posts at most one success or failure runnable.
     */
    public final class IntroLoaderThread extends ActivityWorker<ActivityNewsIntro> {

        /**
         * Read only after loading finishes; cancelLoading sets it to null, so a late result is
         * discarded.
         */
        public IntroCallback callback;
        public long startTime;
        public IntroTarget introData;
        /**
         * Reason code for a failure, set by loadIntroData or by the permission handler, and passed
         * to the failure runnable.
         */
        public String failReason;

        public IntroLoaderThread(ActivityNewsIntro activity) {
            super(activity);
        }

        @Override
        public final void run() {
            super.run();

            // Stays false when the thread is interrupted before loading or when loadIntroData
            // throws, so both cases take the failure path with whatever failReason was set.
            boolean successForGettingInfoFromServer = false;
            try {
                if (!isInterrupted()) {
                    successForGettingInfoFromServer = loadIntroData();
                }
            } catch (Exception e) {
                // an exception is reported below as a failure
            }

            if (successForGettingInfoFromServer) {
                IntroCallback listener = callback;
                if (listener != null) {
                    // On success, introData is handed to the listener on the UI thread with no
                    // extra arguments.
                    IntroRunnable runnable = new IntroRunnable(listener, introData, new Object[0]);
                    ActivityNewsIntro.this.runOnUiThread(runnable);
                }

            } else {
                IntroCallback listener = callback;
                if (listener != null) {
                    IntroActionRunnable runnable = new IntroActionRunnable(listener, failReason, introData);
                    ActivityNewsIntro.this.runOnUiThread(runnable);
                }
            }
        }

        /**
         * Clears the listener first, so a run that finishes afterwards posts nothing, then
         * interrupts the thread and drops its references to the intent and the activity.
         */
        public final void cancelLoading() {
            if (callback != null) {
                callback = null;
            }
            if (startTime > 0L) {
                startTime = 0L;
            }
            if (isAlive()) {
                interrupt();
            }
            if (intent != null) {
                intent = null;
            }
            if (activity != null) {
                activity = null;
            }
        }

        public final boolean loadIntroData() {
            Context appContext = (activity != null) ? activity.getApplicationContext() : null;
            if (null == appContext) {
                failReason = "unknown_error_so_show_finish_to_catch_unknown_error_popup";
                return false;
            }

            // The first launch always fails with application_is_starting_firstly and clears the
            // flag, so only later launches reach the fetch.
            final boolean appStartFirst = PermissionHelper.getPrefBoolean(appContext, "APP_START_FIRST", true);
            if (appStartFirst) {
                failReason = "application_is_starting_firstly";
                PermissionHelper.setPrefBoolean(appContext, "APP_START_FIRST", false);
                return false;
            }

            // Registers the push token; the returned value is not used here
            Context pushContext = (activity != null) ? activity.getApplicationContext() : null;
            if (pushContext != null && PermissionHelper.isPushUsed(pushContext)) {
                "gcm_id_is_wrong_but_unknown".equalsIgnoreCase(SBSNewsMessagingService.registerWithFcm(new PushTokenListener(pushContext)));
            }

            if (activity != null) {
                intent = activity.getIntent();
            }

            // A config cached on the application is reused and counts as success, with no fetch
            // and no version check.
            final SBSNewsApplication application = (SBSNewsApplication) getApplication();
            final IntroTarget introConfig = (application != null) ? application.remoteConfig : null;
            if (introConfig != null) {
                introData = introConfig;
                return true;
            }

            IntroTarget loadedData;
            try {
                String json;

                // Sets the process-wide http.agent property before fetching the intro JSON from
                // ServerUrls.appIntroUrl.
                System.setProperty("http.agent", " sbs-news");
                json = HttpUtils.fetch(ServerUrls.appIntroUrl, null);

                // An empty response, or an activity that is gone or finishing, is reported with
                // the same reason as a network error.
                if (activity == null || isFinishing() || TextUtils.isEmpty(json)) {
                    failReason = "network_exception_so_show_retry_network_operation_popup";
                    return false;
                }
                // introData is set even when the version check below fails, so the failure
                // runnable still receives the parsed data.
                loadedData = introData = IntroParser.parse(json);

            } catch (Exception e) {
                failReason = "network_exception_so_show_retry_network_operation_popup";
                return false;
            }

            Context applicationContext = (activity != null) ? activity.getApplicationContext() : null;
            int intro_mode;
            if (applicationContext != null) {
                // Results other than 1, 2 or 3 become 0, meaning no update: a result of 3 gives
                // the optional-update failure, while 7 becomes 0 and loading succeeds.
                intro_mode = VersionChecker.checkUpdateType(applicationContext, loadedData.verAndroidPhone);
                if (intro_mode != 1 && intro_mode != 2 && intro_mode != 3) {
                    intro_mode = 0;
                }
            } else {
                intro_mode = 0;
            }

            if (intro_mode < 0) {
                failReason = "fail_to_receive_valid_intro_data_from_server";
                return false;
            }

            // Results 1 and 2 both mean a required update and 3 an optional one; all three end
            // loading as a failure carrying their reason.
            if (intro_mode == 1 || intro_mode == 2) {
                failReason = "must_update_app";
                return false;

            } else if (intro_mode == 3) {
                failReason = "update_app_if_you_want";
                return false;
            }

            return true;
        }
    }
}
