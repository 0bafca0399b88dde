/*
 * Tests of the keep-alive module through Host.call: 0 starts, 1 stops, 2 updates and 3 reports
 * whether it is running, while 4 builds an instance whose start, stop and running check are
 * methods 5, 6 and 8. Every call is followed by startStarted, so services the module started
 * actually run and post their foreground notification, id 1001. The host is given a sink that
 * collects printed lines, which lets a test check that the service was stopped.
 */
package uts.sdk.modules.tsKeepAlive

import android.app.Notification
import android.app.NotificationManager
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {
    private val printed = ArrayList<String>()
    private val host = Host { printed += it }
    private val results = ArrayList<String>()
    private val notifications = shadowOf(host.application.getSystemService(NotificationManager::class.java))

    /**
     * Both callbacks record the callback name, followed by the result's message or the failure's
     * errCode.
     */
    private fun options(vararg pairs: Pair<String, Any?>) = UTSJSONObject(mapOf(*pairs) + listOf("success", "fail").associateWith { name ->
        UTSCallback(name) { results += "$name:" + ((it[0] as? KeepAliveResult)?.message ?: (it[0] as KeepAliveFailImpl).errCode) }
    })

    /** The host's call, then what the OS does with the services that it started. */
    private fun call(id: Int, vararg args: Any?) = host.call("ts-keepAlive", id, *args).also { host.startStarted() }

    private fun shown(): Notification = notifications.getNotification(1001)

    @Test
    fun keepAliveRunsTheServiceInTheForegroundUpdatesAndStops() {
        assertEquals(false, call(3))
        call(0, options("title" to "Recording", "content" to "00:00", "channelId" to "rec", "smallIcon" to "ic_launcher"))
        assertEquals(listOf("success:保活服务已启动"), results)
        assertEquals(true, call(3))
        assertEquals("Recording", shown().extras.getString(Notification.EXTRA_TITLE))
        assertEquals("rec", shown().channelId)
        assertEquals(com.dordevex.tinrec.R.drawable.ic_launcher, shown().smallIcon.resId)
        // (flags and FOREGROUND) xor FOREGROUND is 0 only when the foreground flag is set.
        assertEquals(0, shown().flags and Notification.FLAG_FOREGROUND_SERVICE xor Notification.FLAG_FOREGROUND_SERVICE)

        // An update replaces the notification text while the service keeps running.
        call(2, options("content" to "00:05"))
        assertEquals("00:05", shown().extras.getString(Notification.EXTRA_TEXT))
        assertEquals(true, call(3))

        call(1, options())
        assertEquals("success:保活服务已停止", results.last())
        assertEquals(false, call(3))
        assertEquals("stopped service com.dordevex.tinrec.KeepAliveService", printed.last())
    }

    @Test
    fun keepAliveInstanceDelegatesToTheModule() {
        val keepAlive = call(4)
        // The icon name has no drawable, so the module uses the fallback icon checked below.
        call(5, keepAlive, options("smallIcon" to "no_such_icon"))
        assertEquals(true, call(8, keepAlive))
        // A name with no drawable falls back to the system's info icon.
        assertEquals(android.R.drawable.ic_dialog_info, shown().smallIcon.resId)
        call(6, keepAlive)
        assertEquals(false, call(8, keepAlive))
    }

    @Test
    fun updateBeforeAStartFailsAndAStopWithoutAStartSucceeds() {
        call(2, options("title" to "Too early"))
        call(1, options())
        // An update with nothing started fails with 9010003, while a stop with nothing started
        // still succeeds.
        assertEquals(listOf("fail:9010003", "success:保活服务已停止"), results)
        assertEquals(false, call(3))
        // No notification is ever posted.
        assertEquals(null, notifications.getNotification(1001))
    }
}
