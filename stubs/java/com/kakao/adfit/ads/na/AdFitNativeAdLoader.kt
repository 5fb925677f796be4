// Stand-in for the Kakao AdFit SDK's native ad loader. There is no ad service here: every request
// is answered "no ad".
package com.kakao.adfit.ads.na

import android.content.Context

class AdFitNativeAdLoader private constructor(val adUnitId: String) {

    interface AdLoadListener {
        fun onAdLoaded(binder: AdFitNativeAdBinder)

        fun onAdLoadError(errorCode: Int)
    }

    /** Asks for an ad: the listener hears NO_AD. */
    fun loadAd(listener: AdLoadListener) {
        // The listener hears this before loadAd returns; the real loader answers later, once its
        // request is done.
        listener.onAdLoadError(NO_AD)
    }

    companion object {
        /** The error code of a request that found no ad. */
        const val NO_AD = 1

        fun create(context: Context, adUnitId: String): AdFitNativeAdLoader = AdFitNativeAdLoader(adUnitId)
    }
}
