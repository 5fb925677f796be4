/*
 * Binds an ad image to an ImageView, scaling it to the ad's declared width and height when the
 * bitmap has exactly that aspect ratio. All the work happens during construction: init records the
 * ratio, then either shows the cached bitmap or shows initialRes and loads the bitmap in a
 * coroutine. A loaded bitmap, or placeholderRes on failure, is applied only while isActive()
 * returns true.
 */
package com.kakao.adfit.ads.na

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import com.kakao.adfit.ads.R
import com.kakao.adfit.ads.na.NativeAdModel.AdImageInfo
import com.kakao.adfit.common.ViewBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * [ImageContainer]에 캐시된 [Bitmap] 또는 URL[AdImageInfo.url]에서 [Bitmap]을 불러와 [ImageView]에 바인딩합니다.
 * 이미지를 불러오는 동안 로딩 중에 표시할 이미지가 필요한 경우 [initialRes] 로 지정할 수 있습니다. 이미지가
 * 없는 경우 표시할 이미지를 별도로 지정하고자 할 경우 [placeholderRes]를 사용합니다. 이미지 캐싱 처리는
 * [ImageContainer]를 이용합니다.
 */
internal class ScaledImageBinder(
    private val imageView: ImageView,
    adImageInfo: AdImageInfo?,
    @DrawableRes initialRes: Int,
    @DrawableRes private val placeholderRes: Int,
    imageContainer: ImageContainer,
) : ViewBinder() {

    /**
     * Declared image size; both stay 0 when there is no AdImageInfo, which makes showBitmap use
     * the bitmap unscaled.
     */
    private val ratioWidth: Int
    private val ratioHeight: Int

    init {
        imageView.contentDescription = imageView.resources.getString(R.string.adfit_ad_info_description)
        if (adImageInfo != null) {
            // These must be assigned before showBitmap below, because showBitmap reads them.
            ratioWidth = adImageInfo.width
            ratioHeight = adImageInfo.height

            val bitmap = imageContainer.getBitmap(adImageInfo.url)
            if (bitmap != null) {
                showBitmap(bitmap)
            } else {
                if (initialRes != 0) {
                    imageView.setImageResource(initialRes)
                }
                // Main.immediate runs the coroutine's start without re-dispatching when already on
                // the main thread, so loadBitmap's result reaches the view on the main thread.
                CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch {
                    val bitmapLoaded = imageContainer.loadBitmap(adImageInfo.url)
                    if (isActive()) {
                        if (bitmapLoaded == null) {
                            showPlaceholder()
                        } else {
                            showBitmap(bitmapLoaded)
                        }
                    }
                }
            }
        } else {
            ratioWidth = 0
            ratioHeight = 0
            if (initialRes != 0) {
                imageView.setImageResource(initialRes)
            }
        }
    }

    override fun onRelease() {
        // Nothing.
    }

    @MainThread
    private fun showPlaceholder() {
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes)
        }
    }

    @MainThread
    private fun showBitmap(bitmap: Bitmap) {
        // Ratios are compared with exact float equality, e.g. declared 320x180 and a 640x360
        // bitmap both give 1.7777778, so they match; a 300x200 declaration does not.
        if (ratioWidth > 0 && ratioHeight > 0 && ratioWidth.toFloat() / ratioHeight == bitmap.width.toFloat() / bitmap.height) {
            val density = imageView.context.resources.displayMetrics.density
            // With density 2.0, a declared 320x180 gives a 640x360 px drawable.
            val widthPx = (ratioWidth * density).roundToInt()
            val heightPx = (ratioHeight * density).roundToInt()
            val drawable = AspectRatioDrawable(bitmap, widthPx, heightPx, imageView.resources)
            imageView.setImageDrawable(drawable)
        } else {
            imageView.setImageBitmap(bitmap)
        }
    }
}
