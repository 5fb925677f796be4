/*
 * Throttles BizBoard ad requests and shows or hides the ad container by result. run needs the
 * loader, layout and lifecycle set, with the lifecycle at least CREATED, and then loads at most
 * once per 60-second interval. onAdLoaded unbinds the previous binder before binding the new one,
 * and onAdLoadError hides the container.
 */
package common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.kakao.adfit.ads.na.AdFitBizBoardAdTemplateLayout;
import com.kakao.adfit.ads.na.AdFitNativeAdBinder;
import com.kakao.adfit.ads.na.AdFitNativeAdLoader;

/**
 * Loads the BizBoard ad of the main screen (posted on handler). A loaded ad is bound into adLayout
 * and its container shown; with no ad the container is hidden. requestTime -1 asks for a new ad
 * now; otherwise one request per REQUEST_INTERVAL.
 */
public final class BizBoardAdController implements Runnable, AdFitNativeAdLoader.AdLoadListener {
    public static final long REQUEST_INTERVAL = 60000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public long requestTime = -1L;
    public View containerView;
    public AdFitBizBoardAdTemplateLayout adLayout;
    public AdFitNativeAdBinder adBinder;
    public AdFitNativeAdLoader adLoader;
    public Lifecycle lifecycle;

    @Override
    public void run() {
        if (this.adLoader == null || this.adLayout == null || this.lifecycle == null
                || !this.lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Example: after a request at 10,000 ms, a run at 50,000 ms is skipped and one at 70,000
        // ms loads. elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        if (this.requestTime >= 0 && now - this.requestTime < REQUEST_INTERVAL) {
            return;
        }
        // Stamped before the load, so a failed load still waits out the full interval.
        this.requestTime = now;
        this.adLoader.loadAd(this);
    }

    @Override
    public void onAdLoaded(AdFitNativeAdBinder binder) {
        if (this.adLayout == null) {
            return;
        }
        if (this.adBinder != null) {
            this.adBinder.unbind();
        }
        this.adBinder = binder;
        binder.bind(this.adLayout);
        if (this.containerView != null) {
            this.containerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdLoadError(int errorCode) {
        if (this.containerView != null) {
            this.containerView.setVisibility(View.GONE);
        }
    }
}
