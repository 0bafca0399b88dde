// Stand-in for the uni-app x runtime's UTSAndroid: the host's current activity, the application
// context, and the host's path forms turned into absolute paths under the app's directories.
package io.dcloud.uts

import android.app.Activity
import android.app.Application
import android.content.Context
import java.io.File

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
}
