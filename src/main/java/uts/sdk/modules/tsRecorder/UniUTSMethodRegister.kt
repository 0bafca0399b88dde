/*
 * Registers one dispatcher for the ts-recorder module with UTSBridge. The dispatcher checks the
 * argument count for each numeric method id, then calls the matching recorder function. Id 1 also
 * converts its UTSJSONObject argument into RecorderOptions, wrapping each script callback as a
 * Kotlin function. The dispatcher is installed only when registerUTSMethod runs.
 */
package uts.sdk.modules.tsRecorder

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * 通过 UTSBridge 注册模块方法
 */
open class UniUTSMethodRegister() {
    companion object {
        fun registerUTSMethod() {
            @Suppress("UNCHECKED_CAST")
            UTSBridge.registerUTSMethod("ts-recorder", fun(methodId: Number, args: Array<Any?>): Any? {
                // Ids map in order: 0 prepare, 1 startRecording, 2 stopRecording, 3
                // cancelRecording, 4 isRecording, 5 getAmplitude.
                if (numberEquals(methodId, 0)) {
                    // A wrong argument count throws a UTSError naming the method and the count
                    // received, and the recorder is not called.
                    if (args.size != 0) {
                        throw UTSError("prepare parameters length error, got ${args.size} parameters")
                    }
                    // Unit-returning functions make the dispatcher return Unit; only ids 4 and 5
                    // return a real value.
                    return prepare()
                } else if (numberEquals(methodId, 1)) {
                    if (args.size != 1) {
                        throw UTSError("startRecording parameters length error, got ${args.size} parameters")
                    }
                    // An argument that is not a UTSJSONObject fails this cast with a
                    // ClassCastException, not a UTSError.
                    return startRecording(createUTSRecorderOptions(args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 2)) {
                    if (args.size != 0) {
                        throw UTSError("stopRecording parameters length error, got ${args.size} parameters")
                    }
                    return stopRecording()
                } else if (numberEquals(methodId, 3)) {
                    if (args.size != 0) {
                        throw UTSError("cancelRecording parameters length error, got ${args.size} parameters")
                    }
                    return cancelRecording()
                } else if (numberEquals(methodId, 4)) {
                    if (args.size != 0) {
                        throw UTSError("isRecording parameters length error, got ${args.size} parameters")
                    }
                    return isRecording()
                } else if (numberEquals(methodId, 5)) {
                    if (args.size != 0) {
                        throw UTSError("getAmplitude parameters length error, got ${args.size} parameters")
                    }
                    return getAmplitude()
                } else {
                    // Any id outside 0 to 5 is rejected, and the id is printed in base 10.
                    throw UTSError("methodId ${methodId.toString(10)} not found in module ts-recorder")
                }
            })
        }

        /**
         * filePath is required, because a missing value fails the String cast. Absent numeric
         * fields become null, so startRecording applies its defaults. Each callback that is
         * present and non-null gets a Kotlin wrapper cached in the callback's fnJS. Converting the
         * same callback object again then reuses that wrapper instead of creating a new one.
         */
        fun createUTSRecorderOptions(options: UTSJSONObject): RecorderOptions {
            return RecorderOptions(options["filePath"] as String, options["sampleRate"] as Number?, options["channelCount"] as Number?, options["bitRate"] as Number?, options["maxDurationMs"] as Number?, if (options.hasOwnProperty("success") && options["success"] != null) {
                val f = options["success"] as UTSCallback;
                f.fnJS ?: fun(result: RecorderStartResult){
                    (options["success"] as UTSCallback).invoke(result);
                }.also {
                    f.fnJS = it;
                }
            } else {
                null
            } as ((RecorderStartResult) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) {
                val f = options["fail"] as UTSCallback;
                f.fnJS ?: fun(result: RecorderFail){
                    (options["fail"] as UTSCallback).invoke(result);
                }.also {
                    f.fnJS = it;
                }
            } else {
                null
            } as ((RecorderFail) -> Unit)?, if (options.hasOwnProperty("onStop") && options["onStop"] != null) {
                val f = options["onStop"] as UTSCallback;
                f.fnJS ?: fun(result: RecorderStopResult){
                    (options["onStop"] as UTSCallback).invoke(result);
                }.also {
                    f.fnJS = it;
                }
            } else {
                null
            } as ((RecorderStopResult) -> Unit)?)
        }
    }
}
