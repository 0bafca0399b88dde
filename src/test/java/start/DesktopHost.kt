package start

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import io.dcloud.uts.UTSBridge
import java.net.InetAddress
import java.net.InetSocketAddress
import org.robolectric.Shadows.shadowOf

/**
 * The start's part for ts-desktop, done by what lies around the app on a phone:
 * - "launcher", the home screen, which accepts pinned widgets: method 0 taps widget N, method 1 gives
 *   the size of the image that widget N shows, method 2 is the system's update of the widgets placed,
 *   sent once a widget is bound;
 * - "web", a web server on this machine: method 0 gives the URL of a file under
 *   src/test/resources/web, which it serves.
 */
object DesktopHost {
    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = DesktopHost::class.java.classLoader!!.getResourceAsStream("web" + exchange.requestURI.path)?.use { it.readBytes() }
                exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
                exchange.responseBody.use { if (bytes != null) it.write(bytes) }
            }
            start()
        }
    }

    fun url(path: String): String = "http://localhost:${server.address.port}/$path"

    /** Taps a widget on the home screen, as the user would: its click handler sends its PendingIntent. */
    fun tap(application: Application, widgetId: Int) {
        shadowOf(AppWidgetManager.getInstance(application)).getViewFor(widgetId).performClick()
    }

    /** The size of the image that a widget shows, or null when it shows none. */
    fun image(application: Application, widgetId: Int): String? {
        val view = shadowOf(AppWidgetManager.getInstance(application)).getViewFor(widgetId) ?: return null
        val images = ArrayList<ImageView>()
        fun collect(v: View) { if (v is ImageView) images += v; if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
        collect(view)
        val bitmap = (images.firstOrNull()?.drawable as? BitmapDrawable)?.bitmap ?: return null
        return "${bitmap.width}x${bitmap.height}"
    }

    /** The system's update: each of the app's widget providers is told which of its widgets are placed. */
    fun update(application: Application) {
        val manager = AppWidgetManager.getInstance(application)
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(application.packageName)
        application.packageManager.queryBroadcastReceivers(update, 0).forEach {
            val provider = ComponentName(it.activityInfo.packageName, it.activityInfo.name)
            val receiver = Class.forName(provider.className).getDeclaredConstructor().newInstance() as BroadcastReceiver
            receiver.onReceive(application, Intent(update).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(provider)))
        }
    }

    fun install(application: Application) {
        shadowOf(AppWidgetManager.getInstance(application)).setRequestPinAppWidgetSupported(true)
        UTSBridge.registerUTSMethod("launcher") { id, args ->
            when (id.toInt()) {
                0 -> tap(application, (args[0] as Number).toInt())
                1 -> image(application, (args[0] as Number).toInt())
                else -> update(application)
            }
        }
        UTSBridge.registerUTSMethod("web") { _, args -> url(args[0] as String) }
    }
}
