package com.kakao.adfit.ads.na

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import com.kakao.adfit.ads.na.NativeAdModel.AdImageInfo
import com.kakao.adfit.common.ViewBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * [ImageContainer]에 캐시된 [Bitmap] 또는 URL[AdImageInfo.url]에서 [Bitmap]을 불러와 [ImageView]에 바인딩합니다.
 * 이미지를 불러오는 동안 로딩 중에 표시할 이미지가 필요한 경우 [initialRes] 로 지정할 수 있습니다. 이미지가
 * 없는 경우 표시할 이미지를 별도로 지정하고자 할 경우 [placeholderRes]를 사용합니다. 이미지 캐싱 처리는
 * [ImageContainer]를 이용합니다.
 */
internal class PlainImageBinder(
    private val imageView: ImageView,
    adImageInfo: AdImageInfo?,
    @DrawableRes initialRes: Int,
    @DrawableRes private val placeholderRes: Int,
    imageContainer: ImageContainer,
) : ViewBinder() {

    init {
        if (adImageInfo != null) {
            val bitmap = imageContainer.getBitmap(adImageInfo.url)
            if (bitmap != null) {
                showBitmap(bitmap)
            } else {
                // A resource id of 0 means none, so the view is left unchanged.
                if (initialRes != 0) {
                    imageView.setImageResource(initialRes)
                }
                // Runs on Main.immediate because the show methods are main-thread only. Nothing
                // here cancels this scope.
                CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch {
                    val bitmapLoaded = imageContainer.loadBitmap(adImageInfo.url)
                    // The loaded result is ignored once isActive() returns false.
                    if (isActive()) {
                        // A null result shows the placeholder, and only if one was given.
                        if (bitmapLoaded == null) {
                            showPlaceholder()
                        } else {
                            showBitmap(bitmapLoaded)
                        }
                    }
                }
            }
        } else if (initialRes != 0) {
            imageView.setImageResource(initialRes)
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
        imageView.setImageBitmap(bitmap)
    }
}
