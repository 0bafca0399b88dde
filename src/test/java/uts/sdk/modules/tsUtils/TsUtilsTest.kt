/*
 * Tests the ts-utils module: copying, checking, measuring and deleting local files, WAV to AAC and
 * M4A conversion, permission checks and requests, a permission tip dialog, the orientation lock
 * and an app badge notification. Each test instance copies a fixture WAV into the files directory.
 * convert runs an asynchronous conversion and waits for exactly one of its two callbacks; settle
 * runs a call that answers through a lambda and idles the main looper so the answer lands.
 */
package uts.sdk.modules.tsUtils

import android.app.NotificationManager
import android.content.pm.ActivityInfo
import android.content.ContextWrapper
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import io.dcloud.uts.UTSCallback
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.Host

@RunWith(RobolectricTestRunner::class)
class TsUtilsTest {
    private val host = Host()
    private val files = host.application.filesDir
    /**
     * The copy is the input of the conversion tests, and its length is the expected size in the
     * copy test.
     */
    private val wav = File("src/test/java/start/calls/ts-utils.wav").copyTo(File(files, "rec.wav"))

    /** Runs a conversion through the dispatcher and waits for its completion or fail callback. */
    private fun convert(id: Int, path: String): String {
        val seen = ArrayList<String>()
        // The completion callback records all of its arguments; the fail callback records only the
        // first.
        host.call("ts-utils", id, path, UTSCallback { seen += "done ${it.toList()}" }, UTSCallback { seen += "failed ${it[0]}" })
        // Waits up to 500 × 20 ms, about 10 s; single fails when neither callback or both of them
        // fired.
        repeat(500) { if (seen.isEmpty()) host.waitFor(20) }
        return seen.single()
    }

    private fun settle(id: Int): Any? {
        // The sentinel stays when the lambda was never called, which sets it apart from a null
        // result.
        var result: Any? = "unsettled"
        host.call("ts-utils", id, { res: Any?, _: Any? -> result = res })
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun localFilesAreCopiedMeasuredAndDeletedUnderTheFilesDir() {
        assertEquals(files.absolutePath, host.call("ts-utils", 9))
        val copy = "file://${files.path}/copies/a.wav"
        assertEquals(true, host.call("ts-utils", 10, "file://${wav.path}", copy))
        assertEquals(true, host.call("ts-utils", 7, copy))
        assertEquals(wav.length(), host.call("ts-utils", 8, copy))
        assertEquals(true, host.call("ts-utils", 11, copy))
        // After the delete, the existence check answers false.
        assertEquals(false, host.call("ts-utils", 7, copy))
    }

    @Test
    fun localFileRulesForMissingSourcesAndDirectories() {
        val missing = File(files, "missing.wav").path
        // A missing source gives false and leaves no destination file.
        assertEquals(false, host.call("ts-utils", 10, missing, File(files, "b.wav").path))
        assertFalse(File(files, "b.wav").exists())
        // The size of a missing file is -1.
        assertEquals(-1, host.call("ts-utils", 8, missing))
        // A directory does not count as an existing file.
        assertEquals(false, host.call("ts-utils", 7, files.path))
        // Deleting a file that does not exist still answers true.
        assertEquals(true, host.call("ts-utils", 11, missing))
        File(files, "empty.wav").createNewFile()
        // An empty source is refused like a missing one.
        assertEquals(false, host.call("ts-utils", 10, File(files, "empty.wav").path, File(files, "c.wav").path))
    }

    @Test
    fun convertWavToAacWritesAdtsFramesBesideTheWav() {
        val aac = File(files, "rec.aac")
        // The completion arguments are true, the output path and an empty third value.
        assertEquals("done [true, ${aac.path}, ]", convert(0, wav.path))
        // ADTS sync word, no CRC, AAC-LC at 8000 Hz (index 11), mono.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xF9.toByte(), 0x6C, 0x40), aac.readBytes().copyOf(4))
    }

    @Test
    fun convertWavToM4aWritesTheMuxedFileBesideTheWav() {
        val m4a = File(files, "rec.m4a")
        assertEquals("done [true, ${m4a.path}, ]", convert(1, wav.path))
        // The M4A must be non-empty and smaller than the WAV it came from.
        assertTrue(m4a.length() in 1 until wav.length())
    }

    @Test
    fun samplesAreReadFromTheDataChunkWhereverItLies() {
        // An 18-byte fmt chunk and a LIST chunk put the samples at byte 58, not 44.
        val pcm = Random(7).nextBytes(4096)
        // The RIFF size is 58 − 8 + 4096 = 4146: 12 bytes of RIFF header, then 8 + 18 of fmt, 12
        // of LIST, and 8 of data header make 58.
        val header = ByteBuffer.allocate(58).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(50 + pcm.size)
            .put("WAVEfmt ".toByteArray()).putInt(18).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).putShort(0)
            .put("LIST".toByteArray()).putInt(4).put("INFO".toByteArray()).put("data".toByteArray()).putInt(pcm.size)
        val wav = File(files, "tagged.wav").apply { writeBytes(header.array() + pcm) }
        // The test encoder's packet for a 2048-byte frame is the frame's first 256 bytes.
        val firstPacket = pcm.copyOf(256)
        assertEquals("done [true, ${files.path}/tagged.aac, ]", convert(0, wav.path))
        // The first packet follows the 7-byte ADTS header, at bytes 7 to 263.
        assertArrayEquals(firstPacket, File(files, "tagged.aac").readBytes().copyOfRange(7, 263))
        assertEquals("done [true, ${files.path}/tagged.m4a, ]", convert(1, wav.path))
        val m4a = File(files, "tagged.m4a").readBytes()
        // Searches every offset, since the packet's place in the M4A depends on the muxer.
        assertTrue(m4a.indices.any { m4a.copyOfRange(it, minOf(it + 256, m4a.size)).contentEquals(firstPacket) })
    }

    @Test
    fun outputPathReplacesOnlyAWavSuffixAndOtherwiseAppends() {
        val upper = wav.copyTo(File(files, "take1.WAV"))
        // The suffix is matched without regard to case, so ".WAV" is replaced by ".aac".
        assertEquals("done [true, ${files.path}/take1.aac, ]", convert(0, upper.path))
        val other = wav.copyTo(File(files, "take2.pcm"))
        // Without a .wav suffix, ".m4a" is appended to the whole name.
        assertEquals("done [true, ${other.path}.m4a, ]", convert(1, other.path))
    }

    @Test
    fun conversionsOfAMissingEmptyOrNonWavPathFail() {
        // An empty path fails with one message, while a missing or non-WAV file fails with
        // another.
        assertEquals("failed 无效的文件路径", convert(0, ""))
        assertEquals("failed 转换失败", convert(1, File(files, "missing.wav").path))
        // The text is 80 bytes, longer than a 44-byte header, so the failure comes from the
        // content, not the size.
        val text = File(files, "notes.wav").apply { writeText("not a wave file, just some words of text".repeat(2)) }
        assertEquals("failed 转换失败", convert(0, text.path))
        // A failed conversion leaves no output file behind.
        assertFalse(File(files, "notes.aac").exists())
    }

    @Test
    fun permissionsAreDeniedUntilTheUserGrantsThem() {
        assertEquals("denied", host.call("ts-utils", 3))
        assertEquals(false, host.call("ts-utils", 14))
        assertEquals("denied", host.call("ts-utils", 5))
        // Before the grant, each request settles with false.
        assertEquals(listOf(false, false, false), listOf(settle(2), settle(13), settle(4)))

        // All three permissions are granted at once, after which every check and request agrees.
        host.grant("android.permission.RECORD_AUDIO", "android.permission.CAMERA", "android.permission.POST_NOTIFICATIONS")
        assertEquals(listOf(true, true, true), listOf(settle(2), settle(13), settle(4)))
        assertEquals("granted", host.call("ts-utils", 3))
        assertEquals(true, host.call("ts-utils", 14))
        assertEquals("granted", host.call("ts-utils", 5))
    }

    @Test
    fun permissionTipShowsOnTheHostActivityAndHides() {
        host.call("ts-utils", 15, "Microphone", "Needed to record")
        shadowOf(Looper.getMainLooper()).idle()
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        // The dialog's context wraps the host activity.
        assertEquals(host.activity, (tip.context as ContextWrapper).baseContext)
        val root = tip.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // The first TextView in the content root holds the title.
        assertEquals("Microphone", (root.getChildAt(0) as TextView).text.toString())
        host.call("ts-utils", 16)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(tip.isShowing)
    }

    @Test
    fun disableLandscapeLocksThePhoneToPortrait() {
        host.call("ts-utils", 12)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.requestedOrientation)
    }

    @Test
    fun setAppBadgeShowsTheCountOnASilentBadgeNotificationAndZeroRemovesIt() {
        val notifications = host.application.getSystemService(NotificationManager::class.java)!!
        assertEquals(true, host.call("ts-utils", 6, 3))
        // The second count updates the single badge notification instead of adding another.
        assertEquals(true, host.call("ts-utils", 6, 7))
        val badge = shadowOf(notifications).allNotifications.single()
        assertEquals(7, badge.number)
        assertTrue(notifications.getNotificationChannel(badge.channelId).canShowBadge())
        // A count of 0 removes the notification.
        assertEquals(true, host.call("ts-utils", 6, 0))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())

        // With notifications disabled, the call answers false and posts nothing.
        shadowOf(notifications).setNotificationsEnabled(false)
        assertEquals(false, host.call("ts-utils", 6, 2))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
