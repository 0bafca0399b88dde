/*
 * Registers the hy-googleSignIn bridge handler, which routes JS calls by method id to the login
 * and logout functions. Any other id, or a wrong argument count, throws a UTSError. Each JS
 * callback is wrapped once in a Kotlin function stored in its fnJS, and later calls with the same
 * callback reuse that wrapper.
 */
package uts.sdk.modules.hyGoogleSignIn

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * The values go to LoginOptions in the order nonce, clientId; a missing key gives null,
         * but a non-string value makes the cast throw.
         */
        fun createUTSLoginOptions(options: UTSJSONObject): LoginOptions = LoginOptions(
                options.get("nonce") as String?,
                options.get("clientId") as String?
            )

        @Suppress("UNCHECKED_CAST")
        fun registerUTSMethod() {
            // Method id 0 is login, 1 is logout
            UTSBridge.registerUTSMethod("hy-googleSignIn") { methodId: Number, args: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    if (args.size != 2) {
                        throw UTSError("login parameters length error, got ${args.size} parameters")
                    }
                    val options = createUTSLoginOptions(args[0] as UTSJSONObject)
                    // Reuse the wrapper cached on the JS callback, or create and cache one
                    var fnJS = (args[1] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = { result: UTSJSONObject ->
                            (args[1] as UTSCallback).invoke(result)
                        }
                        (args[1] as UTSCallback).fnJS = fnJS
                    }
                    // This cast is unchecked, so the method carries the suppression annotation.
                    login(options, fnJS as (result: UTSJSONObject) -> Unit)
                } else {
                    if (!numberEquals(methodId, 1)) {
                        throw UTSError("methodId ${methodId.toString(10)} not found in module hy-googleSignIn")
                    }
                    if (args.size != 1) {
                        throw UTSError("logout parameters length error, got ${args.size} parameters")
                    }
                    var fnJS = (args[0] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = { result: UTSJSONObject ->
                            (args[0] as UTSCallback).invoke(result)
                        }
                        (args[0] as UTSCallback).fnJS = fnJS
                    }
                    logout(fnJS as (result: UTSJSONObject) -> Unit)
                }
                // The handler returns Unit, because login and logout report their results only
                // through the callback.
                Unit
            }
        }
    }
}
