package uts.sdk.modules.utsOpenSchema

import android.content.Intent
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.Host
import start.OpenSchemaHost

// The WeChat SDK's classes carry no stack map frames; instrumenting them computes the frames.
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class OpenSchemaTest {
    private val host = Host()
    private val results = ArrayList<Any?>()
    /**
     * Keeps the first argument of each callback in `results`, in call order.
     */
    private val callback = UTSCallback { results += it[0] }

    /**
     * `nextStartedActivity` removes the intent it returns, so each call consumes one launch. It
     * gives null when none is left.
     */
    private fun started(): Intent? = shadowOf(host.application).nextStartedActivity

    @Test
    fun openSchemaStartsTheAppThatHandlesTheUrl() {
        assertEquals(true, host.call("uts-openSchema", 2, "https://example.org/help"))
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/help", intent.dataString)
        // The intent must resolve to the browser component that `OpenSchemaHost` provides.
        assertEquals(OpenSchemaHost.browser, intent.resolveActivity(host.application.packageManager))
    }

    @Test
    fun openAppURLReportsWhetherTheUrlOpened() {
        host.call("uts-openSchema", 1, "http://example.org/app", callback)
        host.call("uts-openSchema", 1, "nothing://here", callback)
        assertEquals(listOf(true, false), results)
        assertEquals("http://example.org/app", started()!!.dataString)
        // The failed open queued nothing, so one launch was the only one.
        assertNull(started())
    }

    @Test
    fun canOpenURLAsksWhetherAnInstalledActivityHandlesTheUrl() {
        assertEquals(true, host.call("uts-openSchema", 3, "https://example.org/help"))
        assertEquals(false, host.call("uts-openSchema", 3, "nothing://here"))
    }

    @Test
    fun openWechatCustomerServiceEndsInTheSdksAnswer() {
        // Passes an app id, a customer-service URL and an empty string.
        host.call("uts-openSchema", 0, "ww0000000000000000", "https://work.weixin.qq.com/kfid/kfc0", "", callback)
        val result = results.single() as OpenWechatCustomerServiceResult
        // With no WeChat app present, the SDK's answer is a failure.
        assertEquals(false to "WeChat is not installed", result.success to result.message)
    }

    @Test
    fun nothingOpensForAnUnhandledOrEmptyUrl() {
        assertEquals(false, host.call("uts-openSchema", 2, "nothing://here"))
        assertEquals(false, host.call("uts-openSchema", 2, ""))
        assertEquals(false, host.call("uts-openSchema", 3, ""))
        assertNull(started())
    }

    @Test
    fun withoutTheHostsActivityNothingOpens() {
        // Without an activity, the module reports failure and launches nothing.
        UTSAndroid.activity = null
        assertEquals(false, host.call("uts-openSchema", 2, "https://example.org/help"))
        host.call("uts-openSchema", 0, "ww0000000000000000", "https://work.weixin.qq.com/kfid/kfc0", "", callback)
        assertEquals("Activity unavailable", (results.single() as OpenWechatCustomerServiceResult).message)
        assertNull(started())
    }
}
