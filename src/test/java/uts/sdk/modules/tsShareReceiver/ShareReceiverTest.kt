/*
 * Shares content URIs into the share activity under Robolectric and reads back what the
 * ts-shareReceiver module kept. shared registers a URI whose stream the shadow content resolver
 * serves, share builds the activity with the intent and runs it through setup, and lastShared
 * parses the module's JSON text into file paths. The module also copies a local file into the
 * files directory under a relative name.
 */
package uts.sdk.modules.tsShareReceiver

import android.content.Intent
import android.net.Uri
import com.dordevex.tinrec.ShareReceiverActivity
import io.dcloud.uniapp.UniPageActivity
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class ShareReceiverTest {
    private val host = Host()
    private val resolver = shadowOf(host.application.contentResolver)

    private fun shared(name: String, text: String): Uri =
        Uri.parse("content://com.example.files/$name").also { resolver.registerInputStream(it, ByteArrayInputStream(text.toByteArray())) }

    private fun share(intent: Intent) = Robolectric.buildActivity(ShareReceiverActivity::class.java, intent).setup()

    private fun lastShared(): List<String> =
        (JSON.parse(host.call("ts-shareReceiver", 0) as String) as List<*>).map { (it as UTSJSONObject)["filePath"] as String }

    @Test
    fun oneSharedFileIsCopiedKeptAndTheHostPageComesForward() {
        share(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared("memo.m4a", "audio")))
        val paths = lastShared()
        // The shared file is copied to filesDir/shared under the URI's last segment.
        assertEquals(listOf(File(host.application.filesDir, "shared/memo.m4a").path), paths)
        assertEquals("audio", File(paths[0]).readText())
        // Once the copy is done, the next activity started is the host page activity.
        assertEquals(UniPageActivity::class.java.name, shadowOf(host.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun severalSharedFilesComeBackOneEntryEachInOrder() {
        share(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared("old.txt", "old")))
        val uris = arrayListOf(shared("a.wav", "A"), shared("b.wav", "B"))
        share(Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris))
        // The later multiple share replaces the earlier single one, and its entries keep the
        // intent's order.
        assertEquals(listOf("A", "B"), lastShared().map { File(it).readText() })
    }

    @Test
    fun clearLastSharedFilesForgetsTheShare() {
        share(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared("memo.m4a", "audio")))
        host.call("ts-shareReceiver", 1)
        // After call 1, call 0 answers with an empty JSON array.
        assertEquals("[]", host.call("ts-shareReceiver", 0))
    }

    @Test
    fun copyFileToAppDirectoryCopiesUnderTheGivenName() {
        val source = File(host.application.cacheDir, "in.wav").apply { writeText("wave") }
        val copy = host.call("ts-shareReceiver", 2, source.path, "rec/out.wav") as String
        assertEquals(File(host.application.filesDir, "rec/out.wav").path, copy)
        assertEquals("wave", File(copy).readText())
        // A missing source gives "" instead of a path.
        assertEquals("", host.call("ts-shareReceiver", 2, File(host.application.cacheDir, "none.wav").path, "x.wav"))
    }
}
