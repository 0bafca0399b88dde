// Stand-in for the Aliyun push SDK's MessageReceiver: the app's receiver of what the push channel
// delivers (see PushChannel.kt). Each delivery is a broadcast to the app with one of the actions
// below and the extras messageId, title, content and extraMap (a JSON object of strings); a
// notification is shown when showNotificationNow allows it, and its tap and removal come back here.
package com.alibaba.sdk.android.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.notification.CPushMessage

abstract class MessageReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_MESSAGE = "com.alibaba.sdk.android.push.action.MESSAGE"
        const val ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.action.NOTIFICATION"
        const val ACTION_OPENED = "com.alibaba.sdk.android.push.action.NOTIFICATION_OPENED"
        const val ACTION_REMOVED = "com.alibaba.sdk.android.push.action.NOTIFICATION_REMOVED"
        const val EXTRA_ID = "messageId"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_MAP = "extraMap"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getStringExtra(EXTRA_ID)
        val title = intent.getStringExtra(EXTRA_TITLE)
        val content = intent.getStringExtra(EXTRA_CONTENT)
        val extraMap = intent.getStringExtra(EXTRA_MAP)
        when (intent.action) {
            ACTION_MESSAGE -> onMessage(context, CPushMessage(id, title, content))
            ACTION_NOTIFICATION -> {
                val map = PushChannel.parseMap(extraMap)
                onNotification(context, title, content, map)
                if (showNotificationNow(context, map)) PushChannel.showOwn(context, id ?: "", title, content, extraMap)
            }
            // A push whose openType is "0" opens nothing when tapped.
            ACTION_OPENED -> if (PushChannel.parseMap(extraMap)?.get("openType") == "0") {
                onNotificationClickedWithNoAction(context, title, content, extraMap)
            } else {
                onNotificationOpened(context, title, content, extraMap)
            }
            ACTION_REMOVED -> onNotificationRemoved(context, id)
        }
    }

    abstract fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?)
    abstract fun onMessage(context: Context?, cPushMessage: CPushMessage?)
    abstract fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?)
    abstract fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?)
    abstract fun onNotificationRemoved(context: Context?, messageId: String?)
    abstract fun onNotificationReceivedInApp(
        context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?,
        openType: Int, openActivity: String?, openUrl: String?
    )
    open fun showNotificationNow(context: Context?, map: Map<String, String>?): Boolean = true
}
