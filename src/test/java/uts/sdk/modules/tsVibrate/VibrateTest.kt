/*
 * Tests ts-vibrate against Robolectric's shadow vibrator, reading the last duration, pattern and
 * repeat it was given. It checks the duration or pattern for each named type, the callbacks and
 * returned results, the defaults for a missing or unknown type, and that the recording-reminder
 * calls succeed without vibrating.
 */
package uts.sdk.modules.tsVibrate

import android.os.Vibrator
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class VibrateTest {
    private val host = Host()
    private val vibrator = shadowOf(host.application.getSystemService(Vibrator::class.java))

    @Test
    fun vibrateRunsEachTypeOnTheVibrator() {
        val results = ArrayList<Any?>()
        // The success and complete callbacks each receive a result, both with success true.
        host.call("ts-vibrate", 0, UTSJSONObject(mapOf("type" to "heavy", "success" to UTSCallback { results += it[0] }, "complete" to UTSCallback { results += it[0] })))
        assertEquals(100L, vibrator.milliseconds)
        assertEquals(listOf(true, true), results.map { (it as VibrateResult).success })

        assertEquals(true, (host.call("ts-vibrate", 1, "medium") as VibrateResult).success)
        assertEquals(50L, vibrator.milliseconds)
        host.call("ts-vibrate", 1, "reminder")
        // The pattern starts with a 0 ms delay, then three 500 ms pulses with 200 ms gaps; repeat
        // -1 plays it once.
        assertArrayEquals(longArrayOf(0, 500, 200, 500, 200, 500), vibrator.pattern)
        assertEquals(-1, vibrator.repeat)
    }

    @Test
    fun aMissingTypeIsLightAndAnUnknownOneIsThirtyMilliseconds() {
        // A call with no options at all falls back to 10 ms.
        host.call("ts-vibrate", 0)
        assertEquals(10L, vibrator.milliseconds)
        host.call("ts-vibrate", 1, "thunder")
        assertEquals(30L, vibrator.milliseconds)
    }

    @Test
    fun theRecordingReminderIsLeftToTheAppsOwnTimer() {
        val options = UTSJSONObject(mapOf("intervalMs" to 60000, "locale" to "en", "initialElapsedSeconds" to 0))
        assertEquals(true, (host.call("ts-vibrate", 2, options) as VibrateResult).success)
        // Within 200 ms of the reminder call, the vibrator has not been started.
        host.waitFor(200)
        assertEquals(false, vibrator.isVibrating)
        assertEquals(true, (host.call("ts-vibrate", 3) as VibrateResult).success)
        // Every option is required.
        assertThrows(NullPointerException::class.java) { host.call("ts-vibrate", 2, UTSJSONObject(mapOf("locale" to "en"))) }
    }
}
