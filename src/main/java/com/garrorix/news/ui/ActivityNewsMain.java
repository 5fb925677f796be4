/*
 * Runs the app's main web screen on top of the web base activity and adds launch-intent routing,
 * back navigation and a bottom native ad. handleIntent does the setup: it registers a connectivity
 * receiver once, replaces the IntentUrlThread worker, and hands the ad views and loader to
 * adController on API 21+. The worker reads push extras and an app-link URL from the launch intent
 * on its own thread, then posts a MainRouteRunnable or MainEmptyRunnable to the UI thread,
 * carrying uiCallback. Page events reschedule the ad request and update the back button. onDestroy
 * releases the ad controller, receiver and worker in turn.
 */
package com.garrorix.news.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import activity.support.ActivityWorker;
import common.BizBoardAdController;
import common.NetworkChangeReceiver;
import activity.support.PermissionHelper.UrlProvider;

import com.garrorix.news.R;
import com.garrorix.news.SBSNewsApplication;
import com.garrorix.news.webkit.ActivityNewsWeb;
import com.kakao.adfit.ads.na.AdFitBizBoardAdTemplateLayout;
import com.kakao.adfit.ads.na.AdFitNativeAdBinder;
import com.kakao.adfit.ads.na.AdFitNativeAdLoader;

import androidx.core.app.ActivityCompat;
import logging.Logger;

/**
 * 메인 액티비티
 * 01. 네트워크 리시버 등록
 * 02. Intent url extract
 * 03. 네이티브 카카오 배너
 */
public final class ActivityNewsMain extends ActivityNewsWeb {
    public static final int DEFAULT_FLAG = 0;

    /***********************************************************************************************************************************************************************
     * 네이티브 카카오 배너 (BizBoard)
     ***********************************************************************************************************************************************************************/
    public final BizBoardAdController adController = new BizBoardAdController();
    /**
     * Created and registered at most once per activity instance by handleIntent; unregistered and
     * cleared in onDestroy.
     */
    public NetworkChangeReceiver connectivityReceiver;
    /**
     * Replaced on every handleIntent call and released in onDestroy, so at most one worker is
     * referenced at a time.
     */
    public IntentUrlThread urlThread;
    /**
     * Empty anonymous subclass whose only content is the inherited main reference to this
     * activity, which the worker passes to the runnables it posts.
     */
    public final MainHolder uiCallback = new MainHolder() {
    };

    /**
     * 상단 배너
     * @return View
     */
    @Override
    public final View findTitleView() {
        // No title view is supplied for this screen.
        return null;
    }

    /**
     * 액션 콜백
     */
    public abstract class MainHolder { public final ActivityNewsMain main = ActivityNewsMain.this; }

    /**
     * 컨텐츠 레이아웃 설정
     */
    @Override
    public final void initContentView() {
        setContentView(R.layout.layout_part_web_content);
    }

    public final void onNetworkRetry() {}

    /**
     * 버튼 show/hide
     * @param url [String] URL
     */
    @Override
    public final void updateBackButton(String url) {
        // The button has two modes chosen by its tag: a "hold" mode that waits for a refresh URL,
        // and a normal mode driven by the URL and the WebView history.
        if (backButton != null) {
            final String hold = "hold";
            // While held, only a URL starting with getUrl(3) or getUrl(4) releases the hold: it
            // re-enables swipe refresh, clears the tag and shows the button, so later calls take
            // the normal branch.
            if (backButton.getTag() != null && backButton.getTag().equals(hold)) {
                if (isHttpUrl(url)) {
                    final String urlLoginRefresh = UrlProvider.getUrl(3);
                    final String urlPaymentRefresh = UrlProvider.getUrl(4);
                    if (url.startsWith(urlLoginRefresh) || url.startsWith(urlPaymentRefresh)) {
                        if (! swipeRefreshLayout.isEnabled()) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                        backButton.setTag(null);
                        if (backButton.getVisibility() != View.VISIBLE) {
                            backButton.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                // Any other URL seen while held keeps the button hidden.
                if (backButton.getVisibility() == View.VISIBLE) {
                    backButton.setVisibility(View.GONE);
                }
            } else {
                boolean isMain = false;
                // In normal mode the button is shown only for an http(s) page with back history
                // whose URL is not under getUrl(1); a page under getUrl(1) hides it even if
                // history exists.
                if (isHttpUrl(url) && webView != null && webView.canGoBack()) {
                    final String newsMainUrl = UrlProvider.getUrl(1);
                    if (url.startsWith(newsMainUrl)) {
                        isMain = true;
                    } else {
                        isMain = false;
                    }
                    if (isMain) {
                        if (backButton.getVisibility() == View.VISIBLE) {
                            backButton.setVisibility(View.GONE);
                        }
                        return;
                    } else {
                        if (backButton.getVisibility() != View.VISIBLE) {
                            backButton.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                // Reached for a non-http URL, a missing WebView or an empty history; all of these
                // hide the button.
                if (backButton.getVisibility() == View.VISIBLE) {
                    backButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void onPageError() {}

    /**
     * 페이지 로딩 시작
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Uses the same API 21 guard as the ad setup in handleIntent and the ad teardown in
        // onDestroy; non-network URLs leave the pending request untouched.
        if (Build.VERSION.SDK_INT >= 21 && (URLUtil.isNetworkUrl(url))) {
            // 광고 요청을 다시 예약한다
            final Handler handler = this.adController.handler;
            // Removing the pending run before posting it again with a 100 ms delay collapses rapid
            // page starts into one ad request; requestTime is reset to -1 before that run.
            handler.removeCallbacks(this.adController);
            this.adController.requestTime = -1L;
            handler.postDelayed(this.adController, 100L);
        }
    }

    /**
     * 페이지 로딩 종료
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        // Progress is forced to 100 and the back button is recomputed for the URL that finished
        // loading.
        Logger.debug("++ url: [%s]", url);
        updateProgress(100);
        updateBackButton(url);
    }

    /**
     * 
     * @return View
     */
    @Override
    public final View findLoadingView() {
        return findViewById(R.id.web_pb_content_loading);
    }

    /**
     * 
     * @return View
     */
    @Override
    public final View findCloseView() {
        return null;
    }

    /**
     * 뒤로가기 처리
     */
    @Override
    public final void onBackPressed() {
        // Order of decisions: an http page off the main URL with no history loads the main URL;
        // the main page asks to exit; otherwise the WebView goes back if it can; everything else
        // asks to exit.
        boolean isMain = false;
        boolean isWeb = false;
        if (webView != null) {
            final String currentUrl = webView.getUrl();
            final String newsMainUrl = UrlProvider.getUrl(1);
            if (isHttpUrl(currentUrl)) {
                isWeb = true;
                isMain = currentUrl.startsWith(newsMainUrl);
            } else {
                isWeb = false;
                isMain = false;
            }
            // Loads the main page instead of leaving the app when there is nowhere to go back to.
            if ((! isMain) && isWeb && (! webView.canGoBack())) { /* 메인 페이지로 이동 */
                loadPage(newsMainUrl, null);
                return;
            }
            if (isWeb && isMain) { /* 메인페이지인 경우는 앱 종료 묻기 */
                // finishAffinity closes every activity in this task, not just this one.
                showExitDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.finishAffinity(ActivityNewsMain.this);
                    }
                });
                return;
            }
            // Only a non-http page can reach here, because every http page returned above unless
            // it had history and was off the main URL.
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        // Reached when there is no WebView, or when a non-http page has no back history.
        showExitDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.finishAffinity(ActivityNewsMain.this);
            }
        });
    }

    /**
     * 종료 시점에 관리
     */
    @Override
    public final void onDestroy() {
        // Mirrors the setup in handleIntent under the same API guard. The binder is unbound before
        // its reference is dropped, and removeCallbacks cancels a request still pending from
        // onPageStarted.
        if (Build.VERSION.SDK_INT >= 21) {
            /***************************************************************************************************************************************************************
             * 네이티브 카카오 배너 (BizBoard) 해제
             ***************************************************************************************************************************************************************/
            this.adController.containerView = null;
            this.adController.adLayout = null;
            final AdFitNativeAdBinder binder = this.adController.adBinder;
            if (binder != null) {
                binder.unbind();
            }
            this.adController.adBinder = null;
            this.adController.adLoader = null;
            this.adController.handler.removeCallbacks(this.adController);
            this.adController.lifecycle = null;
        }
        // 전역 변수 해제
        final SBSNewsApplication myApp = (SBSNewsApplication) getApplicationContext();
        if (myApp != null) {
            // Clears the remoteConfig held on the application object when this screen is
            // destroyed.
            myApp.remoteConfig = null;
        }
        // receiver 등록 해제
        try {
            // Wrapped in try because unregisterReceiver throws if the receiver is not registered,
            // for example when registration itself failed in handleIntent.
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // receiver 변수 해제
        if (connectivityReceiver != null) {
            connectivityReceiver = null;
        }
        // thread 변수 해제
        if (urlThread != null) {
            // release interrupts the worker if it is still running and drops its activity, intent
            // and callback references before the field is cleared.
            urlThread.release();
            urlThread = null;
        }
        // super runs last so the base activity tears down after this class's resources are
        // released.
        super.onDestroy();
    }

    /**
     * 화면 복귀시 스크린 트래킹
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Screen tracking runs only when the inherited reloadOnResume flag is set.
        if (reloadOnResume) {
            final SBSNewsApplication myApp = (SBSNewsApplication) getApplication();
            if (myApp != null) {
                // 메인페이지 스크린 트래킹
                myApp.trackScreen("[A] 메인화면");
            }
        }
    }

    /**
     * 네트워크 리시버 등록
     */
    @Override
    public final void handleIntent() {
        /***************************************************************************************************************************************************************
         * 네트워크 리시버 등록
         * CONNECTIVITY 브로드케스트가 필요하다
         ***************************************************************************************************************************************************************/
        try {
            // The null check keeps a repeated handleIntent call from registering a second
            // receiver.
            if (connectivityReceiver == null) {
                connectivityReceiver = new NetworkChangeReceiver(this);
                final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                this.registerReceiver(connectivityReceiver, filter);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        /***************************************************************************************************************************************************************
         * IntentUrlThread
         ***************************************************************************************************************************************************************/
        if (urlThread != null) {
            // Any earlier worker is released first, so each handleIntent call parses the current
            // intent again with a fresh thread; after this the null check below is always true.
            urlThread.release();
            urlThread = null;
        }
        if (urlThread == null) {
            urlThread = new IntentUrlThread();
            // The callback must be set before start, because run reads it to decide which runnable
            // to post.
            urlThread.callback = uiCallback;
            urlThread.start();
        }
        /***************************************************************************************************************************************************************
         * 네이티브 카카오 배너 (BizBoard)
         ***************************************************************************************************************************************************************/
        if (Build.VERSION.SDK_INT >= 21) {
            // The controller receives the lifecycle, container, template layout and a loader bound
            // to this activity; these references are cleared again in onDestroy.
            final View adContainer = findViewById(R.id.bottom_kakaobizboard_container);
            final AdFitBizBoardAdTemplateLayout adLayout = (AdFitBizBoardAdTemplateLayout) findViewById(R.id.bottom_kakaobizboard);
            this.adController.lifecycle = this.getLifecycle();
            this.adController.containerView = adContainer;
            this.adController.adLayout = adLayout;
            this.adController.adLoader = AdFitNativeAdLoader.Companion.create(this, "YOUR_ADFIT_AD_UNIT_ID");
        }
    }

    /**
     * 메인 URL 요청은 앱의 메인 페이지로 연다
     */
    @Override
    public final boolean handleOverrideUrl(WebView view, Uri uri) {
        // Links to the portal's news main page or its root are redirected to getUrl(1) through
        // loadPage; every other URL goes to the base handling.
        if (uri != null) {
            final String url = uri.toString();
            if (url.startsWith("https://mobile.portal.example/news/newsMain.do") || url.equals("https://mobile.portal.example/")
                    || url.equals("https://mobile.portal.example")) {
                return loadPage(UrlProvider.getUrl(1), null);
            }
        }
        return super.handleOverrideUrl(view, uri);
    }

    public final void onContentReady() {}

    /**
     * Intent 로 전달된 URL 을 추출하는 스레드
     */
    public final class IntentUrlThread extends ActivityWorker<ActivityNewsMain> {
        /**
         * Set by handleIntent before start; run posts a UI runnable only while it is non-null.
         */
        public MainHolder callback;

        public String pushMessage;
        public String pushNewsId;
        public String targetUrl;

        public IntentUrlThread() {
            super(ActivityNewsMain.this);
        }

        /**
         * 스레드 종료후 자원을 해제한다
         */
        public final void release() {
            // Clears the parsed values and callback, interrupts the thread if it is running, and
            // drops the intent and activity held by the ActivityWorker base.
            if (callback != null) {
                callback = null;
            }
            if (pushMessage != null) {
                pushMessage = null;
            }
            if (pushNewsId != null) {
                pushNewsId = null;
            }
            if (targetUrl != null) {
                targetUrl = null;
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

        /**
         * Intent data의 url을 추출하여 targetUrl에 저장한다.
         * Intent로 전달받은 key 값이 null이 아닐 경우, 추출한다.
         * @return boolean Intent를 가져왔는지를 의미한다.
         */
        public final boolean parseLaunchIntent() {
            // Success means only that both the activity and its launch intent exist; the intent is
            // stored in the inherited intent field for the code below.
            final Activity current = activity;
            final boolean isSuccess = current != null && (intent = current.getIntent()) != null;
            if (isSuccess) {
                /***************************************************************************************************************************************************
                 * 전달 데이터 추출
                 ***************************************************************************************************************************************************/
                if (intent.hasExtra("PUSH_MSG_MESSAGE")) {
                    pushMessage = intent.getStringExtra("PUSH_MSG_MESSAGE");
                }
                if (intent.hasExtra("PUSH_MSG_NEWSID")) {
                    pushNewsId = intent.getStringExtra("PUSH_MSG_NEWSID");
                }
                /***************************************************************************************************************************************************
                 * APP 링크 형태를 추출해낸다
                 ***************************************************************************************************************************************************/
                final Uri uri = intent.getData();
                try {
                    if (intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
                        final String rawUrl = ((uri != null? uri.toString() : "")).replace("newsapp://url=", "");
                        if (URLUtil.isHttpsUrl(rawUrl) || (URLUtil.isHttpUrl(rawUrl))) {
                            targetUrl = rawUrl;
                        } else {
                            targetUrl = String.format("http://%s", rawUrl);
                        }
                    } else {
                        try {
                            final String scheme = uri != null? uri.getScheme() : "";
                            if (TextUtils.equals(scheme, "newsapp") == true) {
                                String url = Uri.decode(uri.toString().substring(14));
                                if (TextUtils.isEmpty(url) == false) {
                                    Logger.debug("++ newsappdev url: %s", url);
                                    if (url.startsWith("http")) {
                                        targetUrl = url;
                                    } else {
                                        targetUrl = String.format("http://%s", url);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading a browsable link reports false even though the
                    // intent itself was read.
                    return false;
                }
            }
            return isSuccess;
        }

        @Override
        public final void run() {
            // Thread.interrupted also clears the interrupt flag, so an interrupt from release
            // before this point skips parsing.
            super.run();
            try {
                if (!Thread.interrupted()) {
                    if (parseLaunchIntent()) {
                        if (this.callback != null) {
                            // A successful parse posts MainRouteRunnable to the UI thread and
                            // returns. A failed or interrupted parse, or an exception, falls
                            // through to MainEmptyRunnable below, and nothing is posted when the
                            // callback is null.
                            final MainRouteRunnable gotoScreen = new MainRouteRunnable(this.callback, null, new Object[0]);
                            ActivityNewsMain.this.runOnUiThread(gotoScreen);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            // callback
            if (this.callback != null) {
                final MainEmptyRunnable emptyRunnable = new MainEmptyRunnable(this.callback, null);
                ActivityNewsMain.this.runOnUiThread(emptyRunnable);
            }
        }
    }
}
