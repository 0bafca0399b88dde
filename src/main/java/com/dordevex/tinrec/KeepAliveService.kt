/*
 * Runs a foreground service that keeps the process at raised priority during recording. An Intent
 * extra named action selects start, update or stop, and onStartCommand routes each to the
 * notification and lock helpers. Start stores the channel id and icon name so later updates reuse
 * them, and hasStartedForeground decides whether an update only reposts the notification or starts
 * the foreground first. A partial wake lock, and below Android 10 a Wi-Fi lock, are released on
 * stop, task removal and onDestroy, and each of these also reports inactive to KeepAliveManager.
 */
package com.dordevex.tinrec

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.IBinder
import android.os.PowerManager
import android.util.Log

/**
 * 后台保活前台服务
 * 职责：启动/停止/更新前台通知以提升进程优先级，降低被系统回收概率（可选）
 * 技术点：
 * - startForeground 必须在 API 级别和通道创建后调用
 * - 当 Intent 为 null（系统重建服务）时安全降级为 START_NOT_STICKY
 * - 通过 KeepAliveManager 记录服务活动状态
 */
class KeepAliveService : Service() {
    
    companion object {
        private const val TAG = "KeepAliveService"
        private const val NOTIFICATION_ID = 1001
        private const val DEFAULT_CHANNEL_ID = "ts_keep_alive_channel"
        private const val DEFAULT_CHANNEL_NAME = "后台保活服务"
        
        /**
         * Held in the companion object, so the locks belong to the class rather than to one
         * service instance, and a later instance can release a lock an earlier one acquired.
         */
        private var wakeLock: PowerManager.WakeLock? = null
        private var wifiLock: WifiManager.WifiLock? = null

        /**
         * The class is looked up by this name at runtime rather than referenced directly, so this
         * file has no compile-time dependency on it.
         */
        private const val RECORDER_MANAGER_CLASS = "com.dordevex.tinrec.RecorderManager"

        /**
         * 安全调用 RecorderManager 的方法
         * 使用反射确保类不存在时不会崩溃
         */
        private fun invokeRecorderManagerMethod(methodName: String): Any? {
            // Reads the static INSTANCE field, which is where a Kotlin object keeps its singleton,
            // then calls the named public no-argument method on it. Any failure, such as a missing
            // class, field or method or an exception thrown by the method, is logged and becomes
            // null. Callers therefore cannot tell a failure from a method that returns null.
            return try {
                val recorderManagerClass = Class.forName(RECORDER_MANAGER_CLASS)
                val instanceField = recorderManagerClass.getField("INSTANCE")
                val instance = instanceField.get(null)
                val method = recorderManagerClass.getMethod(methodName)
                method.invoke(instance)
            } catch (e: Exception) {
                Log.w(TAG, "invokeRecorderManagerMethod($methodName) failed", e)
                null
            }
        }

        /**
         * 安全检查是否有录音任务在运行
         */
        private fun isNativeRecordingActive(): Boolean {
            return invokeRecorderManagerMethod("isRecording") as? Boolean ?: false
        }

        /**
         * 安全通知录音管理器任务被移除，用于清理资源
         */
        private fun handleRecordingTaskRemoved() {
            // The return value is ignored, and the helper already logs and swallows any error.
            invokeRecorderManagerMethod("handleTaskRemoved")
        }
    }

    /** 通知管理器实例，用于创建/更新通知与通道 */
    private var notificationManager: NotificationManager? = null
    /** 服务是否已调用过 startForeground */
    private var hasStartedForeground = false
    /** 当前通知使用的图标名 */
    private var currentSmallIcon: String = "ic_launcher"
    /** 当前通知渠道 id */
    private var currentChannelId: String = DEFAULT_CHANNEL_ID
    
    /**
     * Service 创建：初始化通知通道
     * @return 无
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service onCreate")
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Only the default channel is created here, and there is no version check. A start request
        // may later replace it or add another channel by id.
        createNotificationChannel()
        // Cleared here and in every teardown path. It is set true only after startForeground
        // returns without throwing.
        hasStartedForeground = false
    }
    
    /**
     * Service 启动命令处理：支持 start/update/stop，并在空 Intent 场景安全降级
     * @param [intent] 启动意图（可能为 null）
     * @param [flags] 启动标识
     * @param [startId] 启动请求 id
     * @return [Int] 恢复策略（not sticky）
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 前台服务保护：避免系统重建服务时 intent 为 null 导致崩溃
        if (intent == null) {
            // The system recreated the service with no request to act on. Rather than hold locks
            // for nothing, it reports inactive and stops.
            Log.d(TAG, "onStartCommand intent=null，停止僵尸保活服务")
            KeepAliveManager.setActive(false)
            stopSelf() 
            return START_NOT_STICKY // 返回此值，系统就不会再拉起它
        }

        // An Intent without an action extra is ignored. The service is neither stopped nor
        // changed, and the same non-sticky result is returned.
        val action = intent.getStringExtra("action") ?: return START_NOT_STICKY
        Log.d(TAG, "onStartCommand, action: $action, flags: $flags")
        
        // An action string that matches no branch falls through to the non-sticky return with no
        // effect.
        when (action) {
            "start" -> {
                val title = intent.getStringExtra("title") ?: "录音中"
                val content = intent.getStringExtra("content") ?: "正在后台录音"
                val channelId = intent.getStringExtra("channelId") ?: DEFAULT_CHANNEL_ID
                val channelName = intent.getStringExtra("channelName") ?: DEFAULT_CHANNEL_NAME
                val smallIcon = intent.getStringExtra("smallIcon") ?: "ic_launcher"
                val enableSound = intent.getBooleanExtra("enableSound", false)
                
                // 保存配置信息（用于更新通知时使用）
                currentSmallIcon = smallIcon
                // Stored because an update Intent carries only a title and content. The update
                // path rebuilds the notification on this channel with this icon.
                currentChannelId = channelId
                
                Log.d(TAG, "启动保活服务 - title: $title, content: $content, icon: $smallIcon, channelId: $channelId")
                
                // 获取 WakeLock 以防止 CPU 休眠
                acquireWakeLock()
                acquireWifiLock()
                
                startForegroundService(title, content, channelId, channelName, smallIcon, enableSound)
                // startForegroundService catches its own failures and then stops the service, whose
                // onDestroy releases the locks and marks keep-alive inactive again.
                KeepAliveManager.setActive(true)
                Log.d(TAG, "保活服务启动完成")
            }
            "update" -> {
                val title = intent.getStringExtra("title") ?: "录音中"
                val content = intent.getStringExtra("content") ?: "正在后台录音"
                // 前台服务保护：若尚未 startForeground 则自动补启动
                if (!hasStartedForeground) {
                    // Reached when an update arrives before any successful start, for example
                    // after startForeground threw. The stored channel id and icon are reused, but
                    // the channel name falls back to the default and sound stays off.
                    Log.w(TAG, "收到 update 但前台服务未启动，自动补启动前台服务以避免崩溃")
                    acquireWakeLock()
                    acquireWifiLock()
                    startForegroundService(title, content, currentChannelId, DEFAULT_CHANNEL_NAME, currentSmallIcon, false)
                    KeepAliveManager.setActive(true)
                } else {
                    // The service is already in the foreground, so only the notification with the
                    // same id is replaced.
                    updateNotification(title, content)
                }
            }
            "stop" -> {
                // The notification is removed and the foreground state is dropped before stopSelf.
                // The later onDestroy repeats the lock release and setActive(false). Both release
                // helpers check the lock first, so the second call does nothing.
                stopForeground(STOP_FOREGROUND_REMOVE)
                hasStartedForeground = false
                stopSelf()
                // 释放 WakeLock
                releaseWakeLock()
                releaseWifiLock()
                KeepAliveManager.setActive(false)
            }
        }
        
        // Every handled action returns this, so the system does not recreate the service after
        // killing it.
        return START_NOT_STICKY // 被杀后不自动重启
    }
    
    /**
     * Service 销毁时的清理逻辑
     */
    override fun onDestroy() {
        Log.d(TAG, "Service onDestroy")
        // Runs after any stopSelf, including the one in the failure path of
        // startForegroundService. Locks and the active flag are therefore reset whichever branch
        // stopped the service.
        hasStartedForeground = false
        releaseWakeLock()
        releaseWifiLock()
        KeepAliveManager.setActive(false)
        super.onDestroy()
    }
    
    /**
     * 当用户从最近任务列表滑走 App 时触发
     * 划走则停止录音、清除保活
     * @return 无
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "onTaskRemoved - 用户划掉任务，停止录音与保活")
        
        try {
            // The recorder is told first so that its cleanup runs while the service is still in
            // the foreground and holding its locks.
            handleRecordingTaskRemoved()
        } catch (e: Exception) {
            Log.e(TAG, "onTaskRemoved handleTaskRemoved failed", e)
        }
        
        // The same teardown as the stop action, ending in stopSelf so that onDestroy follows.
        stopForeground(STOP_FOREGROUND_REMOVE)
        hasStartedForeground = false
        releaseWakeLock()
        releaseWifiLock()
        KeepAliveManager.setActive(false)
        stopSelf()
    }
    
    /**
     * 创建前台服务通知通道（Android 8.0+）
     * @return 无
     */
    private fun createNotificationChannel() {
        // Android 8.0+ 需要创建通知通道
        // 使用 IMPORTANCE_HIGH 以确保前台服务通知能稳定显示且不被系统静默
        val channel = NotificationChannel(
            DEFAULT_CHANNEL_ID,
            DEFAULT_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "用于后台录音保活"
            setShowBadge(false) // 不显示角标
            // 启用指示灯
            enableLights(true)
            // 注意：前台服务通知不应该有震动，避免每次更新都震动
            enableVibration(false) // 关闭震动，避免每次通知更新都震动
            setSound(null, null) // 前台服务通知不需要声音
            // 设置锁屏可见性
            lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
        }
        
        // Once a channel id exists, recreating it does not apply new sound or importance settings.
        // These values therefore take effect only the first time, which is why
        // startForegroundService deletes a channel before recreating it.
        notificationManager?.createNotificationChannel(channel)
        Log.d(TAG, "创建通知渠道: $DEFAULT_CHANNEL_ID, importance: HIGH")
    }
    
    /**
     * 启动前台服务并展示通知
     */
    private fun startForegroundService(
        title: String,
        content: String,
        channelId: String,
        channelName: String,
        smallIcon: String,
        enableSound: Boolean
    ) {
        // Android 系统不允许直接修改已存在的通知渠道配置
        // 必须删除旧渠道（如果存在），然后重新创建新渠道
        try {
            // 尝试删除旧渠道（如果存在）
            notificationManager?.deleteNotificationChannel(channelId)
            // When channelId is the default, this removes the channel created in onCreate and
            // replaces it with one that shows badges and may have sound.
            Log.d(TAG, "删除旧通知渠道: $channelId")
        } catch (e: Exception) {
            Log.d(TAG, "删除旧通知渠道失败（可能不存在）: ${e.message}")
        }
        
        // 创建新渠道
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH).apply {
            // Sound is set only for the silent case. With enableSound true, the channel keeps the
            // platform default sound.
            if (!enableSound) {
                setSound(null, null)
            }
            description = "后台保活服务"
            enableLights(true)
            // 保持震动关闭，避免通知更新时重复震动
            enableVibration(false)
            lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
            // 显示角标
            setShowBadge(true)
        }
        
        notificationManager?.createNotificationChannel(channel)
        
        Log.d(TAG, "创建通知渠道: $channelId, importance: HIGH, lockscreenVisibility: PUBLIC")
        
        // 验证通知渠道是否创建成功
        val verifyChannel = notificationManager?.getNotificationChannel(channelId)
        // The result is only logged. A missing channel does not stop the attempt to go foreground.
        if (verifyChannel != null) {
            Log.d(TAG, "通知渠道创建成功 - importance: ${verifyChannel.importance}, lockscreenVisibility: ${verifyChannel.lockscreenVisibility}")
        } else {
            Log.e(TAG, "通知渠道创建失败！")
        }
        
        // 创建点击通知时打开应用的 Intent
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        // updateNotification makes the same call with request code 0, so both paths share one
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it. Android 12 and later require
        // FLAG_IMMUTABLE or FLAG_MUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // 获取小图标资源ID（根据图标名称查找，找不到时使用系统图标）
        val iconIdentifier = resources.getIdentifier(
            smallIcon,
            "drawable",
            packageName
        )
        // getIdentifier returns 0 when no drawable has that name. For example, smallIcon
        // "missing_icon" gives 0 and the system info icon is shown, while any positive id is kept.
        val smallIconResId = iconIdentifier.takeIf { it > 0 } ?: android.R.drawable.ic_dialog_info
        
        Log.d(TAG, "图标资源ID: $iconIdentifier (smallIcon: $smallIcon, packageName: $packageName)")
        
        // 构建通知
        val notification = android.app.Notification.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(smallIconResId)
            .setContentIntent(pendingIntent)
            .setOngoing(true) // 设置为持续通知，用户无法滑动清除
            .setCategory(android.app.Notification.CATEGORY_SERVICE)
            .setAutoCancel(false) // 不自动取消
            .setVisibility(android.app.Notification.VISIBILITY_PUBLIC) // 设置为公开可见
            .setOnlyAlertOnce(true) // 只提醒一次，避免频繁震动
            .apply {
                // Android 14+ 让前台服务通知立即显示
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    setForegroundServiceBehavior(android.app.Notification.FOREGROUND_SERVICE_IMMEDIATE)
                }
            }
            .build()
        
        // 检查通知权限（Android 13+）
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // The check only logs. The service still goes foreground when the permission is
            // missing.
            val hasPermission = checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED
            if (hasPermission) {
                Log.d(TAG, "✅ 通知权限已授予")
            } else {
                Log.e(TAG, "⚠️ 未授予通知权限，通知将不会显示！请检查应用设置中的通知权限")
            }
        }
        
        // 验证通知渠道是否可用
        val channelCheck = notificationManager?.getNotificationChannel(channelId)
        if (channelCheck != null) {
            Log.d(TAG, "通知渠道验证 - importance: ${channelCheck.importance}, lockscreenVisibility: ${channelCheck.lockscreenVisibility}, canBypassDnd: ${channelCheck.canBypassDnd()}")
        }
        
        // The three-argument startForeground passes the microphone foreground type and exists only
        // from API 29. Older devices use the untyped form.
        try {
            // 根据 Android 版本选择合适的 startForeground API
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // Android 10+ 使用带类型（麦克风）的 startForeground
                startForeground(NOTIFICATION_ID, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
                Log.d(TAG, "✅ 前台服务已启动 (API Q+), notificationId: $NOTIFICATION_ID")
            } else {
                // Android 10 以下使用旧的 API
                @Suppress("DEPRECATION")
                startForeground(NOTIFICATION_ID, notification)
                Log.d(TAG, "✅ 前台服务已启动 (API < Q), notificationId: $NOTIFICATION_ID")
            }
            // Reached only when startForeground did not throw, so the flag means the service
            // really entered the foreground.
            hasStartedForeground = true
            
            // 验证通知是否真的显示在通知栏
            val activeNotifications = notificationManager?.activeNotifications
            // This only logs. A notification missing from the shade is not treated as a failure,
            // and the flag stays true.
            val isNotificationActive = activeNotifications?.any { 
                it.id == NOTIFICATION_ID 
            } ?: false
            if (isNotificationActive) {
                Log.d(TAG, "✅ 通知已成功显示在通知栏")
            } else {
                Log.w(TAG, "⚠️ 通知可能未显示在通知栏，请检查通知权限和渠道配置")
            }
            
        } catch (e: Exception) {
            // Catching Exception also covers the platform refusing to start a foreground service.
            // The method then returns normally to onStartCommand.
            Log.e(TAG, "❌ 启动前台服务失败", e)
            e.printStackTrace()
            // 不抛出异常，避免影响应用运行
            // A service that is not in the foreground is stopped rather than left holding the locks.
            stopSelf()
        }
    }
    
    /**
     * 更新通知（复用现有的 NotificationManager，确保渠道一致）
     */
    private fun updateNotification(title: String, content: String) {
        // 复用 currentChannelId，确保使用相同的通知渠道
        val channelId = currentChannelId
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // 获取小图标资源ID
        val iconIdentifier = resources.getIdentifier(
            currentSmallIcon,
            "drawable",
            packageName
        )
        // Same fallback as the start path: 0 means no drawable is named currentSmallIcon.
        val smallIconResId = iconIdentifier.takeIf { it > 0 } ?: android.R.drawable.ic_dialog_info
        
        // 构建更新后的通知
        val notification = android.app.Notification.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(smallIconResId)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setCategory(android.app.Notification.CATEGORY_SERVICE)
            .setAutoCancel(false)
            .setVisibility(android.app.Notification.VISIBILITY_PUBLIC) // 确保与 startForegroundService 一致
            .setOnlyAlertOnce(true) // 更新时不发出提示音，避免频繁提醒和震动
            .build()
        
        Log.d(TAG, "更新通知 - title: $title, content: $content, icon: $currentSmallIcon (resId: $iconIdentifier)")
        // 使用复用的 notificationManager，确保与启动时使用同一个实例
        notificationManager?.notify(NOTIFICATION_ID, notification)
    }
    
    /**
     * 获取 WakeLock，防止 CPU 休眠
     * 采用 PARTIAL_WAKE_LOCK（关屏仍跑 CPU）
     * @return 无
     */
    private fun acquireWakeLock() {
        try {
            // 若已持有则先释放，避免重复申请导致泄漏
            releaseWakeLock()
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            // PARTIAL_WAKE_LOCK: CPU 一直运行，屏幕可以灭
            // FULL_WAKE_LOCK: 屏幕和 CPU 都运行（不推荐，用户能感觉到屏幕）
            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "ts-keepAlive::WakeLock"
            )
            // The lock is not reference counted, so a single release frees it however many acquire
            // calls came before.
            wakeLock?.setReferenceCounted(false)
            // 超时 24 小时后自动释放
            wakeLock?.acquire(24 * 60 * 60 * 1000L)
            // The timeout is 24*60*60*1000 = 86,400,000 ms. After that the system drops the lock
            // even if release never runs.
            Log.d(TAG, "WakeLock 获取成功，超时时间: 24小时，引用计数: false")
        } catch (e: Exception) {
            Log.e(TAG, "获取 WakeLock 失败", e)
            e.printStackTrace()
        }
    }
    
    /**
     * 释放 WakeLock，重置引用
     * @return 无
     */
    private fun releaseWakeLock() {
        try {
            wakeLock?.let {
                // The isHeld check makes repeated calls, such as stop followed by onDestroy,
                // release the lock only once.
                if (it.isHeld) {
                    it.release()
                    wakeLock = null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "释放 WakeLock 失败", e)
        }
    }

    /**
     * 获取 WiFiLock，先判断版本，避免后台关屏后系统断开 WiFi。
     * Android 10 (Q, API 29) 及以上由系统自动管理 WiFi，跳过直接返回。
     * @return 无
     */
    private fun acquireWifiLock() {
        try {
            // From API 29 no lock is created, so wifiLock stays null and releaseWifiLock does
            // nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                Log.d(TAG, "Android 10+ 系统自动管理 WiFi，跳过 WifiLock")
                return
            }
            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as android.net.wifi.WifiManager
            // WIFI_MODE_FULL keeps the Wi-Fi radio active while the lock is held.
            wifiLock = wifiManager.createWifiLock(android.net.wifi.WifiManager.WIFI_MODE_FULL, "ts-keepAlive::WifiLock")
            wifiLock?.acquire()
            Log.d(TAG, "WifiLock 获取成功")
        } catch (e: Exception) {
            // 获取失败时仅记录日志
            Log.e(TAG, "获取 WifiLock 失败", e)
        }
    }

    /**
     * 释放 WiFiLock，重置引用
     * @return 无
     */
    private fun releaseWifiLock() {
        try {
            wifiLock?.let {
                // Same guard as the wake lock: release runs only on a held lock, and the field is
                // cleared after it.
                if (it.isHeld) {
                    it.release()
                    wifiLock = null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "释放 WifiLock 失败", e)
        }
    }
    
    /**
     * 绑定接口：本服务不支持 bind，返回 null
     */
    override fun onBind(intent: Intent?): IBinder? {
        // Returning null gives bind callers no binder. The service is driven only through start
        // Intents.
        return null
    }
}
