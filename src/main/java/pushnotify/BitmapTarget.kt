package pushnotify

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Shows the notification with the loaded bitmap as a big picture. */
internal class BitmapTarget(
    val builder: NotificationCompat.Builder,
    val message: String,
    val notificationManager: NotificationManagerCompat,
    val tag: String,
    val notificationId: Int
) : CustomTarget<Bitmap>() {

    /**
     * Called with the loaded bitmap, on the main-thread executor given by the caller.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val style = NotificationCompat.BigPictureStyle(builder)
        style.bigPicture(resource)
        // The message goes through limitCharSequenceLength before being stored.
        style.setSummaryText(message)
        notificationManager.notify(tag, notificationId, builder.build())
    }

    /** Without the picture the notification is still posted, as plain text. */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        NotificationCompat.BigTextStyle(builder).bigText(message)
        notificationManager.notify(tag, notificationId, builder.build())
    }

    /** The notification keeps its own copy of the bitmap: nothing here to let go. */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
