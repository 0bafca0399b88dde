/*
 * Runs an Android foreground service with an ongoing notification to keep recording alive. On API
 * 29 and later it uses the media-projection type for source "internal" and the microphone type for
 * any other source. Callers use the companion's start and stop. start clears the ready flag and
 * sends an intent; onStartCommand then calls startAsForeground, which sets the flag only after
 * startForeground returns. isForegroundReady and currentSource are companion state shared by the
 * static API and the service instance. Failure, stop and onDestroy all reset them to not ready and
 * "mic".
 */
package com.dordevex.tinrec

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import io.dcloud.uts.console
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 录音前台服务
 *
 * internal 来源时以 mediaProjection 类型启动前台服务，其余以 microphone 类型启动。
 */
class RecordingForegroundService : Service() {

  companion object {
    private const val CHANNEL_ID = "ts_record_capture_channel"
    private const val CHANNEL_NAME = "录音服务"
    private const val NOTIFICATION_ID = 1002

    const val ACTION_START = "start"
    const val ACTION_STOP = "stop"
    const val EXTRA_SOURCE = "source"

    /**
     * False from any start request until startForeground succeeds; it is atomic because other
     * threads and coroutines poll it.
     */
    private val isForegroundReady = AtomicBoolean(false)

    /**
     * Holds the last requested or started source; both conditions in isReadyForMediaProjection
     * depend on it.
     */
    private var currentSource = "mic"

    fun start(context: Context, source: String) {
      // Only an internal request that is already ready is skipped. A mic request always restarts,
      // and so does an internal request while the service runs as mic.
      if (source == "internal" && isReadyForMediaProjection()) {
        console.log("RecordingForegroundService: internal 前台服务已就绪，跳过重复启动")
        return
      }
      console.log("RecordingForegroundService: 请求启动前台服务，source=$source")
      currentSource = source
      // Cleared before the intent is sent, so pollers wait for this start rather than seeing an
      // earlier ready state.
      isForegroundReady.set(false)
      val intent = Intent(context, RecordingForegroundService::class.java)
      intent.putExtra("action", ACTION_START)
      intent.putExtra(EXTRA_SOURCE, source)
      context.startForegroundService(intent)
    }

    fun stop(context: Context) {
      console.log("RecordingForegroundService: 停止前台服务")
      // Cleared synchronously, so readiness reads false before onDestroy runs.
      isForegroundReady.set(false)
      currentSource = "mic"
      context.stopService(Intent(context, RecordingForegroundService::class.java))
    }

    /**
     * 查询前台服务是否已就绪（可安全调用 getMediaProjection）
     */
    fun isReadyForMediaProjection(): Boolean {
      return isForegroundReady.get() && currentSource == "internal"
    }
  }

  override fun onCreate() {
    super.onCreate()
    createNotificationChannel()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Intents whose action is not "start" are ignored. START_NOT_STICKY keeps the system from
    // recreating the service after it is killed.
    when (intent?.getStringExtra("action")) {
      ACTION_START -> {
        // A missing source falls back to "mic".
        val source = intent?.getStringExtra(EXTRA_SOURCE) ?: "mic"
        console.log("RecordingForegroundService: onStartCommand source=$source")
        startAsForeground(source)
      }
    }
    return START_NOT_STICKY
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onDestroy() {
    console.log("RecordingForegroundService: onDestroy")
    isForegroundReady.set(false)
    currentSource = "mic"
    stopForeground(STOP_FOREGROUND_REMOVE)
    super.onDestroy()
  }

  private fun createNotificationChannel() {
    // If the notification service is unavailable, channel creation is silently skipped.
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
    val channel = NotificationChannel(
      CHANNEL_ID,
      CHANNEL_NAME,
      NotificationManager.IMPORTANCE_LOW
    ).apply {
      setSound(null, null)
      enableVibration(false)
      description = "用于应用内录音与采集保活"
    }
    manager.createNotificationChannel(channel)
  }

  private fun startAsForeground(source: String) {
    console.log("RecordingForegroundService: startAsForeground source=$source")
    // An empty Intent is used when the package has no launch intent.
    val openAppIntent = packageManager.getLaunchIntentForPackage(packageName) ?: Intent()
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across starts and replaces
    // its extras.
    val pendingIntent = PendingIntent.getActivity(
      this,
      0,
      openAppIntent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val contentText = when (source) {
      "internal" -> "正在进行应用内部录音"
      else -> "正在进行麦克风录音"
    }

    val builder = Notification.Builder(this, CHANNEL_ID).apply {
      setContentTitle("录音中")
      setContentText(contentText)
      setSmallIcon(android.R.drawable.ic_btn_speak_now)
      setContentIntent(pendingIntent)
      setOngoing(true)
      setOnlyAlertOnce(true)
    }

    // The type is only passed on API 29 and later; 0 is a placeholder that the older branch never
    // uses.
    val serviceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (source == "internal") {
        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
      } else {
        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
      }
    } else 0

    // If startForeground throws, the catch resets the shared state, clears any held projection and
    // stops the service. The flag stays false, so waiters time out.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        startForeground(NOTIFICATION_ID, builder.build(), serviceType)
      } else {
        startForeground(NOTIFICATION_ID, builder.build())
      }
    } catch (e: Throwable) {
      isForegroundReady.set(false)
      currentSource = "mic"
      ProjectionPermissionBridge.clearHeldMediaProjection()
      console.log("RecordingForegroundService: 启动前台服务失败(${e.javaClass.simpleName}): ${e.message}")
      stopSelf()
      return
    }

    console.log("RecordingForegroundService: 前台服务已启动，source=$source, serviceType=$serviceType")
    // The source is written before the atomic flag, so any reader that sees the flag as true also
    // sees this source.
    currentSource = source
    isForegroundReady.set(true)
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    super.onTaskRemoved(rootIntent)
    try {
      // Only Exception is caught here, so Errors still propagate.
      RecorderManager.handleTaskRemoved()
    } catch (e: Exception) {
      // 忽略清理过程中的异常
    }
  }
}
