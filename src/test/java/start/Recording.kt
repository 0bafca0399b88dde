// The device's part in recording under Robolectric: the microphone that Robolectric's AudioRecord
// reads, and the system handing the screen-capture consent's answer to the activity that asked.
package start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioRecord
import android.os.Bundle
import com.dordevex.tinrec.ProjectionPermissionActivity
import io.dcloud.uts.UTSAndroid
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

object Recording {
    private var forward: ((Int, Int, Intent?) -> Unit)? = null

    fun setUp(application: Application) {
        ShadowAudioRecord.setSourceProvider { Microphone(application, it.sampleRate) }
        // The start answers through the host's page, which forwards the result to the runtime; the
        // OS would hand it to the consent activity that asked for it.
        var asker: Activity? = null
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { if (activity is ProjectionPermissionActivity) asker = activity }
            override fun onActivityDestroyed(activity: Activity) { if (activity === asker) asker = null }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        })
        forward?.let { UTSAndroid.offAppActivityResult(it) }
        forward = { requestCode, resultCode, data ->
            asker?.takeUnless { it.isFinishing }?.let {
                ReflectionHelpers.callInstanceMethod(Activity::class.java, it, "onActivityResult",
                    ClassParameter.from(Int::class.javaPrimitiveType, requestCode),
                    ClassParameter.from(Int::class.javaPrimitiveType, resultCode), ClassParameter.from(Intent::class.java, data))
            }
        }
        UTSAndroid.onAppActivityResult(forward!!)
    }

    /** A 440 Hz tone at the record's rate, as fast as a microphone gives it; nothing without RECORD_AUDIO. */
    private class Microphone(private val context: Context, private val rate: Int) : ShadowAudioRecord.AudioRecordSource {
        private var sample = 0L

        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return AudioRecord.ERROR_INVALID_OPERATION
            }
            val count = size / 2
            Thread.sleep(count * 1000L / rate)
            for (i in 0 until count) {
                val value = (sin(2 * PI * 440 * sample++ / rate) * 8000).toInt()
                data[offset + 2 * i] = value.toByte()
                data[offset + 2 * i + 1] = (value shr 8).toByte()
            }
            return count * 2
        }
    }
}
