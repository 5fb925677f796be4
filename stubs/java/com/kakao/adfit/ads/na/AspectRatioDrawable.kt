// Stand-in for the Kakao AdFit SDK's drawable that shows an ad bitmap at the ad's declared size.
package com.kakao.adfit.ads.na

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

class AspectRatioDrawable(bitmap: Bitmap, private val width: Int, private val height: Int, resources: Resources) :
    BitmapDrawable(resources, bitmap) {

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height
}
