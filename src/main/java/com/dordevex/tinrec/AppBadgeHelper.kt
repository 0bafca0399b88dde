package com.dordevex.tinrec

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * 应用角标：Android 的桌面角标来自通知。count 作为一条静默通知（在显示角标的通道上）的数字显示，
 * count 为 0 时移除该通知。应用通知未开启或没有 context 时返回 false。
 */
object AppBadgeHelper {
    private const val CHANNEL_ID = "app_badge"
    private const val NOTIFICATION_ID = 0x0BAD9E

    @JvmStatic
    fun setBadge(context: Context?, count: Int): Boolean {
        val ctx = context ?: return false
        if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) return false
        val manager = ctx.getSystemService(NotificationManager::class.java) ?: return false
        if (count <= 0) {
            manager.cancel(NOTIFICATION_ID)
            return true
        }
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "角标", NotificationManager.IMPORTANCE_LOW).apply {
            setShowBadge(true)
            setSound(null, null)
            enableVibration(false)
        })
        val label = ctx.applicationInfo.loadLabel(ctx.packageManager)
        manager.notify(NOTIFICATION_ID, Notification.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(label)
            .setContentText("$count")
            .setNumber(count)
            .setOnlyAlertOnce(true)
            .build())
        return true
    }
}
