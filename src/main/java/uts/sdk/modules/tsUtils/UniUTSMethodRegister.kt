/*
 * Registers one dispatcher with UTSBridge under the module name "ts-utils", which maps method ids
 * 0 to 16 onto functions of the module. Each branch first checks how many entries are in options.
 * It then casts those entries to the expected types, calls the target and returns the target's
 * result, Unit or null. Script callbacks are turned into Kotlin lambdas and cached on each
 * UTSCallback's fnJS field. Promise-returning functions report back through a single two-argument
 * callback in options[0], and any id that matches no branch raises a UTSError.
 */
package uts.sdk.modules.tsUtils

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {
        /**
         * Installs the dispatcher lambda, which receives a numeric methodId and the positional
         * arguments for that call as options.
         */
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("ts-utils", { methodId: Number, options: Array<Any?> ->
                when {
                    numberEquals(methodId, 0) -> {
                        // Exactly three entries are expected: the input string, a success callback
                        // and a failure callback. Any other count throws before any cast runs.
                        if (options.size != 3) {
                            throw UTSError("convertWavToAacAsync parameters length error, got " + options.size + " parameters")
                        }
                        val input = options[0] as String
                        // Reuse the wrapper stored on the callback so repeated calls share one function instance
                        var onSuccess = (options[1] as UTSCallback).fnJS
                        if (onSuccess == null) {
                            // The wrapper forwards the three success values (a Boolean and two
                            // Strings) to the script callback in the same order.
                            val wrapper: (Boolean, String, String) -> Unit = { arg0, arg1, arg2 -> (options[1] as UTSCallback).invoke(arg0, arg1, arg2) }
                            onSuccess = wrapper
                            (options[1] as UTSCallback).fnJS = onSuccess
                        }
                        var onFail = (options[2] as UTSCallback).fnJS
                        if (onFail == null) {
                            // The failure wrapper forwards a single String to the script callback.
                            val wrapper: (String) -> Unit = { arg0 -> (options[2] as UTSCallback).invoke(arg0) }
                            onFail = wrapper
                            (options[2] as UTSCallback).fnJS = onFail
                        }
                        // At runtime a cast to a function type checks only its arity, such as
                        // Function3 for onSuccess, so argument types are checked when the lambda
                        // is called.
                        convertWavToAacAsync(input, onSuccess as (Boolean, String, String) -> Unit, onFail as (String) -> Unit)
                        // Returns Unit at once and does not wait for the conversion's callbacks to
                        // fire.
                        return@registerUTSMethod Unit
                    }
                    // This branch has the same shape as id 0 but calls convertWavToM4aAsync. A
                    // UTSCallback that was already used with id 0 brings along the wrapper cached
                    // on it there.
                    numberEquals(methodId, 1) -> {
                        if (options.size != 3) {
                            throw UTSError("convertWavToM4aAsync parameters length error, got " + options.size + " parameters")
                        }
                        val input = options[0] as String
                        var onSuccess = (options[1] as UTSCallback).fnJS
                        if (onSuccess == null) {
                            val wrapper: (Boolean, String, String) -> Unit = { arg0, arg1, arg2 -> (options[1] as UTSCallback).invoke(arg0, arg1, arg2) }
                            onSuccess = wrapper
                            (options[1] as UTSCallback).fnJS = onSuccess
                        }
                        var onFail = (options[2] as UTSCallback).fnJS
                        if (onFail == null) {
                            val wrapper: (String) -> Unit = { arg0 -> (options[2] as UTSCallback).invoke(arg0) }
                            onFail = wrapper
                            (options[2] as UTSCallback).fnJS = onFail
                        }
                        convertWavToM4aAsync(input, onSuccess as (Boolean, String, String) -> Unit, onFail as (String) -> Unit)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 2) -> {
                        // The one expected entry is a callback of the form (result, error). The
                        // message reports options.size - 1, so a call with 3 options is reported
                        // as having 2 parameters.
                        if (options.size != 1) {
                            throw UTSError("requestAudioPermission parameters length error, got " + (options.size - 1) + " parameters")
                        }
                        // The promise outcome goes to options[0], as (value, null) when it
                        // resolves and as (null, error) when it rejects. The dispatcher returns
                        // null without waiting for either.
                        requestAudioPermission()
                            .then({ returnValue: Any? -> (options[0] as (Any?, Any?) -> Unit)(returnValue, null) })
                            .`catch` { error: Any? -> (options[0] as (Any?, Any?) -> Unit)(null, error) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 3) -> {
                        // This check takes no arguments and hands the function's return value
                        // straight back to the bridge.
                        if (options.size != 0) {
                            throw UTSError("checkAudioPermission parameters length error, got " + options.size + " parameters")
                        }
                        return@registerUTSMethod checkAudioPermission()
                    }
                    numberEquals(methodId, 4) -> {
                        if (options.size != 1) {
                            // Like id 2, this expects only the result callback and reports the
                            // count minus one.
                            throw UTSError("requestNotificationPermission parameters length error, got " + (options.size - 1) + " parameters")
                        }
                        // The notification request settles through the same (value, null) and
                        // (null, error) callback pattern used by the audio request.
                        requestNotificationPermission()
                            .then({ returnValue: Any? -> (options[0] as (Any?, Any?) -> Unit)(returnValue, null) })
                            .`catch` { error: Any? -> (options[0] as (Any?, Any?) -> Unit)(null, error) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 5) -> {
                        if (options.size != 0) {
                            throw UTSError("checkNotificationPermission parameters length error, got " + options.size + " parameters")
                        }
                        return@registerUTSMethod checkNotificationPermission()
                    }
                    numberEquals(methodId, 6) -> {
                        if (options.size != 1) {
                            throw UTSError("setAppBadge parameters length error, got " + options.size + " parameters")
                        }
                        // The Number is passed on unconverted, so it is up to setAppBadge to
                        // handle fractional or negative values.
                        return@registerUTSMethod setAppBadge(options[0] as Number)
                    }
                    numberEquals(methodId, 7) -> {
                        if (options.size != 1) {
                            throw UTSError("nativeLocalFileExists parameters length error, got " + options.size + " parameters")
                        }
                        return@registerUTSMethod nativeLocalFileExists(options[0] as String)
                    }
                    numberEquals(methodId, 8) -> {
                        if (options.size != 1) {
                            throw UTSError("nativeLocalFileSize parameters length error, got " + options.size + " parameters")
                        }
                        // Like id 7, this takes one path String and returns the function's result
                        // unchanged.
                        return@registerUTSMethod nativeLocalFileSize(options[0] as String)
                    }
                    numberEquals(methodId, 9) -> {
                        if (options.size != 0) {
                            throw UTSError("getAndroidFilesDirAbsolutePath parameters length error, got " + options.size + " parameters")
                        }
                        // This returns the path string from getAndroidFilesDirAbsolutePath as is.
                        return@registerUTSMethod getAndroidFilesDirAbsolutePath()
                    }
                    numberEquals(methodId, 10) -> {
                        if (options.size != 2) {
                            throw UTSError("nativeCopyLocalFile parameters length error, got " + options.size + " parameters")
                        }
                        // The two Strings are passed in the order the script supplied them.
                        return@registerUTSMethod nativeCopyLocalFile(options[0] as String, options[1] as String)
                    }
                    numberEquals(methodId, 11) -> {
                        if (options.size != 1) {
                            throw UTSError("nativeDeleteLocalFile parameters length error, got " + options.size + " parameters")
                        }
                        return@registerUTSMethod nativeDeleteLocalFile(options[0] as String)
                    }
                    numberEquals(methodId, 12) -> {
                        if (options.size != 0) {
                            throw UTSError("disableLandscape parameters length error, got " + options.size + " parameters")
                        }
                        // A function that returns nothing yields Unit here, unlike the promise
                        // branches, which yield null.
                        disableLandscape()
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 13) -> {
                        if (options.size != 1) {
                            // The camera request expects one callback, and its error message also
                            // reports options.size - 1.
                            throw UTSError("requestCameraPermission parameters length error, got " + (options.size - 1) + " parameters")
                        }
                        requestCameraPermission()
                            .then({ returnValue: Any? -> (options[0] as (Any?, Any?) -> Unit)(returnValue, null) })
                            .`catch` { error: Any? -> (options[0] as (Any?, Any?) -> Unit)(null, error) }
                        return@registerUTSMethod null
                    }
                    numberEquals(methodId, 14) -> {
                        if (options.size != 0) {
                            throw UTSError("checkCameraPermission parameters length error, got " + options.size + " parameters")
                        }
                        return@registerUTSMethod checkCameraPermission()
                    }
                    numberEquals(methodId, 15) -> {
                        // Both entries must be Strings, and a non-String entry throws a
                        // ClassCastException instead of a UTSError.
                        if (options.size != 2) {
                            throw UTSError("showPermissionRequestTip parameters length error, got " + options.size + " parameters")
                        }
                        showPermissionRequestTip(options[0] as String, options[1] as String)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 16) -> {
                        if (options.size != 0) {
                            throw UTSError("hidePermissionRequestTip parameters length error, got " + options.size + " parameters")
                        }
                        // This takes no arguments and, like id 12, returns Unit.
                        hidePermissionRequestTip()
                        return@registerUTSMethod Unit
                    }
                }

                // This is reached only when no branch matched, because every branch either returns
                // or throws. The id is printed in base 10, so an id of 17 produces "methodId 17
                // not found in module ts-utils".
                throw UTSError("methodId " + methodId.toString(10) + " not found in module ts-utils")
            })
        }
    }
}
