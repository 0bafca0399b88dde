/*
 * Tests of the desktop widget module through Host.call: 0 and 3 pin the recording and import
 * widgets, 1 and 2 set their images from a URL, 10 redraws both from a base URL, 4 and 7 peek at
 * the launch target and scheme, 5 and 8 take them, 9 clears them and 6 lets the intent's target be
 * taken again. The success and fail callbacks both append their argument to results, and the tests
 * cast it to the result type they expect. The DesktopHost helpers work the home-screen side:
 * update runs the providers, tap fires a widget's click, and image returns the drawn size as
 * "WxH".
 */
package uts.sdk.modules.tsDesktop

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import com.dordevex.tinrec.DesktopWidgetImportProvider
import com.dordevex.tinrec.DesktopWidgetProvider
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.DesktopHost
import start.Host

@RunWith(RobolectricTestRunner::class)
class DesktopWidgetTest {
    private val host = Host()
    private val app = host.application
    private val manager = AppWidgetManager.getInstance(app)
    private val results = ArrayList<Any?>()

    /**
     * Both callbacks push the same way, so a call that fails where success is expected shows up as
     * a failed cast.
     */
    private fun options(vararg pairs: Pair<String, Any?>) = UTSJSONObject(mapOf(
        "success" to UTSCallback { results += it[0] }, "fail" to UTSCallback { results += it[0] }, *pairs))

    /** Pins a widget through the module, as the app does, and returns the id the home screen gave it. */
    private fun pin(method: Int, provider: Class<*>): Int {
        host.call("ts-desktop", method, options())
        // single() also checks that exactly one widget of that provider has been placed.
        return manager.getAppWidgetIds(ComponentName(app, provider)).single()
    }

    private fun awaitImage(widgetId: Int): String? {
        // The image is drawn after an asynchronous download, so this polls up to 200 times with 20
        // ms waits, about 4 s, before returning null.
        repeat(200) {
            DesktopHost.image(app, widgetId)?.let { return it }
            host.waitFor(20)
        }
        return null
    }

    private fun tap(widgetId: Int) {
        DesktopHost.tap(app, widgetId)
        // Runs the activity that the tap started, so the launch target is recorded before it is
        // read.
        host.startStarted()
    }

    @Test
    fun addWidgetPinsTheRecordingWidgetWhoseTapOpensTheRecorder() {
        val id = pin(0, DesktopWidgetProvider::class.java)
        assertEquals(true, (results.single() as AddWidgetResult).success)
        // The providers must run once before a tap, so that the widget has its click binding.
        DesktopHost.update(app)
        tap(id)
        assertEquals("record", host.call("ts-desktop", 4))
        assertEquals("mtapp://widget/record", host.call("ts-desktop", 7))
    }

    @Test
    fun addImportWidgetPinsTheImportWidgetWhoseTapOpensTheImport() {
        val id = pin(3, DesktopWidgetImportProvider::class.java)
        assertEquals(true, (results.single() as AddWidgetResult).success)
        DesktopHost.update(app)
        tap(id)
        assertEquals("import", host.call("ts-desktop", 4))
    }

    @Test
    fun addWidgetFailsWhereTheHomeScreenCannotPin() {
        // With pinning unsupported, both add methods fail with 9010001 and no widget is placed.
        shadowOf(manager).setRequestPinAppWidgetSupported(false)
        host.call("ts-desktop", 0, options())
        host.call("ts-desktop", 3, options())
        assertEquals(listOf(9010001, 9010001), results.map { (it as DesktopWidgetFail).errCode })
        assertEquals(0, manager.getAppWidgetIds(ComponentName(app, DesktopWidgetProvider::class.java)).size)
    }

    @Test
    fun updateWidgetImageDrawsTheImageIntoTheRecordingWidget() {
        val id = pin(0, DesktopWidgetProvider::class.java)
        host.call("ts-desktop", 1, options("imageUrl" to DesktopHost.url("floating/widget_preview_recording_en.png")))
        assertEquals(true, (results.last() as UpdateWidgetImageResult).success)
        // The recording preview is 64x48; the import preview used further down is 48x64.
        assertEquals("64x48", awaitImage(id))
        tap(id)
        assertEquals("record", host.call("ts-desktop", 4))
    }

    @Test
    fun updateImportWidgetImageDrawsTheImageIntoTheImportWidget() {
        val id = pin(3, DesktopWidgetImportProvider::class.java)
        host.call("ts-desktop", 2, options("imageUrl" to DesktopHost.url("floating/widget_preview_import_en.png")))
        assertEquals(true, (results.last() as UpdateWidgetImageResult).success)
        assertEquals("48x64", awaitImage(id))
        tap(id)
        assertEquals("import", host.call("ts-desktop", 4))
    }

    @Test
    fun refreshWidgetClickBindingsDrawsTheLocaleImagesUnderTheBaseUrl() {
        val record = pin(0, DesktopWidgetProvider::class.java)
        val import = pin(3, DesktopWidgetImportProvider::class.java)
        // Method 10 takes the base URL alone and draws each widget's locale image found under it.
        host.call("ts-desktop", 10, DesktopHost.url(""))
        assertEquals("64x48", awaitImage(record))
        assertEquals("48x64", awaitImage(import))
    }

    @Test
    fun anImageThatDoesNotExistLeavesTheWidgetClickableWithoutImage() {
        val id = pin(0, DesktopWidgetProvider::class.java)
        val import = pin(3, DesktopWidgetImportProvider::class.java)
        // The path does not exist, so the recording widget gets no image.
        host.call("ts-desktop", 1, options("imageUrl" to DesktopHost.url("floating/missing.png")))
        // Downloads run one at a time in order, so once the import widget shows its image the
        // recording widget's download has ended.
        host.call("ts-desktop", 2, options("imageUrl" to DesktopHost.url("floating/widget_preview_import_en.png")))
        assertEquals("48x64", awaitImage(import))
        assertNull(DesktopHost.image(app, id))
        tap(id)
        assertEquals("record", host.call("ts-desktop", 4))
    }

    @Test
    fun anImageSetBeforeAnyWidgetIsPlacedIsDrawnByTheProviderOnceOneIs() {
        host.call("ts-desktop", 1, options("imageUrl" to DesktopHost.url("floating/widget_preview_recording_en.png")))
        // Setting an image before a widget exists still succeeds; the image is drawn only when the
        // provider next updates, as the next lines show.
        assertEquals(true, (results.single() as UpdateWidgetImageResult).success)
        val id = pin(0, DesktopWidgetProvider::class.java)
        assertNull(DesktopHost.image(app, id))
        DesktopHost.update(app)
        assertEquals("64x48", awaitImage(id))
    }

    @Test
    fun updatesWithoutImageUrlFail() {
        host.call("ts-desktop", 1, options("imageUrl" to ""))
        host.call("ts-desktop", 2, options("imageUrl" to ""))
        // An empty imageUrl makes both update methods fail with 9010003.
        assertEquals(listOf(9010003, 9010003), results.map { (it as DesktopWidgetFail).errCode })
    }

    @Test
    fun theLaunchTargetIsPeekedAndTakenOnce() {
        val id = pin(0, DesktopWidgetProvider::class.java)
        DesktopHost.update(app)
        tap(id)
        assertEquals("record", host.call("ts-desktop", 4))
        // Peeking with method 4 does not consume the target: it returns the same value again until
        // method 5 takes it.
        assertEquals("record", host.call("ts-desktop", 4))
        assertEquals("record", host.call("ts-desktop", 5))
        assertNull(host.call("ts-desktop", 5))
    }

    @Test
    fun theLaunchSchemeIsPeekedAndTakenOnce() {
        val id = pin(3, DesktopWidgetImportProvider::class.java)
        DesktopHost.update(app)
        tap(id)
        assertEquals("mtapp://widget/import", host.call("ts-desktop", 7))
        assertEquals("mtapp://widget/import", host.call("ts-desktop", 7))
        assertEquals("mtapp://widget/import", host.call("ts-desktop", 8))
        assertNull(host.call("ts-desktop", 8))
    }

    @Test
    fun clearLaunchSchemeRemovesTheStoredTargetAndScheme() {
        val id = pin(0, DesktopWidgetProvider::class.java)
        DesktopHost.update(app)
        tap(id)
        // The page that was showing stays, as when the app runs already: only the stored values tell.
        UTSAndroid.activity = host.activity
        assertEquals("record", host.call("ts-desktop", 4))
        // Method 9 clears both the stored target and the stored scheme.
        host.call("ts-desktop", 9)
        assertNull(host.call("ts-desktop", 4))
        assertNull(host.call("ts-desktop", 7))
    }

    @Test
    fun clearWidgetLaunchReturnedLetsTheIntentsTargetBeTakenAgain() {
        val record = pin(0, DesktopWidgetProvider::class.java)
        val import = pin(3, DesktopWidgetImportProvider::class.java)
        DesktopHost.update(app)
        tap(record)
        assertEquals("record", host.call("ts-desktop", 5))
        assertNull(host.call("ts-desktop", 5))
        // An intent's target is handed out once a process: the next one comes from storage alone.
        tap(import)
        // The second tap's target comes from storage, and it too can be taken only once until
        // method 6 resets the intent's hand-out.
        assertEquals("import", host.call("ts-desktop", 5))
        assertNull(host.call("ts-desktop", 5))
        host.call("ts-desktop", 6)
        assertEquals("import", host.call("ts-desktop", 5))
    }
}
