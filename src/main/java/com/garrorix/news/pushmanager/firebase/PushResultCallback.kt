/*
 * Records whether push is in use once a push token request reports back. In mode 4097 the instance
 * token is fetched again, and the success flag is stored when that fetch completes. In mode 4098 a
 * failure flips the stored setting, and other modes change nothing.
 */
package com.garrorix.news.pushmanager.firebase

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.InstanceIdResult
import logging.Logger
import app.push.ResultCallback
import activity.support.PermissionHelper

class PushResultCallback(val context: Context) : ResultCallback {

  override fun onResult(result: Int, mode: Int, response: String?) {
    val status = response ?: "[X]"
    Logger.debug("++     acmedev mode: $mode, result: $result, response: $status")
    // A result of 0 is success, and any other value is failure.
    val activation = result == 0
    when (mode) {
      4097 -> {
        SBSNewsMessagingService.fetchInstanceToken(
            OnCompleteListener<InstanceIdResult> {
              // The listener ignores the fetch outcome, so the flag is written even when the token
              // fetch itself failed.
              PermissionHelper.setPushUse(context, activation)
            })
      }
      4098 -> {
        // A failed unregister restores the previous push setting.
        if (!activation) {
          // The stored flag is inverted, so true becomes false and false becomes true.
          if (PermissionHelper.isPushUsed(context)) {
            PermissionHelper.setPushUse(context, false)
          } else {
            PermissionHelper.setPushUse(context, true)
          }
        }
      }
    }
  }
}
