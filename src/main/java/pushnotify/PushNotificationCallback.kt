/*
 * Handles the reply to an article lookup and posts the push notification. A successful, non-empty
 * JSON reply with `rsCode` "00" supplies an image path that Glide loads into a `BitmapTarget`,
 * which posts the notification once the load succeeds or fails. Every other outcome posts the same
 * `builder` at once, with `message` as big text. These cases are: transport failure, unsuccessful
 * or empty response, other code, unusable URL, and any exception. Each path posts with the same
 * `tag` and `notificationId`.
 */
package pushnotify

import android.graphics.Bitmap
import android.text.TextUtils
import android.webkit.URLUtil
import com.garrorix.news.pushmanager.firebase.SBSNewsMessagingService
import org.json.JSONObject
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Posts the push notification, with the article image when it can be loaded, else as plain text. */
internal class PushNotificationCallback(
    val builder: NotificationCompat.Builder,
    val message: String,
    val notificationManager: NotificationManagerCompat,
    val tag: String,
    val notificationId: Int,
    val service: SBSNewsMessagingService?
) : Callback<String> {
    /**
     * Transport failure: nothing to parse, so the text-only notification is posted.
     */
    override fun onFailure(call: Call<String>?, throwable: Throwable?) {
        NotificationCompat.BigTextStyle(builder).bigText(message)
        notificationManager.notify(
            tag,
            notificationId,
            builder.build()
        )
    }

    override fun onResponse(call: Call<String>?, response: Response<String>?) {
        // A null or unsuccessful response skips to the text-only post at the end.
        if (response != null && response.isSuccessful) {
            val responseBody = response.body()

            // `TextUtils.isEmpty` is true for both a null body and an empty string.
            if (TextUtils.isEmpty(responseBody)) {
                NotificationCompat.BigTextStyle(builder).bigText(message)
                notificationManager.notify(
                    tag,
                    notificationId,
                    builder.build()
                )
                return
            }

            try {
                // A malformed body, or a missing `rsCode` or `item` key, throws `JSONException`
                // and lands in the catch below.
                val jsonObject = JSONObject(responseBody)
                val rsCode = jsonObject.getString("rsCode")

                if (rsCode == "00") {
                    val item = jsonObject.getJSONObject("item")
                    // The stored value is given the "https:" prefix. The check below passes only
                    // if the combined string reads as an http or https URL.
                    val img = "https:" + item.getString("ARTICLE_MOBILE_IMG")

                    if (!URLUtil.isHttpsUrl(img) && !URLUtil.isHttpUrl(img)) {
                        NotificationCompat.BigTextStyle(builder).bigText(message)
                        notificationManager.notify(
                            tag,
                            notificationId,
                            builder.build()
                        )
                    } else {
                        val context = service
                            ?: throw NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).")
                        val request: RequestBuilder<Bitmap> =
                            Glide.with(context).asBitmap().load(img)

                        val target = BitmapTarget(
                            builder,
                            message,
                            notificationManager,
                            tag,
                            notificationId
                        )

                        // Starts an asynchronous load. `BitmapTarget` posts the notification on
                        // success or failure, not this method.
                        request.into(target)
                    }
                } else {
                    NotificationCompat.BigTextStyle(builder).bigText(message)
                    notificationManager.notify(tag, notificationId, builder.build())
                }
            } catch (e: Exception) {
                // Any parsing or load-setup error is logged and then falls back to plain text.
                Logger.log(e)
                NotificationCompat.BigTextStyle(builder).bigText(message)
                notificationManager.notify(
                    tag,
                    notificationId,
                    builder.build()
                )
            }
            // Returning here keeps the fallback below from posting a second time.
            return
        }
        NotificationCompat.BigTextStyle(builder).bigText(message)
        notificationManager.notify(
            tag,
            notificationId,
            builder.build()
        )
    }
}
