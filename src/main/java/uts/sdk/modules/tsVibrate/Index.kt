/*
 * Vibrates the device through Android's Vibrator service and reports the outcome as a
 * VibrateResult. It never throws: a missing context, a missing vibrator service or any exception
 * comes back as success = false. Both vibrate and vibrateSync default the type to "light" and call
 * performVibrate. vibrate then turns the result into success or fail callbacks, followed by
 * complete. The two reminder functions do no vibrating and always report success.
 */
package uts.sdk.modules.tsVibrate

import android.content.Context
import android.os.Vibrator
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

val UniErrorSubject = "sample-vibrate"

val VibrateErrors: Map<Number, String> = Map(
    _uA(
        _uA(9010001, "震动功能不支持"),
        _uA(9010002, "震动执行失败")
    )
)

fun performVibrate(type: String): VibrateResult {
    try {
        val context = UTSAndroid.getAppContext()
        if (context == null) {
            return VibrateResult(success = false, message = "无法获取应用上下文")
        }

        // 获取振动服务
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (vibrator == null) {
            return VibrateResult(success = false, message = "设备不支持震动功能")
        }

        if (type == "reminder") {
            // Waits 0 ms, then plays three 500 ms pulses separated by 200 ms pauses; a repeat
            // index of -1 plays the pattern once.
            val pattern: LongArray = longArrayOf(0, 500, 200, 500, 200, 500)
            vibrator.vibrate(pattern, -1)
        } else {
            // Any unlisted type falls to 30 ms, e.g. "foo" gives 30 while "heavy" gives 100.
            val milliseconds: Long = when (type) {
                "light" -> 10
                "medium" -> 50
                "heavy" -> 100
                "system" -> 200
                else -> 30
            }
            vibrator.vibrate(milliseconds)
        }


        return VibrateResult(success = true, message = "震动执行成功")

    } catch (e: Throwable) {
        return VibrateResult(success = false, message = "震动执行失败: $e")
    }
}

/**
 * 执行震动（异步）
 */
val vibrate = fun(options: VibrateOptions?){
    // A null options object and a null type both mean "light"; with null options no callback runs.
    val type = options?.type ?: "light"
    val result = performVibrate(type)
    if (result.success) {
        options?.success?.invoke(result)
        options?.complete?.invoke(result)
    } else {
        // The failure always carries code 9010002, whatever message performVibrate put in result.
        val failure = VibrateFailImpl(9010002)
        options?.fail?.invoke(failure)
        options?.complete?.invoke(failure)
    }
}

/**
 * 同步执行震动
 */
val vibrateSync = fun(type: String?): VibrateResult {
    return performVibrate(type ?: "light")
}

/**
 * Android 当前无需原生定时器，业务层定时触发 vibrate 即可。
 */
val startRecordingReminderVibration = fun(options: StartRecordingReminderOptions): VibrateResult {
    return VibrateResult(
        success = true,
        message = "Android 使用业务层定时提醒"
    )
}

val stopRecordingReminderVibration = fun(): VibrateResult {
    return VibrateResult(
        success = true,
        message = "Android 使用业务层定时提醒"
    )
}
