/*
 * Routes numbered calls from the script side to a recording manager class and three package-level
 * functions, all under the module name "ts-record". A single registered lambda receives a method
 * id and an argument array. A `when` over the id selects one branch. Each branch checks the
 * argument count, casts the arguments to their expected Kotlin types, makes the call and hands the
 * result back to the bridge. Instance branches carry the target object as the first argument. The
 * constructor, companion and top-level branches carry no target object.
 */
package uts.sdk.modules.tsRecord

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Has no state of its own. Its only member is the companion function, which must run before the
 * bridge can route any "ts-record" call here.
 */
class UniUTSMethodRegister {
    companion object {
        /**
         * Each call registers the same lambda again under the same module name. What happens on a
         * repeated registration depends on UTSBridge.
         */
        fun registerUTSMethod() {
            // Every branch of the `when` below ends in either a `return@registerUTSMethod` or a
            // throw, so the lambda's result is always the value of the chosen call. The ids follow
            // a fixed numbering: 0–5 are property accessors, 6 is the constructor, 7–28 are
            // instance methods, 29–40 are companion functions and 41–43 are package-level
            // functions. The script side must send exactly these numbers.
            UTSBridge.registerUTSMethod("ts-record") { methodId, args ->
                when {
    // `numberEquals` compares the incoming id, which comes from the bridge as a number, against
    // each integer in turn. The first branch that matches wins, so ids must stay unique. In every
    // accessor, args[0] is the RecordManager target, and the cast throws if the bridge passed
    // something else.
    numberEquals(methodId, 0) -> { // RecordManager.quality getter
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.quality
                    }
                        // Setters take [target, newValue] and always return true once the
                        // assignment runs. For example, a script write of quality arrives as args
                        // = [manager, someString]. A value that is not a String makes the cast
                        // throw before any assignment happens.
                        numberEquals(methodId, 1) -> { // RecordManager.quality setter
                        val that = args[0] as RecordManager
                        that.quality = args[1] as String
                        return@registerUTSMethod true
                    }
                        numberEquals(methodId, 2) -> { // RecordManager.isActive getter
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.isActive
                    }
                        // Same pattern as the quality setter, but the value must be a Boolean.
                        // Passing a number or a string fails at the cast.
                        numberEquals(methodId, 3) -> { // RecordManager.isActive setter
                        val that = args[0] as RecordManager
                        that.isActive = args[1] as Boolean
                        return@registerUTSMethod true
                    }
                        numberEquals(methodId, 4) -> { // RecordManager.debug getter
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.debug
                    }
                        numberEquals(methodId, 5) -> { // RecordManager.debug setter
                        val that = args[0] as RecordManager
                        that.debug = args[1] as Boolean
                        return@registerUTSMethod true
                    }
                        // The constructor is the only instance-related branch without a target in
                        // args[0]. The arguments are the constructor's own parameters, and the new
                        // object is wrapped by registerJavaScriptClassInstance so the script side
                        // gets a handle it can pass back later as args[0].
                        numberEquals(methodId, 6) -> { // RecordManager.constructor
                // Only the zero-argument and the one-String overloads are accepted. For example, 2
                // arguments fall to `else` and produce "got 2 parameters".
                when (args.size) {
        0 -> {
                                    return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(RecordManager())
                                }
                       1 -> {
                                    return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(RecordManager(args[0] as String))
                                }
                       else -> throw UTSError("RecordManager.constructor parameters length error, got ${args.size} parameters")
                    }
                    }
                        numberEquals(methodId, 7) -> { // RecordManager.setRecordingQuality
                        // args.size counts the target as well, so one script parameter means size
                        // 2. The error message subtracts 1 to report what the script caller
                        // actually passed. For example, args = [manager] fails here with "got 0
                        // parameters".
                        if (args.size != 2) {
                            throw UTSError("RecordManager.setRecordingQuality parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.setRecordingQuality(args[1] as String)
                    }
                        numberEquals(methodId, 8) -> { // RecordManager.getRecordingQuality
                        // Getter-style methods accept only the target. Any extra argument, even an
                        // ignored one, is rejected rather than dropped.
                        if (args.size != 1) {
                            throw UTSError("RecordManager.getRecordingQuality parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.getRecordingQuality()
                    }
                        numberEquals(methodId, 9) -> { // RecordManager.setRecordingSource
                        if (args.size != 2) {
                            throw UTSError("RecordManager.setRecordingSource parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.setRecordingSource(args[1] as String)
                    }
                        numberEquals(methodId, 10) -> { // RecordManager.getRecordingSource
                        if (args.size != 1) {
                            throw UTSError("RecordManager.getRecordingSource parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.getRecordingSource()
                    }
                        // Returns the manager's answer directly. No conversion is applied to the
                        // value on its way back through the bridge.
                        numberEquals(methodId, 11) -> { // RecordManager.isInternalRecordingAvailable
                        if (args.size != 1) {
                            throw UTSError("RecordManager.isInternalRecordingAvailable parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.isInternalRecordingAvailable()
                    }
                        // Takes one String parameter, checked and cast in the same way as
                        // setRecordingSource.
                        numberEquals(methodId, 12) -> { // RecordManager.switchRecordingSource
                        if (args.size != 2) {
                            throw UTSError("RecordManager.switchRecordingSource parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.switchRecordingSource(args[1] as String)
                    }
                        // Lifecycle calls (start, stop, pause, resume) all have the same shape:
                        // the target only, size 1. Their order and validity are decided inside
                        // RecordManager, not here.
                        numberEquals(methodId, 13) -> { // RecordManager.startRecording
                        if (args.size != 1) {
                            throw UTSError("RecordManager.startRecording parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.startRecording()
                    }
                        numberEquals(methodId, 14) -> { // RecordManager.stopRecording
                        if (args.size != 1) {
                            throw UTSError("RecordManager.stopRecording parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.stopRecording()
                    }
                        numberEquals(methodId, 15) -> { // RecordManager.pauseRecording
                        if (args.size != 1) {
                            throw UTSError("RecordManager.pauseRecording parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.pauseRecording()
                    }
                        numberEquals(methodId, 16) -> { // RecordManager.resumeRecording
                        if (args.size != 1) {
                            throw UTSError("RecordManager.resumeRecording parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.resumeRecording()
                    }
                        numberEquals(methodId, 17) -> { // RecordManager.isRecording
                        if (args.size != 1) {
                            throw UTSError("RecordManager.isRecording parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.isRecording()
                    }
                        // The status queries in this range follow the same target-only pattern.
                        // The bridge returns their values as-is.
                        numberEquals(methodId, 18) -> { // RecordManager.isStreaming
                        if (args.size != 1) {
                            throw UTSError("RecordManager.isStreaming parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.isStreaming()
                    }
                        numberEquals(methodId, 19) -> { // RecordManager.getStatus
                        if (args.size != 1) {
                            throw UTSError("RecordManager.getStatus parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.getStatus()
                    }
                        // Event registration branches take [target, callback]. args[1] must be a
                        // UTSCallback, not a plain function.
                        numberEquals(methodId, 20) -> { // RecordManager.onRecordingEvent
                        if (args.size != 2) {
                            throw UTSError("RecordManager.onRecordingEvent parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        // Reuse the callback's cached function, creating and caching it on first use
                        var fnJS = (args[1] as UTSCallback).fnJS
                        // The wrapper is stored on the UTSCallback itself. Registering the same
                        // callback object again therefore hands RecordManager the identical
                        // function instance instead of a fresh wrapper.
                        if (fnJS == null) {
                            // The wrapper only forwards the String argument to the script callback
                            // through invoke. It adds no filtering or thread switching here.
                            fnJS = fun(res: String): Unit {
                                (args[1] as UTSCallback).invoke(res)
                            }
                            (args[1] as UTSCallback).fnJS = fnJS
                        }
                        // The cast restores the function type the manager method expects. `fnJS`
                        // is held on the callback without that parameter type.
                        return@registerUTSMethod that.onRecordingEvent(fnJS as (String) -> Unit)
                    }
                        numberEquals(methodId, 21) -> { // RecordManager.onRecordingStateChange
                        if (args.size != 2) {
                            throw UTSError("RecordManager.onRecordingStateChange parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        // Same caching as onRecordingEvent, with a String state value forwarded to
                        // the script.
                        var fnJS = (args[1] as UTSCallback).fnJS
                        if (fnJS == null) {
                            fnJS = fun(state: String): Unit {
                                (args[1] as UTSCallback).invoke(state)
                            }
                            (args[1] as UTSCallback).fnJS = fnJS
                        }
                        return@registerUTSMethod that.onRecordingStateChange(fnJS as (String) -> Unit)
                    }
                        numberEquals(methodId, 22) -> { // RecordManager.onAudioStream
                        if (args.size != 2) {
                            throw UTSError("RecordManager.onAudioStream parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        var fnJS = (args[1] as UTSCallback).fnJS
                        if (fnJS == null) {
                            // Here the forwarded value is an ArrayBuffer rather than a String. The
                            // wrapper passes it to invoke unchanged.
                            fnJS = fun(buffer: ArrayBuffer): Unit {
                                (args[1] as UTSCallback).invoke(buffer)
                            }
                            (args[1] as UTSCallback).fnJS = fnJS
                        }
                        return@registerUTSMethod that.onAudioStream(fnJS as (ArrayBuffer) -> Unit)
                    }
                        // Takes no script parameter, only the target.
                        numberEquals(methodId, 23) -> { // RecordManager.useNativeSocketAudioStream
                        if (args.size != 1) {
                            throw UTSError("RecordManager.useNativeSocketAudioStream parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.useNativeSocketAudioStream()
                    }
                        numberEquals(methodId, 24) -> { // RecordManager.pauseNativeSocketAudioStream
                        // This is the one native-socket method that takes a parameter: a single
                        // Boolean, so size 2 is required. For example, [manager, true] passes,
                        // while [manager, "true"] fails at the cast.
                        if (args.size != 2) {
                            throw UTSError("RecordManager.pauseNativeSocketAudioStream parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.pauseNativeSocketAudioStream(args[1] as Boolean)
                    }
                        numberEquals(methodId, 25) -> { // RecordManager.resumeNativeSocketAudioStream
                        if (args.size != 1) {
                            throw UTSError("RecordManager.resumeNativeSocketAudioStream parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.resumeNativeSocketAudioStream()
                    }
                        // The two path getters (26 and 27) are separate ids. Each returns whatever
                        // its manager method yields.
                        numberEquals(methodId, 26) -> { // RecordManager.getRecordingFilePath
                        if (args.size != 1) {
                            throw UTSError("RecordManager.getRecordingFilePath parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.getRecordingFilePath()
                    }
                        numberEquals(methodId, 27) -> { // RecordManager.getRecordingM4aFilePath
                        if (args.size != 1) {
                            throw UTSError("RecordManager.getRecordingM4aFilePath parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.getRecordingM4aFilePath()
                    }
                        // Takes the target only. Any later use of the same handle is still routed
                        // normally by this dispatcher; this file does not track disposed
                        // instances.
                        numberEquals(methodId, 28) -> { // RecordManager.cleanup
                        if (args.size != 1) {
                            throw UTSError("RecordManager.cleanup parameters length error, got ${args.size - 1} parameters")
                        }
                        val that = args[0] as RecordManager
                        return@registerUTSMethod that.cleanup()
                    }
                                            // From here to id 40, calls go to RecordManager's
                                            // companion, so there is no target in args. The count
                                            // is compared directly and reported unadjusted. For
                                            // example, args = [x] fails with "got 1 parameters".
                                            numberEquals(methodId, 29) -> { // RecordManager.isNativeRecordingActive
                        if (args.size != 0) {
                            throw UTSError("RecordManager.isNativeRecordingActive parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.isNativeRecordingActive()
                    }
                                            numberEquals(methodId, 30) -> { // RecordManager.isPersistedRecordingSessionActive
                        if (args.size != 0) {
                            throw UTSError("RecordManager.isPersistedRecordingSessionActive parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.isPersistedRecordingSessionActive()
                    }
                                            // Called without any instance, so it acts at the
                                            // companion level regardless of which managers exist.
                                            numberEquals(methodId, 31) -> { // RecordManager.forceStopNativeRecordingSession
                        if (args.size != 0) {
                            throw UTSError("RecordManager.forceStopNativeRecordingSession parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.forceStopNativeRecordingSession()
                    }
                                            numberEquals(methodId, 32) -> { // RecordManager.getRecordingAbnormalExitReason
                        if (args.size != 0) {
                            throw UTSError("RecordManager.getRecordingAbnormalExitReason parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.getRecordingAbnormalExitReason()
                    }
                                            // This companion function takes a single String at
                                            // args[0], because no target occupies that slot.
                                            numberEquals(methodId, 33) -> { // RecordManager.markRecordingAbnormalExit
                        if (args.size != 1) {
                            throw UTSError("RecordManager.markRecordingAbnormalExit parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.markRecordingAbnormalExit(args[0] as String)
                    }
                                            numberEquals(methodId, 34) -> { // RecordManager.clearRecordingAbnormalExit
                        if (args.size != 0) {
                            throw UTSError("RecordManager.clearRecordingAbnormalExit parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.clearRecordingAbnormalExit()
                    }
                                            // The one Boolean at args[0] is passed straight
                                            // through. A missing or non-Boolean value fails at the
                                            // count check or the cast.
                                            numberEquals(methodId, 35) -> { // RecordManager.markAppForegroundState
                        if (args.size != 1) {
                            throw UTSError("RecordManager.markAppForegroundState parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.markAppForegroundState(args[0] as Boolean)
                    }
                                            // Zero-argument companion call. Its return value goes
                                            // to the script unchanged.
                                            numberEquals(methodId, 36) -> { // RecordManager.checkAndResumeAfterInterruption
                        if (args.size != 0) {
                            throw UTSError("RecordManager.checkAndResumeAfterInterruption parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.checkAndResumeAfterInterruption()
                    }
                                            numberEquals(methodId, 37) -> { // RecordManager.getRecordingDebugDirectoryPath
                        if (args.size != 0) {
                            throw UTSError("RecordManager.getRecordingDebugDirectoryPath parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.getRecordingDebugDirectoryPath()
                    }
                                            // Ids 38 and 39 are distinct entries with distinct
                                            // companion functions. Neither is derived from the
                                            // other here.
                                            numberEquals(methodId, 38) -> { // RecordManager.listRecordingDebugFiles
                        if (args.size != 0) {
                            throw UTSError("RecordManager.listRecordingDebugFiles parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.listRecordingDebugFiles()
                    }
                                            numberEquals(methodId, 39) -> { // RecordManager.listRecordingDebugFilesJson
                        if (args.size != 0) {
                            throw UTSError("RecordManager.listRecordingDebugFilesJson parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.listRecordingDebugFilesJson()
                    }
                                            // The String at args[0] is handed over as-is. No path
                                            // or name validation happens in this dispatcher.
                                            numberEquals(methodId, 40) -> { // RecordManager.deleteRecordingDebugFile
                        if (args.size != 1) {
                            throw UTSError("RecordManager.deleteRecordingDebugFile parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod RecordManager.deleteRecordingDebugFile(args[0] as String)
                    }
                                            // Ids 41–43 call package-level functions of the same
                                            // names as companion ids 29, 30 and 31. They are
                                            // reached by their own ids, so the script side chooses
                                            // which one runs by the number it sends.
                                            numberEquals(methodId, 41) -> { // isNativeRecordingActive
                        if (args.size != 0) {
                            throw UTSError("isNativeRecordingActive parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod isNativeRecordingActive()
                    }
                                            numberEquals(methodId, 42) -> { // isPersistedRecordingSessionActive
                        if (args.size != 0) {
                            throw UTSError("isPersistedRecordingSessionActive parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod isPersistedRecordingSessionActive()
                    }
                                            // Last valid id. Any other number, including a
                                            // fractional one that matches no integer here, reaches
                                            // the `else` and throws a UTSError naming the id
                                            // formatted in base 10.
                                            numberEquals(methodId, 43) -> { // forceStopNativeRecordingSession
                        if (args.size != 0) {
                            throw UTSError("forceStopNativeRecordingSession parameters length error, got ${args.size} parameters")
                        }
                        return@registerUTSMethod forceStopNativeRecordingSession()
                    }
                                            else -> throw UTSError("methodId ${methodId.toString(10)} not found in module ts-record")
                }
            }
        }
    }
}
