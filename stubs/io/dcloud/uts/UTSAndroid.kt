// Stand-in for the uni-app x runtime's UTSAndroid: the host's current activity, the application
// context, and the host's path forms turned into absolute paths under the app's directories.
package io.dcloud.uts

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.Executors

object UTSAndroid {
    /** Set by the host when it starts and when its page changes. */
    var application: Application? = null
    var activity: Activity? = null

    val appContext: Context?
        @JvmName("appContextValue") get() = application

    fun getAppContext(): Context? = application

    fun getUniActivity(): Activity? = activity

    /** Where the app's bundled resources ("static/...", "/static/...") lie. */
    fun getResourcePath(path: String): String? {
        val context = application ?: return null
        return File(File(context.filesDir, "apps/www"), path.removePrefix("_www/").trimStart('/')).absolutePath
    }

    /**
     * "file://" is dropped, an absolute path stays; "static/" and "_www/" are resources,
     * "_doc/" and any other relative path lie under the app's files directory.
     */
    fun convert2AbsFullPath(path: String): String {
        val context = application ?: return path
        val plain = path.removePrefix("file://")
        return when {
            plain.startsWith("/static/") || plain.startsWith("static/") || plain.startsWith("_www/") -> getResourcePath(plain)!!
            plain.startsWith("/") -> plain
            else -> File(context.filesDir, plain.removePrefix("_doc/")).absolutePath
        }
    }

    private val activityResultListeners = ArrayList<(Int, Int, Intent?) -> Unit>()

    fun onAppActivityResult(listener: (Int, Int, Intent?) -> Unit) { activityResultListeners += listener }

    fun offAppActivityResult(listener: ((Int, Int, Intent?) -> Unit)?) {
        if (listener == null) activityResultListeners.clear() else activityResultListeners.remove(listener)
    }

    /** The host's page forwards each activity result here. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultListeners.toList().forEach { it(requestCode, resultCode, data) }
    }

    fun checkSystemPermissionGranted(activity: Activity, permissions: List<String>): Boolean =
        permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Asks the system for the permissions; the answer is what the user has granted: success with all
     * of them granted, else fail with those still denied.
     */
    fun requestSystemPermission(
        activity: Activity,
        permissions: List<String>,
        success: (Boolean, List<String>) -> Unit,
        fail: (Boolean, List<String>) -> Unit
    ) {
        activity.requestPermissions(permissions.toTypedArray(), 0x5A17)
        main.post {
            val denied = permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
            if (denied.isEmpty()) success(true, permissions) else fail(false, denied)
        }
    }

    /** JavaScript's typeof for the values a module hands around. */
    fun `typeof`(value: Any?): String = when (value) {
        null -> "object"
        is String -> "string"
        is Number -> "number"
        is Boolean -> "boolean"
        is Function<*> -> "function"
        else -> "object"
    }

    private val main = Handler(Looper.getMainLooper())
    private val io = Executors.newCachedThreadPool()

    class Dispatcher(private val run: (Runnable) -> Unit) {
        fun async(task: (Any?) -> Unit, param: Any? = null) = run(Runnable { task(param) })
    }

    /** "main" runs on the main looper, any other name on a background thread. */
    fun getDispatcher(name: String?): Dispatcher =
        if (name == "main") Dispatcher { main.post(it) } else Dispatcher { io.execute(it) }
}
