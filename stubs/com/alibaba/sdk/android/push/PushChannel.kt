// Stand-in for the push channels that carry the Aliyun push service's pushes to this device: its
// own channel and the vendors' (Huawei, Xiaomi, ...), which this machine can't reach. send is what
// the cloud does when it pushes to this device: a message or a notification reaches the app's
// MessageReceiver as a broadcast; a notification for a vendor channel that the app registered is
// shown the way the vendor's system shows it, and opens the app's AndroidPopupActivity when tapped.
// open and dismiss are the user tapping or swiping away a shown notification.
package com.alibaba.sdk.android.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import org.json.JSONObject

/** The vendor channels that the app registered, with their parameters. */
object VendorChannels {
    val registered = LinkedHashMap<String, Map<String, String>>()

    fun register(context: Context, type: String, params: Map<String, String>) {
        registered[type] = params
        Log.i("VendorChannels", "vendor channel $type registered for ${context.packageName}")
    }
}

object PushChannel {
    /** The key under which a notification's extras carry its message id. */
    const val MSG_ID = "_ALIYUN_NOTIFICATION_MSG_ID_"
    /** The action that the app's AndroidPopupActivity answers. */
    const val ACTION_POPUP = "com.alibaba.sdk.android.push.action.POPUP"
    private const val CHANNEL = "push"
    private var sent = 0

    /**
     * Pushes to this device: {"type": "message" or "notification", "messageId", "title", "content",
     * "extras": {...}, "vendor": "huawei"}; a missing messageId is made.
     */
    fun send(context: Context, json: String) {
        val push = JSONObject(json)
        val id = push.optString("messageId").ifEmpty { "msg${System.currentTimeMillis()}${++sent}" }
        val title = push.optString("title")
        val content = push.optString("content")
        val extras = JSONObject()
        push.optJSONObject("extras")?.let { given -> given.keys().forEach { extras.put(it, given.get(it).toString()) } }
        extras.put(MSG_ID, id)
        when {
            push.optString("type") == "message" -> context.sendBroadcast(intent(context, MessageReceiver.ACTION_MESSAGE, id, title, content, null))
            push.optString("vendor") in VendorChannels.registered -> {
                val popup = Intent(ACTION_POPUP).setPackage(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.packageManager.queryIntentActivities(popup, 0).firstOrNull()?.activityInfo?.let { popup.setClassName(it.packageName, it.name) }
                fill(popup, id, title, content, extras.toString())
                show(context, id, title, content, PendingIntent.getActivity(context, id.hashCode(), popup, FLAGS), null)
            }
            else -> context.sendBroadcast(intent(context, MessageReceiver.ACTION_NOTIFICATION, id, title, content, extras.toString()))
        }
    }

    /** Shows a notification of the own channel: its tap and its removal go back to the receiver. */
    internal fun showOwn(context: Context, id: String, title: String?, content: String?, extraMap: String?) {
        val opened = intent(context, MessageReceiver.ACTION_OPENED, id, title, content, extraMap)
        val removed = intent(context, MessageReceiver.ACTION_REMOVED, id, title, content, extraMap)
        show(context, id, title, content, broadcast(context, opened), broadcast(context, removed))
    }

    /** The user taps the shown notification of that message. */
    fun open(context: Context, messageId: String) {
        val notification = take(context, messageId) ?: return
        notification.contentIntent.send()
    }

    /** The user swipes away the shown notification of that message. */
    fun dismiss(context: Context, messageId: String) {
        take(context, messageId)?.deleteIntent?.send()
    }

    /** A JSON object's values as strings; null when there is none or it can't be read. */
    fun parseMap(json: String?): Map<String, String>? {
        if (json == null) return null
        val parsed = try { JSONObject(json) } catch (e: Exception) { return null }
        return parsed.keys().asSequence().associateWith { parsed.get(it).toString() }
    }

    private const val FLAGS = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

    private fun intent(context: Context, action: String, id: String, title: String?, content: String?, extraMap: String?) =
        fill(Intent(action).setPackage(context.packageName), id, title, content, extraMap)

    private fun fill(intent: Intent, id: String, title: String?, content: String?, extraMap: String?) = intent
        .putExtra(MessageReceiver.EXTRA_ID, id).putExtra(MessageReceiver.EXTRA_TITLE, title)
        .putExtra(MessageReceiver.EXTRA_CONTENT, content).putExtra(MessageReceiver.EXTRA_MAP, extraMap)

    private fun broadcast(context: Context, intent: Intent) =
        PendingIntent.getBroadcast(context, (intent.action + intent.getStringExtra(MessageReceiver.EXTRA_ID)).hashCode(), intent, FLAGS)

    private fun show(context: Context, id: String, title: String?, content: String?, open: PendingIntent, remove: PendingIntent?) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        if (manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title).setContentText(content)
            .setContentIntent(open).setDeleteIntent(remove).setAutoCancel(true)
            .build()
        manager.notify(id, 0, notification)
    }

    /** The shown notification of that message, taken from the shade. */
    private fun take(context: Context, messageId: String): Notification? {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val shown = manager.activeNotifications.firstOrNull { it.tag == messageId } ?: return null
        manager.cancel(messageId, 0)
        return shown.notification
    }
}
