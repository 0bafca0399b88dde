/*
 * Provides an activity whose only job is to show the system screen capture consent and pass the
 * outcome to ProjectionPermissionBridge. start checks the caller and launches it, onCreate
 * requests the consent intent, and onActivityResult reports the result and finishes. Every failure
 * path reports a denial with null code and data, so callbacks queued in the bridge are always
 * answered rather than left waiting. Below Android 10 the activity reports denial immediately.
 */
package com.dordevex.tinrec

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle

import io.dcloud.uts.console

/**
 * 一次性 Activity，仅用于拉起 MediaProjection 系统授权并接收结果。
 * 授权结果通过 [ProjectionPermissionBridge] 传递。
 */
class ProjectionPermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated, by a rotation say, while the prompt shows: its result comes to this instance.
        if (savedInstanceState != null) return
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // The bridge's hasPermission also requires Android 10, so older systems are
                // refused before any prompt appears.
                ProjectionPermissionBridge.onPermissionResult(false, null, null)
                finish()
                return
            }

            val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE)
                as? MediaProjectionManager
            if (manager == null) {
                console.log("ProjectionPermissionActivity: MediaProjectionManager 获取失败")
                ProjectionPermissionBridge.onPermissionResult(false, null, null)
                finish()
                return
            }

            // The user's choice comes back to onActivityResult tagged with this request code.
            startActivityForResult(
                manager.createScreenCaptureIntent(),
                REQUEST_MEDIA_PROJECTION
            )
        } catch (e: Exception) {
            console.log("ProjectionPermissionActivity: onCreate 异常 ${e.message}")
            ProjectionPermissionBridge.onPermissionResult(false, null, null)
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // A grant needs both RESULT_OK and a non-null intent. The code is forwarded even on
            // denial, but the bridge stores only a granted result.
            ProjectionPermissionBridge.onPermissionResult(
                granted = resultCode == RESULT_OK && data != null,
                code = resultCode,
                data = data
            )
            // Only results carrying this request code finish the activity; other request codes are
            // ignored.
            finish()
        }
    }

    companion object {
        private const val REQUEST_MEDIA_PROJECTION = 9001

        /**
         * A caller that is finishing or destroyed gets an immediate denial instead of being used
         * to launch the activity.
         */
        fun start(activity: Activity) {
            if (activity.isFinishing) {
                console.log("ProjectionPermissionActivity: 调用方 Activity 已 finishing，跳过启动")
                ProjectionPermissionBridge.onPermissionResult(false, null, null)
                return
            }
            if (activity.isDestroyed) {
                console.log("ProjectionPermissionActivity: 调用方 Activity 已 destroyed，跳过启动")
                ProjectionPermissionBridge.onPermissionResult(false, null, null)
                return
            }
            try {
                activity.startActivity(Intent(activity, ProjectionPermissionActivity::class.java))
            } catch (e: Exception) {
                console.log("ProjectionPermissionActivity: startActivity 异常 ${e.message}")
                ProjectionPermissionBridge.onPermissionResult(false, null, null)
            }
        }
    }
}
