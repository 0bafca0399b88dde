/*
 * Registers the module "ts-vibrate" with UTSBridge and dispatches calls by numeric method id 0 to
 * 3 to vibrate, vibrateSync, startRecordingReminderVibration and stopRecordingReminderVibration.
 * Before dispatching, it checks how many arguments were passed. The two factory functions turn
 * bridge JSON objects into typed option objects. Callback entries become Kotlin lambdas that
 * forward to the bridge callback. Each id accepts fixed argument counts, and any other count or an
 * unknown id throws UTSError.
 */
package uts.sdk.modules.tsVibrate

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * Each field is cast directly, so a missing or mistyped value makes the cast throw.
         */
        fun createUTSStartRecordingReminderOptions(options: UTSJSONObject): StartRecordingReminderOptions {
            return  StartRecordingReminderOptions(
                intervalMs = options.get("intervalMs") as Number,
                locale = options.get("locale") as String,
                initialElapsedSeconds = options.get("initialElapsedSeconds") as Number
            )
        }
        /**
         * The type may be null, which vibrate later treats as "light".
         */
        fun createUTSVibrateOptions(options: UTSJSONObject): VibrateOptions {
            return  VibrateOptions(
                type = options.get("type") as String?,
                success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                    // 复用已缓存的回调包装，避免重复创建
                    var fnJS: Any? = (options.get("success") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(arg0: VibrateResult) {
                            (options.get("success") as UTSCallback).invoke(arg0)
                        }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    // This unchecked cast relies on fnJS holding a one-argument function like the
                    // one built just above.
                    fnJS as (arg0: VibrateResult) -> Unit
                } else null,
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fnJS: Any? = (options.get("fail") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(arg0: VibrateFail) {
                            (options.get("fail") as UTSCallback).invoke(arg0)
                        }
                        (options.get("fail") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (arg0: VibrateFail) -> Unit
                } else null,
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var fnJS: Any? = (options.get("complete") as UTSCallback).fnJS
                    if (fnJS == null) {
                        // complete takes Any because vibrate passes it either a VibrateResult or a
                        // VibrateFail.
                        fnJS = fun(arg0: Any) {
                            (options.get("complete") as UTSCallback).invoke(arg0)
                        }
                        (options.get("complete") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (arg0: Any) -> Unit
                } else null
            )
        }
        fun registerUTSMethod() {
            // The id is compared by numeric value through numberEquals. For example, id 1 with
            // ["heavy"] routes to vibrateSync("heavy"), which vibrates for 100 ms.
            UTSBridge.registerUTSMethod("ts-vibrate", fun(methodId: Number, parameters: Array<Any?>): Any? {
                if (methodId.numberEquals(0)) {
                    when (parameters.size) {
                        0 -> {
                            // vibrate returns Unit, so for id 0 the caller learns the outcome only
                            // through callbacks.
                            return vibrate(null)
                        }
                        1 -> {
                            // An explicit null argument is handled the same as no argument, as
                            // null options.
                            return vibrate(if (parameters[0] == null) null else this.createUTSVibrateOptions(parameters[0] as UTSJSONObject))
                        }
                        else -> {
                            throw UTSError("vibrate parameters length error, got ${parameters.size} parameters")
                        }
                    }
                }
                else if (methodId.numberEquals(1)) {
                    when (parameters.size) {
                        0 -> {
                            return vibrateSync(null);
                        }
                        1 -> {
                            return vibrateSync(parameters[0] as String?);
                        }
                        else -> {
                            throw UTSError("vibrateSync parameters length error, got ${parameters.size} parameters");
                        }
                    }
                }
                else if (methodId.numberEquals(2)) {
                    when (parameters.size) {
                        // Unlike ids 0 and 1, id 2 needs exactly one argument, and zero arguments
                        // throws.
                        1 -> {
                            return startRecordingReminderVibration(this.createUTSStartRecordingReminderOptions(parameters[0] as UTSJSONObject));
                        }
                        else -> {
                            throw UTSError("startRecordingReminderVibration parameters length error, got ${parameters.size} parameters");
                        }
                    }
                }
                else if (methodId.numberEquals(3)) {
                    when (parameters.size) {
                        0 -> {
                            return stopRecordingReminderVibration();
                        }
                        else -> {
                            throw UTSError("stopRecordingReminderVibration parameters length error, got ${parameters.size} parameters");
                        }
                    }
                }
                // Reached only when no id matched, because every branch above either returns or
                // throws.
                throw UTSError("methodId ${methodId.toString(10)} not found in module ts-vibrate")
            })
        }
    }
}
