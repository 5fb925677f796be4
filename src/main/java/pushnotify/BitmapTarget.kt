package pushnotify

import android.graphics.Bitmap
import m1.ImageTarget
import r.NotificationChecker
import r.NotificationCompat

/** Shows the notification with the loaded bitmap as a big picture. */
internal class BitmapTarget(
    val builder: NotificationCompat.Builder,
    val channelId: String,
    val notificationManager: NotificationChecker,
    val tag: String,
    val notificationId: Int
) : ImageTarget<Bitmap>() {

    /**
     * Called with the loaded bitmap, on the main-thread executor given by the caller.
     */
    override fun onResourceReady(resource: Bitmap) {
        val style = NotificationCompat.BigPictureStyle(builder)
        style.d = resource
        // channelId goes through limitCharSequenceLength before being stored.
        style.b = NotificationCompat.Builder.limitCharSequenceLength(channelId)
        style.c = true
        notificationManager.notify(tag, notificationId, builder.build())
    }
}
