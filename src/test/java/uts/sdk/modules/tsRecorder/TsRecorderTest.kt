/*
 * Drives the ts-recorder module through Host: a recording to a file that reports success, refuses
 * a second start while running and reports its stop, and a cancel that deletes the file and
 * reports nothing. The recorder answers on its own thread, so each callback appends a line to
 * results and the tests poll with awaitResults before asserting the whole list.
 */
package uts.sdk.modules.tsRecorder

import android.Manifest
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class TsRecorderTest {
    private val host = Host()
    private val results = ArrayList<String>()

    private fun call(id: Int, vararg args: Any?) = host.call("ts-recorder", id, *args)

    /** The recorder works on its own thread: waits until [count] results have come. */
    private fun awaitResults(count: Int) {
        // Polls at most 500 × 10 ms, about 5 s, and returns without failing; a late result then
        // shows up as a mismatch in the list assertion.
        repeat(500) { if (results.size < count) host.waitFor(10) }
    }

    @After
    fun tearDown() {
        call(3)
        host.waitFor(100)
    }

    /**
     * onStop records only whether durationMs is at least 200, which the 200 ms wait in the first
     * test ensures.
     */
    private fun options(path: String) = UTSJSONObject(mapOf("filePath" to path,
        "success" to UTSCallback { results += "success " + (it[0] as RecorderStartResult).filePath },
        "fail" to UTSCallback { results += "fail $path " + (it[0] as RecorderFail).errCode.toLong() },
        "onStop" to UTSCallback { (it[0] as RecorderStopResult).let { r -> results += "stop ${r.filePath} ${r.durationMs.toLong() >= 200}" } }))

    @Test
    fun recordsToTheFileAndReportsTheStopWhileASecondStartIsRefused() {
        host.grant(Manifest.permission.RECORD_AUDIO)
        call(0)
        call(1, options("_doc/memo.m4a"))
        awaitResults(1)
        assertEquals(true, call(4))
        assertEquals(0.0, call(5))
        // The refused start reaches its fail callback with the error code asserted below, while
        // call 4 still answers true for the first recording.
        call(1, options("_doc/other.m4a"))
        awaitResults(2)
        assertEquals(true, call(4))
        host.waitFor(200)
        call(2)
        awaitResults(3)
        assertEquals(false, call(4))
        assertEquals(listOf("success _doc/memo.m4a", "fail _doc/other.m4a 9011002", "stop _doc/memo.m4a true"), results)
    }

    @Test
    fun cancelDeletesTheFileAndReportsNothing() {
        val file = File(host.application.filesDir, "draft.m4a")
        call(1, options(file.path))
        awaitResults(1)
        // The bytes are written after success, so a file exists for the cancel to remove.
        file.writeBytes(ByteArray(10))
        call(3)
        host.waitFor(100)
        assertFalse(file.exists())
        assertEquals(false, call(4))
        assertEquals(listOf("success " + file.path), results)
    }
}
