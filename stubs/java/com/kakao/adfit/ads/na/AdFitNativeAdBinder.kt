// Stand-in for the Kakao AdFit SDK's ad binder: shows a loaded ad in a layout. The stand-in loader
// loads no ad, so no binder is ever made outside this package.
package com.kakao.adfit.ads.na

import android.view.View

class AdFitNativeAdBinder internal constructor() {
    private var layout: AdFitBizBoardAdTemplateLayout? = null

    fun bind(layout: AdFitBizBoardAdTemplateLayout) {
        unbind()
        this.layout = layout
        layout.visibility = View.VISIBLE
    }

    fun unbind() {
        layout?.visibility = View.GONE
        layout = null
    }
}
