/*
 * Caches a screen capture consent, meaning its result code and a copy of its intent, so later
 * sessions can create a MediaProjection from it. It also delivers each consent outcome to every
 * waiting caller. requestPermission either reuses a cached grant or queues the callback and
 * launches ProjectionPermissionActivity, whose result returns through onPermissionResult.
 * createMediaProjection reads the cache, and from API 34 it also clears it. clearPermission drops
 * the grant and stops any held projection.
 */
package com.dordevex.tinrec

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build

import io.dcloud.uts.console

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 录屏授权桥接：缓存 MediaProjection 授权结果，供后续创建 MediaProjection。
 */
object ProjectionPermissionBridge {
    /**
     * Stays null until a granted result arrives; together with permissionData it forms the cached
     * grant.
     */
    private var resultCode: Int? = null
    private var permissionData: Intent? = null

    // 持有预创建的 MediaProjection；清除权限时主动回收。
    private var heldMediaProjection: MediaProjection? = null
    /**
     * A copy-on-write list lets callbacks be added while onPermissionResult works from its
     * snapshot.
     */
    private val pendingCallbacks = CopyOnWriteArrayList<(Boolean) -> Unit>()

    fun hasPermission(): Boolean {
        val code = resultCode ?: return false
        // A grant counts only with RESULT_OK, a stored intent, and Android 10 or later.
        return code == Activity.RESULT_OK && permissionData != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    fun requestPermission(activity: Activity, callback: (Boolean) -> Unit) {
        if (hasPermission()) {
            console.log("ProjectionPermissionBridge: 已有 MediaProjection 授权，直接复用")
            callback(true)
            return
        }
        console.log("ProjectionPermissionBridge: 发起 MediaProjection 授权请求")
        // Requests made before a result arrives all queue and receive the same outcome, but each
        // call launches its own activity.
        pendingCallbacks.add(callback)
        ProjectionPermissionActivity.start(activity)
    }

    fun onPermissionResult(granted: Boolean, code: Int?, data: Intent?) {
        console.log(
            "ProjectionPermissionBridge: 授权结果 granted=$granted, code=$code, hasData=${data != null}"
        )
        if (granted && code == Activity.RESULT_OK && data != null) {
            resultCode = code
            // The intent is stored as a copy. A denied result leaves any earlier cached grant
            // untouched.
            permissionData = Intent(data)
        }

        // The list is snapshotted and cleared before the callbacks run, so a callback that calls
        // requestPermission again waits for the next result.
        val callbacks = pendingCallbacks.toList()
        pendingCallbacks.clear()
        callbacks.forEach { callback ->
            callback.invoke(granted)
        }
    }

    /**
     * 检查 MediaProjection 是否可准备：已持有实例或已有授权时返回 true，否则返回 false。
     * 本方法不创建 MediaProjection 实例。
     */
    fun createAndHoldMediaProjection(context: Context): Boolean {
        // Returns true when a projection is held or a valid grant exists; in neither case does it
        // create a projection.
        if (heldMediaProjection != null) {
            console.log("ProjectionPermissionBridge: 已有预创建的 MediaProjection，复用")
            return true
        }
        if (!hasPermission()) {
            console.log("ProjectionPermissionBridge: 无内录授权，createAndHoldMediaProjection 返回 false")
            return false
        }
        // 这里不调用 getMediaProjection()
        console.log("ProjectionPermissionBridge: 授权可用，等待前台服务 ready 后再创建 MediaProjection")
        return true
    }

    /** 返回持有的 MediaProjection 并清空缓存 */
    fun takeHeldMediaProjection(): MediaProjection? {
        val projection = heldMediaProjection
        // The held projection is handed over and cleared, so ownership passes to the caller and
        // clearHeldMediaProjection will not stop it.
        heldMediaProjection = null
        if (projection != null) {
            console.log("ProjectionPermissionBridge: 取走预创建的 MediaProjection")
        }
        return projection
    }

    /** 停止并清除持有的 MediaProjection */
    fun clearHeldMediaProjection() {
        heldMediaProjection?.stop()
        heldMediaProjection = null
        console.log("ProjectionPermissionBridge: 已清除预创建的 MediaProjection")
    }

    fun createMediaProjection(context: Context): MediaProjection? {
        // hasPermission already checks Android 10, so the second condition only repeats that
        // guard.
        if (!hasPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            console.log("ProjectionPermissionBridge: 无有效授权或系统版本不支持，无法创建 MediaProjection")
            return null
        }
        val manager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)
            as? MediaProjectionManager
        if (manager == null) {
            console.log("ProjectionPermissionBridge: MediaProjectionManager 获取失败")
            return null
        }
        val code = resultCode ?: return null
        val data = permissionData ?: return null
        console.log("ProjectionPermissionBridge: 开始创建 MediaProjection")
        // From API 34 a consent serves one projection and reusing its intent throws, so the grant
        // is dropped once used and the next session asks again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            resultCode = null
            permissionData = null
        }
        // A fresh copy of the cached intent is passed on each call.
        return manager.getMediaProjection(code, Intent(data))
    }

    fun clearPermission() {
        resultCode = null
        permissionData = null
        // 清除权限时也回收预创建的 MediaProjection
        clearHeldMediaProjection()
    }
}
