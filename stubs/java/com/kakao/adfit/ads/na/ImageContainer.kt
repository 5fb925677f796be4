// Stand-in for the Kakao AdFit SDK's ad image cache: bitmaps by URL, each fetched once.
package com.kakao.adfit.ads.na

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageContainer {
    private val bitmaps = ConcurrentHashMap<String, Bitmap>()

    fun getBitmap(url: String): Bitmap? = bitmaps[url]

    /** The cached bitmap, or the one fetched from the URL; null when it can't be had. */
    suspend fun loadBitmap(url: String): Bitmap? = withContext(Dispatchers.IO) {
        bitmaps[url] ?: try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.also { bitmaps[url] = it }
        } catch (e: IOException) {
            null
        }
    }
}
