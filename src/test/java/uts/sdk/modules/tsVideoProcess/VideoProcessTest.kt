/*
 * Tests a call that copies a video's audio track into a separate file, reached through the host's
 * "ts-videoProcess" module as call 0. Each case passes a video path, and sometimes an output path,
 * and compares what the success or failure callback handed back. `video` writes a small file and
 * registers one track for that path with Robolectric's `ShadowMediaExtractor`, so the extractor
 * has samples to read. `extract` gathers the callback arguments and waits for the background work
 * to report.
 */
package uts.sdk.modules.tsVideoProcess

import android.media.MediaFormat
import io.dcloud.uts.UTSCallback
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import start.Host

@RunWith(RobolectricTestRunner::class)
class VideoProcessTest {
    private val host = Host()
    private val dir = File(host.application.filesDir, "video")

    /** Extracts and lets the background work finish; gives what the callbacks got. */
    private fun extract(vararg args: Any?): List<Any?> {
        val got = ArrayList<Any?>()
        // The same collector serves both callbacks. It locks the list because the callbacks may
        // run off the test thread.
        val done = { a: Array<out Any?> -> synchronized(got) { got.addAll(a) }; Unit }
        // The first argument, the video path, goes before the two callbacks, and any further
        // argument, such as an output path, goes after them.
        host.call("ts-videoProcess", 0, *args.take(1).toTypedArray(), UTSCallback("ok", done), UTSCallback("fail", done), *args.drop(1).toTypedArray())
        // Polls at most 100 times and stops at the first filled result. If nothing ever arrives,
        // the empty list is returned and the assertion shows [].
        for (i in 0 until 100) if (synchronized(got) { got.isEmpty() }) host.waitFor(20)
        return got
    }

    private fun video(name: String, mime: String = "audio/mp4a-latm", samples: ByteArray = ByteArray(300) { 7 }): String {
        // Ten bytes, so that the file exists and is not empty.
        val file = File(dir, name).apply { writeBytes(ByteArray(10)) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }, samples)
        return file.path
    }

    @Test
    fun theAudioTrackIsCopiedIntoAnM4aBesideTheVideo() {
        val clip = File(dir, "clip.mp4").path
        assertEquals(listOf(true, File(dir, "clip.m4a").path, ""), extract(clip))
        // The copy is expected to be 4096 bytes counting 0 to 255 sixteen times over, since
        // `toByte` wraps 128 to -128.
        assertArrayEquals(ByteArray(4096) { it.toByte() }, File(dir, "clip.m4a").readBytes())
    }

    @Test
    fun theOutputNameFollowsTheVideoNameUnlessOneIsGiven() {
        assertEquals(File(dir, "take.2.m4a").path, extract(video("take.2.mp4"))[1])
        // Only the last extension is replaced. A name that is nothing but ".mp4" keeps it and gets
        // ".m4a" appended.
        assertEquals(File(dir, ".mp4.m4a").path, extract(video(".mp4"))[1])
        assertEquals(File(dir, "raw.m4a").path, extract(video("raw"))[1])
        val given = File(host.application.filesDir, "music/a.m4a").path
        // A given output path is used as it stands, even in another folder.
        assertEquals(given, extract(video("x.mp4"), given)[1])
    }

    @Test
    fun anEmptyPathAMissingFileOrNoAudioTrackFail() {
        assertEquals(listOf("视频路径为空"), extract(""))
        assertEquals(listOf("视频文件不存在或为空"), extract(File(dir, "none.mp4").path))
        // A file whose only track is video counts as having no audio.
        assertEquals(listOf("提取音频失败"), extract(video("silent.mp4", "video/avc")))
    }
}
