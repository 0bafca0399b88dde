/*
 * Drives the ts-record module through Host under Robolectric: microphone capture into WAV and M4A
 * files, the WAV header, the resampled PCM stream, pause, resume and phone-call interruptions,
 * persisted session state, the debug-file listing and the internal-capture consent flow. Each test
 * instance creates one record object and registers three callbacks that append to events, states
 * and audio; the assertions compare those lists in order. Every call passes the module name, a
 * numeric id and arguments to host.call. tearDown makes four calls, one of them setting the source
 * back to "mic", and then waits.
 */
package uts.sdk.modules.tsRecord

import android.Manifest
import android.content.Context
import android.telephony.TelephonyManager
import com.dordevex.tinrec.ProjectionPermissionActivity
import com.dordevex.tinrec.RecorderManager
import com.dordevex.tinrec.RecordingForegroundService
import io.dcloud.uts.UTSCallback
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class RecordManagerTest {
    /**
     * Collects the strings Host reports; the internal-capture test counts the "started activity"
     * entries in it.
     */
    private val started = ArrayList<String>()
    private val host = Host { started += it }
    private val events = ArrayList<String>()
    private val states = ArrayList<String>()
    private val audio = ArrayList<String>()
    /**
     * Property initialisers run in declaration order, so host already exists when this first call
     * goes through it.
     */
    private val record = call(6, "standard")

    /**
     * Runs after every property above, so the lists exist before the callbacks that append to them
     * are registered.
     */
    init {
        call(20, record, UTSCallback("event") { events += it[0] as String })
        call(21, record, UTSCallback("state") { states += it[0] as String })
        // Stores each frame's toString, so frame sizes show up as text such as
        // "ArrayBuffer(3200)".
        call(22, record, UTSCallback("audio") { audio += it[0].toString() })
    }

    private fun call(id: Int, vararg args: Any?) = host.call("ts-record", id, *args)

    @After
    fun tearDown() {
        call(28, record)
        call(12, record, "mic")
        call(31)
        // Gives the module time to settle before the next test builds a fresh Host.
        host.waitFor(100)
    }

    /** Records [ms] of the microphone at [quality] and gives the WAV's bytes. */
    private fun recordWav(quality: String, ms: Long): ByteArray {
        // The permission is granted before the start call. The output path is fetched before call
        // 14, and the file is read only after it, so the header's sizes are final.
        host.grant(Manifest.permission.RECORD_AUDIO)
        call(7, record, quality)
        assertEquals(true, call(13, record))
        host.waitFor(ms)
        val path = call(26, record) as String
        call(14, record)
        return File(path).readBytes()
    }

    @Test
    fun recordsTheMicrophoneIntoWavAndM4aWithCallbacksInOrder() {
        val wav = recordWav("standard", 700)
        assertEquals(listOf("start", "stop"), events)
        assertEquals(listOf("recording", "stopped"), states)
        // Every frame delivered during the 700 ms is 3200 bytes.
        assertTrue(audio.isNotEmpty() && audio.all { it == "ArrayBuffer(3200)" })
        // Requires more than 16000 data bytes past the 44-byte header, and at least one nonzero
        // byte, so the data is not pure silence.
        assertTrue(wav.size > 44 + 16000 && wav.drop(44).any { it != 0.toByte() })
        val m4a = File(call(27, record) as String)
        assertTrue(m4a.name.endsWith(".m4a") && m4a.length() > 0)
        // Call 17 answers false once the recording has stopped.
        assertEquals(false, call(17, record))
        assertEquals("stopped", RecorderManager.getStatus())
    }

    @Test
    fun wavHeaderCarriesTheQualitysRateAndTheFinalSizes() {
        val wav = recordWav("voice", 600)
        // The absolute getInt and getShort reads ignore the buffer's position; little-endian order
        // matches the RIFF layout.
        val header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav, 0, 4))
        // The RIFF size leaves out the 8 bytes of its own id and size field: a 9644-byte file
        // carries 9636.
        assertEquals(wav.size - 8, header.getInt(4))
        assertEquals("WAVEfmt ", String(wav, 8, 8))
        assertEquals(16, header.getInt(16))
        assertEquals(1, header.getShort(20).toInt())
        assertEquals(1, header.getShort(22).toInt())
        // With 8000 Hz, mono and 16-bit samples, the byte rate is 8000 × 1 × 2 = 16000 and the
        // block align is 1 × 2 = 2.
        assertEquals(8000, header.getInt(24))
        assertEquals(16000, header.getInt(28))
        assertEquals(2, header.getShort(32).toInt())
        assertEquals(16, header.getShort(34).toInt())
        assertEquals("data", String(wav, 36, 4))
        // The data size is everything past the 44-byte header.
        assertEquals(wav.size - 44, header.getInt(40))
    }

    @Test
    fun streamIsResampledTo16kHzByLinearInterpolation() {
        val frames = ArrayList<ByteArray>()
        // Copies the remaining bytes of each ByteBuffer into an array of its own, so the frames
        // can be read after the callback returns.
        RecorderManager.onAudioStream { frames += ByteArray(it.remaining()).also { bytes -> it.get(bytes) } }
        // The first 3200 data bytes are 1600 samples at 8 kHz, the input of the first 16 kHz
        // frame.
        val input = ByteBuffer.wrap(recordWav("voice", 1300), 44, 3200).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        host.waitFor(100)
        val output = ByteBuffer.wrap(frames.first()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // One output frame holds 3200 samples, twice the 1600 input samples.
        assertEquals(3200, output.remaining())
        // Even outputs copy input samples; odd outputs are the mean of two neighbours, truncated
        // toward zero: 100 and 103 give 101, and -3 and -4 give -3.
        for (i in 0 until 1599) {
            assertEquals(input.get(i), output.get(2 * i))
            assertEquals(((input.get(i) + input.get(i + 1)) / 2.0).toInt().toShort(), output.get(2 * i + 1))
        }
        // The last input has no next sample, so it fills the final odd slot as well.
        assertEquals(input.get(1599), output.get(3199))
    }

    @Test
    fun pauseAndResumeMoveTheStateOnceAndOnlyCallPausesResumeByThemselves() {
        // A pause before any start adds no state.
        call(15, record)
        assertEquals(emptyList<String>(), states)
        host.grant(Manifest.permission.RECORD_AUDIO)
        call(13, record)
        // A read is under way when the pause comes; the WAV keeps its block, and so must the M4A.
        host.waitFor(300)
        // The second pause and the second resume each add nothing, which gives three state entries
        // in all.
        call(15, record)
        call(15, record)
        host.waitFor(300)
        assertEquals("paused", RecorderManager.getStatus())
        // Call 18 answers false while paused and true after a resume.
        assertEquals(false, call(18, record))
        call(16, record)
        call(16, record)
        assertEquals(listOf("recording", "paused", "recording"), states)
        assertEquals(true, call(18, record))

        val telephony = shadowOf(host.application.getSystemService(TelephonyManager::class.java))
        // A ringing phone pauses the recording by itself; call 36 then resumes it.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertEquals("paused", RecorderManager.getStatus())
        call(36)
        assertEquals("recording", RecorderManager.getStatus())
        // A double pause gives one "pause", a double resume one "resume"; the ring adds "pause"
        // and "interruption_began", and call 36 adds "resume" and "interruption_resume".
        assertEquals(listOf("start", "pause", "resume", "pause", "interruption_began", "resume", "interruption_resume"), events)

        // After a pause made by call 15, a call that goes off-hook and back to idle, followed by
        // call 36, leaves the status paused.
        call(15, record)
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        call(36)
        host.waitFor(10)
        assertEquals("paused", RecorderManager.getStatus())

        // The stand-in encoder's packets are an eighth of their PCM: the M4A holds every block the WAV holds.
        val wav = File(call(26, record) as String)
        // The M4A length is compared only after call 14 has ended the recording.
        call(14, record)
        assertEquals((wav.length() - 44) / 8, File(call(27, record) as String).length())
    }

    @Test
    fun sessionStateIsPersistedAndTaskRemovalStopsOnlyInTheBackground() {
        val prefs = host.application.getSharedPreferences("ts_record_session", Context.MODE_PRIVATE)
        // Call 33 stores a reason that call 32 then returns; starting a recording resets it to "".
        call(33, "crash")
        assertEquals("crash", call(32))
        host.grant(Manifest.permission.RECORD_AUDIO)
        call(13, record)
        assertEquals(true, call(29))
        assertEquals(true, call(30))
        assertEquals("", call(32))
        // Task removal with the flag set to true leaves call 41 true after the wait; with false,
        // the recording ends.
        call(35, true)
        val service = Robolectric.buildService(RecordingForegroundService::class.java).create().get()
        service.onTaskRemoved(null)
        host.waitFor(2700)
        assertEquals(true, call(41))

        call(35, false)
        service.onTaskRemoved(null)
        host.waitFor(2700)
        assertEquals(false, call(29))
        assertEquals(false, call(42))
        // The removal writes its reason straight into the session preferences, and no "stop" event
        // follows.
        assertEquals("task_removed", prefs.getString("abnormal_exit_reason", null))
        assertEquals(listOf("start"), events)
        // After call 34, call 32 answers "" again.
        call(34)
        assertEquals("", call(32))
    }

    @Test
    fun debugFilesAreListedAndOnlyThoseInTheDirectoryDeleted() {
        val dir = File(call(37) as String)
        File(dir, "recording_123.wav").writeBytes(ByteArray(50))
        File(dir, "recording_1700000000123.M4A").writeBytes(ByteArray(7))
        File(dir, "notes.txt").writeText("x")
        // The sibling directory's name is dir's name plus "2", so its path begins with the same
        // characters as dir's path.
        val sibling = File(dir.parentFile, dir.name + "2/recording_1.wav").apply { parentFile!!.mkdirs(); writeText("x") }
        @Suppress("UNCHECKED_CAST")
        val files = (call(38) as List<RecordingDebugFile>).sortedBy { it.name }
        // notes.txt is left out; names keep their original case.
        assertEquals(listOf("recording_123.wav", "recording_1700000000123.M4A"), files.map { it.name })
        // Extensions are lowercased, so "M4A" gives "m4a".
        assertEquals(listOf("wav", "m4a"), files.map { it.ext })
        assertEquals(listOf<Number>(50L, 7L), files.map { it.size })
        // The number in the name gives recordedAt: 123 becomes 123000, while a 13-digit value is
        // kept as it is.
        assertEquals(listOf<Number>(123000L, 1700000000123L), files.map { it.recordedAt })
        assertTrue((call(39) as String).contains("\"name\":\"recording_123.wav\""))

        // Deletion is refused for the prefix-sharing sibling, for a ".." path that leaves dir, and
        // for dir itself; a ".." path that resolves back inside dir is accepted.
        assertEquals(false, call(40, sibling.path))
        assertEquals(false, call(40, "$dir/../${dir.name}2/recording_1.wav"))
        assertEquals(false, call(40, dir.path))
        assertEquals(true, call(40, "$dir/../${dir.name}/recording_123.wav"))
        assertTrue(sibling.exists())
        assertFalse(File(dir, "recording_123.wav").exists())
    }

    @Test
    fun internalCaptureAsksConsentOnceThenRunsTheForegroundService() {
        assertEquals(true, call(11, record))
        assertEquals(true, call(12, record, "internal"))
        assertEquals("internal", call(10, record))
        assertEquals(true, call(13, record))
        host.waitFor(10)
        // An answer with result code 0 (Activity.RESULT_CANCELED) and no data ends that start with
        // an "error" event.
        host.answer(0, null)
        assertEquals(listOf("error"), events)

        assertEquals(true, call(13, record))
        host.waitFor(10)
        // An answer with -1 (Activity.RESULT_OK) and a consent URI lets the foreground service
        // report itself ready.
        host.answer(-1, "content://media-projection/consent")
        host.waitFor(300)
        assertTrue(RecordingForegroundService.isReadyForMediaProjection())
        // The consent activity was started once for each of the two start calls.
        assertEquals(2, started.count { it == "started activity " + ProjectionPermissionActivity::class.java.name })
        // Both lists still hold exactly two "error" entries, one for each start.
        assertEquals(listOf("error", "error"), events)
        assertArrayEquals(arrayOf("error", "error"), states.toTypedArray())
    }
}
