// Stand-in for the Kakao AdFit SDK's native ad model: only the image info the binders read.
package com.kakao.adfit.ads.na

class NativeAdModel {
    /** An ad image: where it is and its declared size. */
    class AdImageInfo(val url: String, val width: Int, val height: Int)
}
