/*
 * Receives Firebase Cloud Messaging messages and token updates, and turns the messages into
 * notifications. Each message may first be echoed into a separate test channel when the
 * 'push_test_receiving' preference is set. It is then shown as a news notification, but only if
 * push use is stored as on. The text comes from the notification title or from the 'mt' field of
 * the JSON in 'application_data'. A real news id sends an article request whose callback gets the
 * built notification parts, while flash messages are posted directly. A new token is stored and
 * posted to the push server, and PushResultCallback records the outcome.
 */
package com.garrorix.news.pushmanager.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import pushnotify.PushNotificationCallback
import com.garrorix.news.R
import com.garrorix.news.ui.ActivityNewsIntro
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.core.ServerUrls
import kotlin.math.abs
import kr.co.raltalin.library.http.Method
import kr.co.raltalin.library.http.Params
import kr.co.raltalin.library.http.Service
import logging.Logger
import org.json.JSONObject
import app.push.PushTokenManager
import retrofit2.converter.scalars.ScalarsConverterFactory
import app.news.settings.NewsSettings
import activity.support.PermissionHelper

class SBSNewsMessagingService : FirebaseMessagingService() {
  override fun onMessageReceived(message: RemoteMessage) {
    Logger.debug("++     acmedev message: ${message.data}")
    val settings = NewsSettings.getInstance(this)
    // The two steps sit in separate try blocks, so a failing test notification does not stop the
    // real one. The exception showNotification throws when push is off is only logged here.
    try {
      val received = NewsSettings.prefs.getBoolean("push_test_receiving", false)
      if (received) {
        showTestNotification(message)
      }
    } catch (e: Exception) {
      Logger.error(e)
    }
    try {
      showNotification(message)
    } catch (e: Exception) {
      Logger.error(e)
    }
  }

  override fun onNewToken(token: String) {
    Logger.debug("++     acmedev token: $token")
    try {
      registerToken(token)
    } catch (e: Exception) {
      Logger.error(e)
    }
  }

  /**
   * Throws when push use is off or the data JSON is malformed. Returns without posting when there
   * is neither a data JSON nor a notification title.
   */
  fun showNotification(message: RemoteMessage) {
    if (!PermissionHelper.isPushUsed(this)) {
      throw RuntimeException("NOT ALLOWED TO RECEIVE PUSH!")
    } else {
      val notification = message.notification
      val applicationData: Map<String, String> = message.data
      var json: JSONObject? = null
      // A message with a notification part is shown from its title, and its data map is ignored,
      // so no news id is read.
      if (notification != null) {
        json = null
      } else if (applicationData.containsKey("application_data")) {
        Logger.warn("MUST HAS NOTIFICATION TO SEND WITH HIGH PRIORITY!")
        val applicationDataAsString = applicationData.getValue("application_data")
        // Any failed check is rethrown wrapped in one exception for the caller to log. That
        // includes a non-String or empty 'mt'.
        try {
          json = JSONObject(applicationDataAsString)
          if (!json.has("mt")) {
            throw RuntimeException("MUST HAS VALUE WITH 'mt'!")
          }
          if (json.get("mt") == null) {
            throw RuntimeException("MUST NOT BE NULL VALUE WITH 'mt'!")
          }
          if (json.get("mt") !is String) {
            throw RuntimeException("MUST BE VALUE INSTANCE OF String WITH 'mt'!")
          }
          if (TextUtils.isEmpty(json.get("mt") as String)) {
            throw RuntimeException("MUST HAS NON EMPTY VALUE WITH 'mt'!")
          }
        } catch (e: Exception) {
          Logger.error(e)
          throw RuntimeException("UNKNOWN PARSING JSON ERROR!", e)
        }
      }
      val message =
          if (json != null) {
            json.get("mt") as String
          } else {
            notification?.title ?: return
          }
      // JSONObject.get throws when 'news_id' is absent, and the cast fails when it is not a
      // String. An empty id and the notification path both fall back to 'PUSH_MSG_FLASH'; for
      // example, news_id "" gives "PUSH_MSG_FLASH".
      val newsId =
          (if (json != null) {
                json.get("news_id") as String
              } else {
                null
              })
              ?.takeIf { it.isNotEmpty() }
              ?: "PUSH_MSG_FLASH"
      val intent =
          Intent(this, ActivityNewsIntro::class.java)
              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
              .putExtra("PUSH_MSG_MESSAGE", message)
              .putExtra("PUSH_MSG_NEWSID", newsId)
      // The request code keeps the low 28 bits of the current time, so it is a non-negative Int
      // that differs between pushes. With FLAG_UPDATE_CURRENT, a later push then does not
      // overwrite the extras of an earlier notification's PendingIntent.
      val pendingId = (System.currentTimeMillis() and 0xfffffffL).toInt()
      val pending =
          PendingIntent.getActivity(
              this,
              pendingId,
              intent,
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                  PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
              else PendingIntent.FLAG_CANCEL_CURRENT)
      // From API 26 on, sound and vibration belong to the channel. Below that, DEFAULT_ALL on the
      // builder supplies them.
      val builder =
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel the notifications are posted in is created with the first of them.
            createNotificationChannel(this)
            NotificationCompat.Builder(this, "sbsnews://notification/channel/id").apply {
              setSmallIcon(R.drawable.icon_status_bar)
            }
          } else {
            NotificationCompat.Builder(this).apply {
              setSmallIcon(R.drawable.icon)
              setDefaults(Notification.DEFAULT_ALL)
            }
          }
      builder.apply {
        setContentTitle(getString(R.string.app_name))
        setContentText(message)
        setContentIntent(pending)
        setAutoCancel(true)
        setWhen(System.currentTimeMillis())
      }
      // A decode failure or running out of memory leaves the large icon null, so the notification
      // is still posted.
      val bitmap =
          try {
            BitmapFactory.decodeResource(resources, R.drawable.icon)
          } catch (oom: OutOfMemoryError) {
            Logger.warn(oom)
            null
          } catch (e: Exception) {
            Logger.error(e)
            null
          }
      builder.setLargeIcon(bitmap)
      // Every news notification shares one id taken from the package name hash, so the tag tells
      // them apart. Pushes with the same news id replace each other, and all flash pushes share
      // the tag 'PUSH_MSG_FLASH'.
      val notificationId = abs(packageName.hashCode())
      val notificationTag = newsId ?: packageName
      val notificationManager = NotificationManagerCompat.from(this)
      // Flash messages are posted at once in big text style. For any other news id, the builder,
      // text, manager, tag and id go to PushNotificationCallback, which is attached to the article
      // request.
      if (TextUtils.isEmpty(newsId) || newsId.equals("PUSH_MSG_FLASH", false)) {
        NotificationCompat.BigTextStyle(builder).bigText(message)
        val notification = builder.build()
        notificationManager.notify(notificationTag, notificationId, notification)
      } else {
        val headers =
            hashMapOf<String, String>().apply {
              put("Content-Type", "application/json")
            }
        val params =
            Params.Builder()
                .setMethod(Method.GET)
                .setUrl(
                    String.format(
                        NewsSettings.getInstance(applicationContext).articleUrlFormat, newsId))
                .setHeader(headers)
                .setConverter(ScalarsConverterFactory.create())
                .build()
        // The service is chosen by the HTTP method, and it is reset before the new params are set
        // on it.
        val service = Service.getService(params.method)
        service.reset()
        service.setParams(params)
        val callback =
            PushNotificationCallback(
                builder, message, notificationManager, notificationTag, notificationId, this)
        params.callback = callback
        try {
          service.request(applicationContext)
        } catch (t: Throwable) {
          // Without the article request, the plain text notification is shown.
          Logger.warn(t)
          NotificationCompat.BigTextStyle(builder).bigText(message)
          val notification = builder.build()
          notificationManager.notify(notificationTag, notificationId, notification)
        }
      }
    }
  }

  /**
   * An empty token turns push use off and posts nothing. Otherwise push use is turned on and the
   * token is stored before it is sent to newsPushUrl.
   */
  fun registerToken(token: String) {
    if (TextUtils.isEmpty(token)) {
      PermissionHelper.setPushUse(applicationContext, false)
      return
    }
    PermissionHelper.setPushUse(applicationContext, true)
    PermissionHelper.setFcmToken(applicationContext, token)
    PushTokenManager.getInstance()
        .postPushTokenInfo(
            applicationContext,
            ServerUrls.newsPushUrl,
            token,
            PushResultCallback(applicationContext))
  }

  /**
   * Posts a diagnostic notification with the notification title and body and the raw data map. It
   * goes in its own channel and group, and a group summary is posted after it.
   */
  fun showTestNotification(message: RemoteMessage) {
    val notificationManager = NotificationManagerCompat.from(this)
    // The test channel and its group are created only when the channel does not exist yet, so the
    // first test push sets them up.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel =
          notificationManager.getNotificationChannel(
              "sbsnews://notification/channel/id/test/push/receiving")
      if (channel == null) {
        val groupId = "test_push_receiving_group"
        val testChannel =
            NotificationChannel(
                "sbsnews://notification/channel/id/test/push/receiving",
                "NEWS푸시테스트",
                NotificationManager.IMPORTANCE_DEFAULT)
        testChannel.enableVibration(false)
        testChannel.enableLights(false)
        testChannel.group = groupId
        notificationManager.createNotificationChannelGroup(NotificationChannelGroup(groupId, groupId))
        notificationManager.createNotificationChannel(testChannel)
      }
    }
    val notification = message.notification
    val applicationData: Map<String, String> = message.data
    val combined = StringBuilder()
    // A data-only message shows "[n: X]", then a blank line, then the data map's toString.
    val notificationText =
        if (notification == null) {
          "[n: X]"
        } else {
          "n: ${notification.title}/${notification.body}"
        }
    combined.append("${notificationText}\n\n")
    combined.append(applicationData.toString())
    val builder =
        NotificationCompat.Builder(this, "sbsnews://notification/channel/id/test/push/receiving")
    builder.setSmallIcon(R.drawable.icon)
    builder.setContentTitle("ACME푸시테스트")
    builder.setContentText("${combined}")
    builder.setStyle(NotificationCompat.BigTextStyle().bigText("${combined}"))
    builder.setGroup("test_push_receiving_group")
    val test = builder.build()
    // The id is the current time cut down to an Int, so each test push is kept as a separate
    // notification rather than replacing the last one.
    val testPush = System.currentTimeMillis().toInt()
    notificationManager.notify(null, testPush, test)
    // Summary notification that groups the test notifications.
    val builder2 =
        NotificationCompat.Builder(this, "sbsnews://notification/channel/id/test/push/receiving")
    builder2.setSmallIcon(R.drawable.icon)
    builder2.setGroup("test_push_receiving_group")
    builder2.setGroupSummary(true)
    val notification2 = builder2.build()
    // A fixed id, so the single summary is updated in place on every test push.
    notificationManager.notify(null, 209715, notification2)
  }

  companion object AutoInitController {
    /**
     * Returns an empty string once auto-init is on and the token fetch has started, or an error
     * code string when a step throws. The token itself only reaches the listener. Since
     * fetchInstanceToken catches its own exceptions, in practice only setAutoInit can reach these
     * catches.
     */
    @JvmStatic fun registerWithFcm(listener: OnCompleteListener<InstanceIdResult>): String {
      return try {
        setAutoInit(true)
        fetchInstanceToken(listener)
        ""
      } catch (e: UnsupportedOperationException) {
        Logger.error(e)
        "unsupported_operation_for_register_gcm"
      } catch (e: Exception) {
        Logger.error(e)
        "gcm_id_is_wrong_but_unknown"
      }
    }

    /**
     * Requests the instance id asynchronously and forwards the completed task, successful or not,
     * to the listener. If starting the request throws, the exception is only logged and the
     * listener is never called.
     */
    fun fetchInstanceToken(listener: OnCompleteListener<InstanceIdResult>) {
      try {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {
          listener.onComplete(it)
        }
      } catch (e: UnsupportedOperationException) {
        Logger.error(e)
      } catch (e: Exception) {
        Logger.error(e)
      }
    }

    /** Creates the channel the news notifications are posted in, once (API 26+). */
    @JvmStatic fun createNotificationChannel(context: Context) {
      // NewsSettings holds a flag marking the channel as created, and it is set right after
      // creation. Later notifications therefore skip this call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NewsSettings.isNormalNotificationChannelEnabled()) {
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannel(
                "sbsnews://notification/channel/id",
                context.getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT))
        NewsSettings.enableNormalNotificationChannel()
      }
    }

    fun setAutoInit(isAutoInitEnabled: Boolean) {
      // The flag is written only when it differs from the current value.
      if (FirebaseMessaging.getInstance().isAutoInitEnabled != isAutoInitEnabled) {
        FirebaseMessaging.getInstance().isAutoInitEnabled = isAutoInitEnabled
      }
    }
  }
}
