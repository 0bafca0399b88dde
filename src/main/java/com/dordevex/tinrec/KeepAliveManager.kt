/*
 * Controls the keep-alive foreground service by sending it Intents whose "action" extra is
 * "start", "update" or "stop". It also keeps an in-process isActive flag that records the outcome
 * of those calls. startKeepAlive fills in defaults for missing notification settings.
 * updateNotification sends only while the flag is set, and stopKeepAlive clears the flag.
 * setActive lets other code overwrite the flag directly. The flag is only what these calls
 * recorded, not a query of the system, so it starts out false again in a new process.
 */
package com.dordevex.tinrec

import android.content.Context
import android.content.Intent

/**
 * 保活服务管理器
 * 提供统一的 API 来管理保活服务
 */
object KeepAliveManager {
    
    /**
     * Becomes true as soon as startForegroundService returns without throwing, which means the
     * request was accepted, not that the service is confirmed running.
     */
    private var isActive = false
    
    /**
     * 启动保活服务
     * @param context 应用上下文
     * @param title 通知标题
     * @param content 通知内容
     * @param channelId 通知渠道 ID
     * @param channelName 通知渠道名称
     * @param smallIcon 通知小图标名称
     * @param enableSound 是否启用声音
     * @return 是否启动成功
     */
    @JvmStatic
    fun startKeepAlive(
        context: Context,
        title: String?,
        content: String?,
        channelId: String?,
        channelName: String?,
        smallIcon: String?,
        enableSound: Boolean?
    ): Boolean {
        try {
            android.util.Log.d("KeepAliveManager", "开始启动保活服务...")
            
            // Each null argument is replaced by a default, so a null title is sent as "录音中" and a
            // null enableSound as false.
            val intent = Intent(context, KeepAliveService::class.java).apply {
                putExtra("action", "start")
                putExtra("title", title ?: "录音中")
                putExtra("content", content ?: "正在后台录音")
                putExtra("channelId", channelId ?: "ts_keep_alive_channel")
                putExtra("channelName", channelName ?: "后台保活服务")
                putExtra("smallIcon", smallIcon ?: "ic_launcher")
                putExtra("enableSound", enableSound ?: false)
            }
            
            android.util.Log.d("KeepAliveManager", "创建 Intent 成功，准备启动服务")
            
            // Android expects a service started this way to call startForeground promptly, so the
            // service must be able to show its notification with these extras.
            context.startForegroundService(intent)
            android.util.Log.d("KeepAliveManager", "使用 startForegroundService 启动服务")
            
            isActive = true
            android.util.Log.d("KeepAliveManager", "保活服务启动成功")
            return true
        } catch (e: Exception) {
            android.util.Log.e("KeepAliveManager", "启动保活服务失败", e)
            e.printStackTrace()
            // A failed start clears the flag even if an earlier start had succeeded.
            isActive = false
            return false
        }
    }
    
    /**
     * 停止保活服务
     * @param context 应用上下文
     * @return 是否停止成功
     */
    @JvmStatic
    fun stopKeepAlive(context: Context): Boolean {
        try {
            val intent = Intent(context, KeepAliveService::class.java).apply {
                putExtra("action", "stop")
            }
            
            // stopService identifies the service by its component class.
            context.stopService(intent)
            // The flag is cleared whether or not a service instance was actually running.
            isActive = false
            return true
        } catch (e: Exception) {
            android.util.Log.e("KeepAliveManager", "停止保活服务失败", e)
            return false
        }
    }
    
    /**
     * 更新通知内容
     * @param context 应用上下文
     * @param title 新标题
     * @param content 新内容
     * @return 是否更新成功
     */
    @JvmStatic
    fun updateNotification(
        context: Context,
        title: String?,
        content: String?
    ): Boolean {
        try {
            // Returning early while inactive keeps an update from launching a fresh foreground
            // service.
            if (!isActive) {
                return false
            }
            
            val intent = Intent(context, KeepAliveService::class.java).apply {
                putExtra("action", "update")
                // A null title or content leaves that extra out rather than sending a default.
                title?.let { putExtra("title", it) }
                content?.let { putExtra("content", it) }
            }
            
            // An existing service instance receives this Intent through onStartCommand instead of
            // being created again.
            context.startForegroundService(intent)
            
            return true
        } catch (e: Exception) {
            android.util.Log.e("KeepAliveManager", "更新通知失败", e)
            return false
        }
    }
    
    /**
     * 查询服务是否正在运行
     * @return 是否正在运行
     */
    @JvmStatic
    fun isKeepAliveActive(): Boolean {
        return isActive
    }
    
    /**
     * 设置服务活动状态
     */
    @JvmStatic
    fun setActive(active: Boolean) {
        // Lets other code correct the flag directly, with no Intent sent.
        isActive = active
    }
}
