package start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.dcloud.uniapp.UniPageActivity
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The host's part under Robolectric: the page, the modules' registration, and what the OS would do
 * (starting what the code starts, answering activity results, granting permissions).
 */
class Host(private val out: (String) -> Unit = ::println) {
    val application: Application = RuntimeEnvironment.getApplication()
    val activity: Activity = Robolectric.buildActivity(UniPageActivity::class.java).setup().get()
    private val results = HashMap<Int, Any?>()
    private var lastStarted: Intent? = null
    private val startedActivities = ArrayList<Activity>()
    private val services = HashMap<Class<*>, android.app.Service>()
    private var startId = 0
    /** Maps a calls file's special argument object to a host value; null leaves it to the others. */
    private val argumentMappers = ArrayList<(kotlin.collections.Map<String, Any?>) -> Any?>()

    init {
        // The device is on Wi-Fi with internet, as a phone usually is.
        val connectivity = application.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // What each part of the host sets up before the modules register:
        DeviceAacEncoder.register()
        Recording.setUp(application)
        System.getProperty("socket.echo.port")?.let { EchoServer.listen(it.toInt()) }
        DesktopHost.install(application)
        // The device's calendar provider.
        Robolectric.setupContentProvider(calendar.CalendarProviderStandIn::class.java, android.provider.CalendarContract.AUTHORITY)
        // The device's media framework reads an audio track from files/video/clip.mp4; with
        // -Dshare=FILE[,FILE...] another app shares those files to this one.
        File(application.filesDir, "video/clip.mp4").let { video ->
            video.parentFile!!.mkdirs()
            video.writeBytes(ByteArray(256))
            org.robolectric.shadows.ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(video.path),
                android.media.MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), ByteArray(4096) { it.toByte() })
        }
        // The document picker's storage: content://com.android.externalstorage.documents/document/clip.mp4
        // is files/documents/clip.mp4.
        shadowOf(application.contentResolver).registerOutputStreamSupplier(Uri.parse("content://com.android.externalstorage.documents/document/clip.mp4")) {
            File(application.filesDir, "documents/clip.mp4").apply { parentFile!!.mkdirs() }.outputStream()
        }
        System.getProperty("share").orEmpty().split(",").filter { it.isNotEmpty() }.map { Uri.fromFile(File(it).absoluteFile) }.takeIf { it.isNotEmpty() }?.let {
            val send = if (it.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, it[0])
                else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(it))
            Robolectric.buildActivity(com.dordevex.tinrec.ShareReceiverActivity::class.java, send).setup()
        }
        argumentMappers += { map -> (map["\$element"] as? String)?.let { name -> object : io.dcloud.uniappxv.runtime.UniNativeViewElement(activity) {
            override fun bindAndroidView(view: android.view.View) { out("$name: bound ${view.javaClass.simpleName}"); super.bindAndroidView(view) }
            override fun dispatchEvent(event: io.dcloud.uniappxv.runtime.UniNativeViewEvent) { out("$name: ${event.type} ${JSON.stringify(event.detail)}"); super.dispatchEvent(event) }
        } } }
        File("src/test/java/start/calls/static").copyRecursively(File(application.filesDir, "apps/www/static"), overwrite = true)
        OpenSchemaHost.install(application)
        // No system credential service (as before Android 14): sign-in goes to the provider that the manifest names.
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability(android.content.Context.CREDENTIAL_SERVICE, false)
        uts.sdk.modules.alicloudPush.AliyunPushAndroidHookProxy().onCreate(application)
        // The push cloud's side: sends a push to this device (0); the user taps (1) or swipes away (2) its notification.
        UTSBridge.registerUTSMethod("alicloud-push-channel") { id, args ->
            val channel = com.alibaba.sdk.android.push.PushChannel
            when (id.toInt()) {
                0 -> channel.send(application, JSON.stringify(args[0]))
                1 -> channel.open(application, args[0] as String)
                else -> channel.dismiss(application, args[0] as String)
            }
        }
        registerModules()
    }

    /** Every module on the class path registers its dispatcher, as the host does at start. */
    private fun registerModules() {
        val roots = javaClass.classLoader!!.getResources("uts/sdk/modules").toList().map { File(it.toURI()) }
        roots.flatMap { it.listFiles()!!.asList() }.filter { File(it, "UniUTSMethodRegister.class").exists() }.sortedBy { it.name }.forEach {
            val register = Class.forName("uts.sdk.modules.${it.name}.UniUTSMethodRegister")
            val companion = register.getDeclaredField("Companion").get(null)
            companion.javaClass.getMethod("registerUTSMethod").invoke(companion)
        }
    }

    fun call(module: String, methodId: Int, vararg args: Any?): Any? = UTSBridge.call(module, methodId, arrayOf(*args))

    /** Lets the main looper and background work run for that long, doing the OS's part meanwhile. */
    fun waitFor(ms: Long) {
        var left = ms
        do {
            Thread.sleep(minOf(left, 10))
            shadowOf(Looper.getMainLooper()).idleFor(minOf(left, 10), TimeUnit.MILLISECONDS)
            startStarted()
            left -= 10
        } while (left > 0)
    }

    fun grant(vararg permissions: String) {
        shadowOf(application).grantPermissions(*permissions)
        // The overlay permission is granted on its settings screen, which sets what Settings.canDrawOverlays reads.
        if (android.Manifest.permission.SYSTEM_ALERT_WINDOW in permissions) org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
    }

    /** Answers the last activity started for a result, as that activity would. */
    fun answer(resultCode: Int, data: String?) {
        val intent = lastStarted ?: error("no activity was started")
        shadowOf(activity).receiveResult(intent, resultCode, data?.let { Intent().setData(Uri.parse(it)) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the app's own activities and services that the code started, as the OS would. */
    fun startStarted() {
        val shadow = shadowOf(application)
        while (true) {
            val intent = shadow.nextStartedActivity ?: break
            lastStarted = intent
            out("started activity ${intent.component?.className ?: intent.action} ${intent.dataString ?: ""}".trimEnd())
            ownClass(intent, Activity::class.java)?.let { startedActivities += Robolectric.buildActivity(it, intent).setup().get() }
        }
        while (true) {
            val intent = shadow.nextStartedService ?: break
            out("started service ${intent.component?.className}")
            ownClass(intent, android.app.Service::class.java)?.let {
                val service = services.getOrPut(it) { Robolectric.buildService(it, intent).create().get() }
                service.onStartCommand(intent, 0, ++startId)
            }
        }
        while (true) {
            val intent = shadow.nextStoppedService ?: break
            out("stopped service ${intent.component?.className}")
            services.keys.firstOrNull { it.name == intent.component?.className }?.let { services.remove(it)!!.onDestroy() }
        }
    }

    /** Clicks what the user sees: the first shown view with that text (or class name) in the dialog on top, else in the activity on top. */
    fun tap(text: String) {
        val dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
        val top = startedActivities.lastOrNull { !it.isFinishing && !it.isDestroyed } ?: activity
        val view = find((dialog?.window ?: top.window).decorView, text)
        if (view == null) {
            out("tapped nothing: no \"$text\" shown")
        } else {
            out("tapped ${view.javaClass.simpleName}" + ((view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""))
            view.performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        startStarted()
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        (view as? TextView)?.text?.contains(text) == true || view.javaClass.simpleName == text -> view
        else -> (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), text) } }
    }

    private fun <T> ownClass(intent: Intent, type: Class<T>): Class<out T>? {
        val name = intent.component?.className ?: return null
        return runCatching { Class.forName(name).asSubclass(type) }.getOrNull()
    }

    /** Runs one line of a calls file and prints what comes of it. */
    fun runLine(number: Int, line: String) {
        val command = JSON.parse(line) as UTSJSONObject
        when {
            command["wait"] != null -> waitFor((command["wait"] as Number).toLong())
            command["tap"] != null -> tap(command["tap"] as String)
            command["grant"] != null -> grant(*(command["grant"] as List<*>).map { it as String }.toTypedArray())
            command["answer"] != null -> (command["answer"] as UTSJSONObject).let {
                answer((it["resultCode"] as Number).toInt(), it["data"] as String?)
            }
            else -> {
                val module = command["call"] as String
                val id = (command["id"] as Number).toInt()
                val args = ((command["args"] as List<*>?) ?: emptyList<Any?>()).map { argument(it) }
                val result = try {
                    call(module, id, *args.toTypedArray()).also { results[number] = it }
                        .let { JSON.stringify(if (it == Unit) null else it) }
                } catch (e: Throwable) {
                    "error: ${e.javaClass.simpleName}: ${e.message}"
                }
                out("#$number $module.$id -> $result")
                shadowOf(Looper.getMainLooper()).idle()
                startStarted()
            }
        }
    }

    /** Maps a calls file's JSON argument to what the host's JavaScript would hand over. */
    fun argument(value: Any?): Any? {
        if (value is UTSJSONObject) {
            val map = value.toMap()
            argumentMappers.firstNotNullOfOrNull { it(map) }?.let { return it }
            map["\$callback"]?.let { name -> return UTSCallback(name as String) { out("$name(${it.joinToString(", ") { a -> JSON.stringify(a) }})") } }
            map["\$settle"]?.let { name ->
                return { res: Any?, err: Any? -> out("$name(${JSON.stringify(res)}, ${JSON.stringify(err)})") }
            }
            map["\$ref"]?.let { return results[(it as Number).toInt()] }
            return UTSJSONObject(map.mapValues { argument(it.value) })
        }
        if (value is List<*>) return UTSArray(value.map { argument(it) })
        return value
    }

    fun run(file: File) {
        file.readLines().forEachIndexed { index, line ->
            if (line.isNotBlank()) runLine(index + 1, line)
        }
        waitFor(100)
    }
}
