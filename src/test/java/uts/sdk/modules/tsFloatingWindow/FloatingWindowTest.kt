/*
 * Tests of the floating window module through Host.call: 0 reads the overlay permission, 1 opens
 * its settings screen, 2 shows the window, 3 hides it, 4 changes its text and 5 reports whether it
 * is shown. Windows are found among the views held by Robolectric's window manager by filtering
 * for the application-overlay type, and all() collects the descendants of a given class. After
 * each test the window is hidden, so no overlay carries over to the next one.
 */
package uts.sdk.modules.tsFloatingWindow

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import start.Host

@RunWith(RobolectricTestRunner::class)
class FloatingWindowTest {
    private val host = Host()

    @After
    fun hide() {
        host.call("ts-floatingWindow", 3)
    }

    private fun overlays(): List<View> {
        val windows = host.application.getSystemService(WindowManager::class.java)!!
        return Shadow.extract<ShadowWindowManagerImpl>(windows).views.filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
    }

    /**
     * The view is listed before its children, so the results are in layout order; the text and
     * button indices used below depend on this.
     */
    private fun <T : View> all(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    @Test
    fun overlayPermissionIsReadFromTheSystemAndRequestedOnItsSettingsScreen() {
        assertEquals(false, host.call("ts-floatingWindow", 0))
        host.call("ts-floatingWindow", 1)
        val intent = shadowOf(host.application).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        // The settings intent names the app's own package as a package: URI.
        assertEquals("package:com.dordevex.tinrec", intent.dataString)
        host.grant(Manifest.permission.SYSTEM_ALERT_WINDOW)
        assertEquals(true, host.call("ts-floatingWindow", 0))
    }

    @Test
    fun showAddsTheWindowWithFallbackIconsUpdateTextChangesItAndHideRemovesIt() {
        host.grant(Manifest.permission.SYSTEM_ALERT_WINDOW)
        // The icon URLs are left out, so each of the three buttons falls back to a system
        // drawable.
        assertEquals(true, host.call("ts-floatingWindow", 2, "Hello", false, "", true))
        assertEquals(true, host.call("ts-floatingWindow", 5))
        val window = overlays().single()
        // The first TextView holds a fixed title, and the second holds the text that was given.
        assertEquals(listOf("Tinrec", "Hello"), all(window, TextView::class.java).map { it.text.toString() })
        val icons = all(window, ImageButton::class.java).map { shadowOf(it.drawable).createdFromResId }
        assertEquals(listOf(android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_mylocation, android.R.drawable.ic_menu_close_clear_cancel), icons)

        assertEquals(true, host.call("ts-floatingWindow", 4, "World"))
        assertEquals("World", all(window, TextView::class.java)[1].text.toString())

        assertEquals(true, host.call("ts-floatingWindow", 3))
        assertTrue(overlays().isEmpty())
        assertEquals(false, host.call("ts-floatingWindow", 5))
    }

    @Test
    fun showTakesTheIconsThatTheOptionsGiveFromTheirUrls() {
        // Builds a 4x4 PNG in memory and serves it from a loopback server on a port the system
        // picks.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/close.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { body -> body.write(png) } }
        server.start()
        try {
            host.grant(Manifest.permission.SYSTEM_ALERT_WINDOW)
            // Only the third icon URL is given; the two empty ones keep their fallbacks.
            assertEquals(true, host.call("ts-floatingWindow", 2, "Hello", false, "", true, "", "", "http://localhost:${server.address.port}/close.png"))
            val buttons = all(overlays().single(), ImageButton::class.java)
            // The icon loads asynchronously, so this waits up to 200 times 20 ms; a bitmap 4 wide
            // proves it came from the server.
            repeat(200) { if (buttons[2].drawable == null) host.waitFor(20) }
            assertEquals(4, (buttons[2].drawable as BitmapDrawable).bitmap.width)
            assertEquals(android.R.drawable.ic_menu_mylocation, shadowOf(buttons[1].drawable).createdFromResId)
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun showFailsWithoutPermissionAndUpdateTextFailsBeforeShow() {
        assertEquals(false, host.call("ts-floatingWindow", 2, "Hello", false, "", true))
        assertTrue(overlays().isEmpty())
        assertEquals(false, host.call("ts-floatingWindow", 5))
        // Changing the text before any window is shown returns false.
        assertEquals(false, host.call("ts-floatingWindow", 4, "World", "Welt"))
    }
}
