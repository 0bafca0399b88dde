/*
 * Opens a WeChat customer service chat for a corp ID and chat URL through the WeChat Open SDK,
 * using the current uni activity from UTSAndroid. open checks that the activity is alive, then on
 * the UI thread checks that WeChat is installed and recent enough before it sends the request.
 * Results come back through the callback as a flag and a message, with an empty message on
 * success.
 */
package com.dordevex.tinrec

import android.app.Activity
import android.util.Log

import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.dcloud.uts.UTSAndroid

object WechatCustomerServiceNative {
  private const val TAG = "WechatCustomerService"

  @JvmStatic
  fun open(
    appId: String,
    corpid: String,
    customerUrl: String,
    callback: (success: Boolean, message: String) -> Unit
  ) {
    val activity: Activity? = UTSAndroid.getUniActivity()
    if (activity == null || activity.isFinishing || activity.isDestroyed) {
      // This early result runs on the caller's thread, while the later results run on the UI
      // thread.
      callback(false, "Activity unavailable")
      return
    }
    activity.runOnUiThread {
      try {
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, appId)
        if (!api.isWXAppInstalled) {
          callback(false, "WeChat is not installed")
          return@runOnUiThread
        }
        // Minimum supported WeChat API level for open customer service chat
        if (api.getWXAppSupportAPI() < 671090490) {
          callback(false, "The installed WeChat version does not support customer service")
          return@runOnUiThread
        }
        val request = WXOpenCustomerServiceChat.Req().apply {
          this.corpId = corpid
          this.url = customerUrl
        }
        // accepted only reflects sendReq's return value; whether the chat actually opens is not
        // observed here.
        val accepted = api.sendReq(request)
        Log.i(TAG, "sendReq accepted=$accepted supportApi=${api.getWXAppSupportAPI()}")
        callback(accepted, if (accepted) "" else "sendReq returned false")
      } catch (throwable: Throwable) {
        Log.e(TAG, "open customer service failed", throwable)
        callback(false, throwable.message ?: "Open customer service failed")
      }
    }
  }
}
