/*
 * Robolectric tests that drive modules through Host.call, each call naming a module and a numeric
 * method id, and then check what comes back or what changed on the device. They cover path
 * conversion, network state, work posted to the main thread, a toast on the host activity, and how
 * the dispatchers reject bad calls. Work that a module posts to the main looper runs only when a
 * test idles that looper or calls waitFor, so each test decides when that work happens.
 */
package uts.sdk.modules

import android.content.ContentResolver
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSObject
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class HostModulesTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Host, which registers
     * every module and sets up the emulated device.
     */
    private val host = Host()
    private val files = host.application.filesDir

    @Test
    fun filePathConvertTurnsHostPathsIntoAbsolutePaths() {
        assertEquals(File(files, "notes/a.txt").path, host.call("ts-filePathConvert", 0, "_doc/notes/a.txt"))
        assertEquals("/sdcard/b.wav", host.call("ts-filePathConvert", 1, "file:///sdcard/b.wav"))
        assertEquals("", host.call("ts-filePathConvert", 0, ""))
    }

    @Test
    fun filePathConvertCopiesContentUrisIntoPickImage() {
        val uri = Uri.parse("content://media/photos/照片 1.jpg")
        // The content resolver serves these three bytes for the URI.
        shadowOf(host.application.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val path = host.call("ts-filePathConvert", 0, uri.toString()) as String
        // The regex must match the whole string, so the result is a relative path in which only
        // "1.jpg" of "照片 1.jpg" remains, and File(files, path) checks that all three bytes were
        // copied.
        assertTrue(path, Regex("pick_image/pick_\\d+____1\\.jpg").matches(path))
        assertEquals(3L, File(files, path).length())

        val empty = Uri.parse("content://media/photos/empty.jpg")
        shadowOf(host.application.contentResolver).registerInputStream(empty, ByteArrayInputStream(ByteArray(0)))
        // A source with no bytes is not copied, and the URI comes back as given.
        assertEquals(empty.toString(), host.call("ts-filePathConvert", 0, empty.toString()))
    }

    @Test
    fun networkInfoAnswersFromTheConnectivityManager() {
        // Host's init puts the device on Wi-Fi with internet, so method 0 gives true and method 1
        // gives "wifi".
        assertEquals(true, host.call("ts-networkInfo", 0))
        assertEquals("wifi", host.call("ts-networkInfo", 1))
        val connectivity = host.application.getSystemService(android.net.ConnectivityManager::class.java)!!
        shadowOf(connectivity).setDefaultNetworkActive(false)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(false, host.call("ts-networkInfo", 0))
        assertEquals("none", host.call("ts-networkInfo", 1))
    }

    @Test
    fun runOnMainThreadDrainsQueuedTasksInOrderOnTheMainThread() {
        val ran = ArrayList<String>()
        val worker = Thread {
            for (name in listOf("a", "b")) {
                // Each callback records whether it ran on the main looper.
                host.call("ts-runOnMainThread", 0, UTSCallback(name) { ran += "$name:${Looper.myLooper() == Looper.getMainLooper()}" })
            }
        }
        worker.start()
        worker.join()
        // The tasks are expected to wait in the main looper's queue until it is idled, then run in
        // call order.
        assertTrue(ran.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a:true", "b:true"), ran)
    }

    @Test
    fun runOnMainThreadLosesNoTaskQueuedWhileTheMainThreadDrains() {
        var ran = 0
        val task = UTSCallback("task") { ran++ }
        // The main thread idles while the worker is still queueing, so draining overlaps with
        // queueing, and the last idle runs whatever arrived after the final pass.
        val worker = Thread { repeat(20000) { host.call("ts-runOnMainThread", 0, task) } }
        worker.start()
        while (worker.isAlive) shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(20000, ran)
    }

    @Test
    fun appToastShowsOnTheHostActivityAndHides() {
        val decor = host.activity.window.decorView as ViewGroup
        // The toast is expected as the decor view's last child.
        val shown = host.call("ts-app-toast", 0, "Saved", 2000, true, "success") as UTSObject
        assertEquals(true, shown["success"])
        assertEquals("Saved", (decor.getChildAt(decor.childCount - 1) as TextView).text.toString())
        assertEquals(true, (host.call("ts-app-toast", 1) as UTSObject)["success"])
        // Method 1 hides it: no TextView showing "Saved" is left.
        assertFalse((0 until decor.childCount).any { (decor.getChildAt(it) as? TextView)?.text == "Saved" })

        host.call("ts-app-toast", 0, "Gone soon", 100, false, "info")
        // waitFor advances the looper past the toast's 100 ms duration.
        host.waitFor(150)
        assertFalse((0 until decor.childCount).any { (decor.getChildAt(it) as? TextView)?.text == "Gone soon" })
        // A fractional duration such as 1.5 is expected to give success false.
        assertEquals(false, (host.call("ts-app-toast", 0, "x", 1.5, false, "info") as UTSObject)["success"])
    }

    @Test
    fun dispatchersRejectWrongArgumentCountsAndUnknownIds() {
        for ((module, id) in listOf("ts-filePathConvert" to 0, "ts-networkInfo" to 0, "ts-runOnMainThread" to 0, "ts-app-toast" to 1)) {
            // Five arguments exceed each method's count, and the error names the count it got.
            val error = assertThrows(UTSError::class.java) { host.call(module, id, "a", "b", "c", "d", "e") }
            assertTrue(error.message!!.contains("parameters length error, got 5 parameters"))
            // An id that is not registered fails with a message naming the module.
            assertEquals("methodId 9 not found in module $module", assertThrows(UTSError::class.java) { host.call(module, 9) }.message)
        }
    }
}
