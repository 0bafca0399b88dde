package uts.sdk.modules.uniAnimationViewX

import android.os.Looper
import io.dcloud.uniapp.UniError
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class AnimationViewTest {
    private val host = Host()
    private val events = ArrayList<String>()

    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Loads the 30-frame, one-second animation that the start's static files hold. */
    private fun load(autoplay: Boolean): AnimationInstanceImpl {
        val options = _uO("container" to UniNativeViewElement(host.activity), "renderer" to "svg", "loop" to false, "autoplay" to autoplay,
            "path" to "/static/animation/pulse.json", "width" to 64, "height" to 64)
        val animation = host.call("uni-animation-view-x", 25, options) as AnimationInstanceImpl
        // Records the frame at which the animation reports its end.
        host.call("uni-animation-view-x", 7, animation, UTSCallback("ended") { events += "ended at ${animation.currentFrame}" })
        host.call("uni-animation-view-x", 8, animation, UTSCallback("error") { val e = it[0] as UniError; events += "${e.errCode} ${e.errMsg} ${e.cause?.message}" })
        // Gives the main looper 20 ms to run the load before the tests use the instance.
        run(20)
        return animation
    }

    @Test
    fun loadedAnimationPlaysOnceAndReportsItsEnd() {
        val animation = load(autoplay = true)
        // Call 6 answers 30 here, the frame count of the loaded composition.
        assertEquals(30, host.call("uni-animation-view-x", 6, animation))
        run(900)
        assertEquals(emptyList<String>(), events)
        run(200)
        // With the 20 ms from loading, 920 ms is still short of the one-second length, and 1120 ms
        // is past it. The end is reported at the last frame, 30.
        assertEquals(listOf("ended at 30"), events)
    }

    @Test
    fun framesAndDirectionFollowTheRepeatMode() {
        val animation = load(autoplay = false)
        animation.goToAndStop(15, true)
        assertEquals(15, animation.currentFrame)
        animation.goToAndStop(250, false)
        // With false the value is read as milliseconds. 250 ms of a one-second, 30-frame animation
        // is 7.5 frames, truncated to 7.
        assertEquals(7, animation.currentFrame)
        animation.goToAndStop(90, true)
        // A frame past the end is clamped to the last frame, 30.
        assertEquals(30, animation.currentFrame)
        // REVERSE starts from the last frame, plays backwards, and stop rewinds there.
        animation.setRepeatMode("REVERSE")
        assertEquals(29, animation.currentFrame)
        animation.play()
        run(500)
        // Playing backwards for 500 ms at 30 frames a second covers about 15 frames from 29. The
        // range allows for the 16 ms tick.
        assertTrue("${animation.currentFrame}", animation.currentFrame.toInt() in 13..15)
        animation.stop()
        assertEquals(29, animation.currentFrame)
        // Looping in REVERSE turns at each end and never ends.
        animation.updateLoop(true)
        animation.play()
        run(1500)
        // From 29 backwards to 0 takes about 970 ms. The remaining ~530 ms forward land near frame
        // 16.
        assertTrue("${animation.currentFrame}", animation.currentFrame.toInt() in 14..17)
        run(1000)
        // A looping animation reports no end, however long it runs.
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun badPathsAndNonAnimationsGiveTheirErrors() {
        val animation = load(autoplay = false)
        for (path in listOf("", "content://media/1", "/static/animation/missing.json", "/static/animation/not-animation.json")) {
            // Call 23 reloads the same instance from a path, with width and height.
            host.call("uni-animation-view-x", 23, animation, path, 64, 64)
        }
        run(20)
        val invalid = "1100601 animation-view:fail invalid path null"
        // The empty path, the content URI and the missing file all give 1100601 without a cause.
        // The non-animation JSON gives 1100602 carrying the parser's message, because the
        // composition reads "ip" first.
        assertEquals(listOf(invalid, invalid, invalid, "1100602 animation-view:fail lottie load failed No value for ip"), events)

        // Call 0 builds a failure object directly from a message.
        val custom = host.call("uni-animation-view-x", 0, "no such file") as AnimationViewFailImpl
        assertEquals(listOf<Any?>(1100601, "no such file", "uni-animation-view"), listOf(custom.errCode, custom.errMsg, custom.errSubject))
        val cause = (host.call("uni-animation-view-x", 1, "") as UniError).cause as AnimationViewSourceError
        assertEquals("lottie", cause.subject)
        // An empty message falls back to "lottie load failed".
        assertEquals("lottie load failed", createNativeLoadError("lottie", "").cause!!.message)
    }
}
