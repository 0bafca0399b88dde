/*
 * Tests the tinrec-file-export module, which copies an app file to wherever a document picker
 * points. save() requests the export of "_doc/video/clip.mp4" under a given name through method 0,
 * and the test answers the picker by feeding a result back to Host's activity. The callback can
 * fire off the test thread, so got is only touched under its own lock. Only one export may be
 * pending at a time, and a cancelled picker ends it.
 */
package uts.sdk.modules.tinrecFileExport

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class FileExportTest {
    private val host = Host()
    private val got = ArrayList<Any?>()
    /**
     * Locked because the callback may run on another thread while the test polls got.
     */
    private val callback = UTSCallback("cb") { synchronized(got) { got += it[0] } }

    private fun save(name: String) = host.call("tinrec-file-export", 0, "_doc/video/clip.mp4", name, callback)

    @Test
    fun theFileIsSavedWhereThePickerPoints() {
        val chosen = Uri.parse("content://documents/clip.mp4")
        val written = ByteArrayOutputStream()
        // Writes to the chosen content URI land in this buffer so their size can be compared.
        shadowOf(host.application.contentResolver).registerOutputStream(chosen, written)
        save("Clip.MP4")
        val picker = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        // "Clip.MP4" yields the video/mp4 type, so the upper-case extension still matches.
        assertEquals("video/mp4", picker.intent.type)
        assertEquals("Clip.MP4", picker.intent.getStringExtra(Intent.EXTRA_TITLE))
        shadowOf(host.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(chosen))
        // Waits at most 100 rounds of 20 ms for the copy to report.
        for (i in 0 until 100) if (synchronized(got) { got.isEmpty() }) host.waitFor(20)
        assertEquals(listOf("saved"), got)
        // "_doc/" resolves under filesDir, and the whole file is written.
        assertEquals(File(host.application.filesDir, "video/clip.mp4").length(), written.size().toLong())
    }

    @Test
    fun oneExportAtATimeAndACancelledPickerEndsIt() {
        save("a.txt")
        // A second save while the first picker is open fails at once.
        save("b.txt")
        assertEquals(listOf("failed"), got)
        // A result with request code 1 and no data leaves the pending export untouched.
        UTSAndroid.dispatchActivityResult(1, Activity.RESULT_OK, null)
        assertEquals(listOf("failed"), got)
        val picker = shadowOf(host.activity).nextStartedActivityForResult
        shadowOf(host.activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("failed", "cancelled"), got)
        // After a cancel, a new export can start.
        save("c.txt")
        shadowOf(host.activity).receiveResult(shadowOf(host.activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("failed", "cancelled", "cancelled"), got)
    }
}
