/*
 * Connects the JS side to nine module functions, from doInit to doShowInAppMessages, by
 * registering one handler with UTSBridge under the module name "ts-google-pay". Each call carries
 * a numeric method id and an argument array. The handler matches the id against 0 through 8 and
 * checks that there are exactly two arguments. It casts them to a UTSJSONObject and a UTSCallback
 * and passes both on, the callback as a plain Kotlin function. Every matched branch returns null
 * to the bridge, so results reach JS only through that callback, while an unmatched id or a wrong
 * argument count throws UTSError.
 */
package uts.sdk.modules.tsGooglePay

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds only a companion object, so registration is called on the class itself without creating an
 * instance.
 */
open class UniUTSMethodRegister {
    companion object {
        /**
         * Its only effect is the registration below; the lambda it passes runs later, once for
         * each call from JS.
         */
        fun registerUTSMethod() {
            // Dispatches calls from the JS side by method id to the module's exported functions.
            UTSBridge.registerUTSMethod("ts-google-pay") { methodId: Number, args: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    // The count is checked before any cast, so a call with one argument fails here
                    // with a message naming doInit and the count received, e.g. "got 1
                    // parameters", rather than with an index error on args[1].
                    if (args.size != 2) {
                        throw UTSError("doInit parameters length error, got " + args.size + " parameters")
                    } else {
                        // These casts throw if JS passed the wrong types, so a non-object first
                        // argument or a non-callback second argument stops the call before doInit
                        // runs.
                        val param0 = args[0] as UTSJSONObject
                        val callback1 = args[1] as UTSCallback
                        // The wrapper is built only when fnJS is empty, so a UTSCallback object
                        // that is reused across calls keeps its first wrapper and later calls skip
                        // this block.
                        if (callback1.fnJS === null) {
                            // The lambda accepts a nullable result and forwards it to invoke,
                            // turning the bridge callback into the one-argument Kotlin function
                            // that the module functions take.
                            callback1.fnJS = { param: GtCommonResult? ->
                                callback1.invoke(
                                    param
                                )
                            }
                        }
                        // Kotlin erases the parameter types of function types at run time, so this
                        // cast checks only that fnJS is a one-argument function, not that it takes
                        // GtCommonResult.
                        doInit(param0, callback1.fnJS as (param: GtCommonResult) -> Unit)
                    }
                    // Returning here means a call with id 0 never reaches the checks for later
                    // ids.
                    return@registerUTSMethod null
                }
                // doQuerySku and every branch after it repeat the doInit steps: the count check,
                // the two casts, the lazy wrapper and the null return. They differ only in the id,
                // the function called and the name in the error message.
                if (numberEquals(methodId, 1)) {
                    if (args.size != 2) {
                        throw UTSError("doQuerySku parameters length error, got " + args.size + " parameters")
                    } else {
                        val param0 = args[0] as UTSJSONObject
                        val callback1 = args[1] as UTSCallback
                        if (callback1.fnJS === null) {
                            callback1.fnJS = { param: GtCommonResult? ->
                                callback1.invoke(
                                    param
                                )
                            }
                        }
                        doQuerySku(param0, callback1.fnJS as (param: GtCommonResult) -> Unit)
                    }
                    return@registerUTSMethod null
                }
                if (numberEquals(methodId, 2)) {
                    if (args.size != 2) {
                        throw UTSError("doPay parameters length error, got " + args.size + " parameters")
                    } else {
                        val param0 = args[0] as UTSJSONObject
                        val callback1 = args[1] as UTSCallback
                        if (callback1.fnJS === null) {
                            callback1.fnJS = { param: GtCommonResult? ->
                                callback1.invoke(
                                    param
                                )
                            }
                        }
                        doPay(param0, callback1.fnJS as (param: GtCommonResult) -> Unit)
                    }
                    return@registerUTSMethod null
                }
                if (numberEquals(methodId, 3)) {
                    if (args.size != 2) {
                        throw UTSError("doPayAll parameters length error, got " + args.size + " parameters")
                    } else {
                        val param0 = args[0] as UTSJSONObject
                        val callback1 = args[1] as UTSCallback
                        if (callback1.fnJS === null) {
                            callback1.fnJS = { param: GtCommonResult? ->
                                callback1.invoke(
                                    param
                                )
                            }
                        }
                        doPayAll(param0, callback1.fnJS as (param: GtCommonResult) -> Unit)
                    }
                    return@registerUTSMethod null
                }
                if (numberEquals(methodId, 4)) {
                    if (args.size != 2) {
                        throw UTSError("doUpdateSubs parameters length error, got " + args.size + " parameters")
                    } else {
                        val param0 = args[0] as UTSJSONObject
                        val callback1 = args[1] as UTSCallback
                        if (callback1.fnJS === null) {
                            callback1.fnJS = { param: GtCommonResult? ->
                                callback1.invoke(
                                    param
                                )
                            }
                        }
                        doUpdateSubs(param0, callback1.fnJS as (param: GtCommonResult) -> Unit)
                    }
                    return@registerUTSMethod null
                }
                if (numberEquals(methodId, 5)) {
                    if (args.size != 2) {
                        throw UTSError("doConsume parameters length error, got " + args.size + " parameters")
                    } else {
                        val param0 = args[0] as UTSJSONObject
                        val callback1 = args[1] as UTSCallback
                        if (callback1.fnJS === null) {
                            callback1.fnJS = { param: GtCommonResult? ->
                                callback1.invoke(
                                    param
                                )
                            }
                        }
                        doConsume(param0, callback1.fnJS as (param: GtCommonResult) -> Unit)
                    }
                    return@registerUTSMethod null
                }
                if (numberEquals(methodId, 6)) {
                    if (args.size != 2) {
                        throw UTSError("doAcknowledgePurchase parameters length error, got " + args.size + " parameters")
                    } else {
                        val param0 = args[0] as UTSJSONObject
                        val callback1 = args[1] as UTSCallback
                        if (callback1.fnJS === null) {
                            callback1.fnJS = { param: GtCommonResult? ->
                                callback1.invoke(
                                    param
                                )
                            }
                        }
                        doAcknowledgePurchase(param0, callback1.fnJS as (param: GtCommonResult) -> Unit)
                    }
                    return@registerUTSMethod null
                }
                if (numberEquals(methodId, 7)) {
                    if (args.size != 2) {
                        throw UTSError("doQueryPurchases parameters length error, got " + args.size + " parameters")
                    } else {
                        val param0 = args[0] as UTSJSONObject
                        val callback1 = args[1] as UTSCallback
                        if (callback1.fnJS === null) {
                            callback1.fnJS = { param: GtCommonResult? ->
                                callback1.invoke(
                                    param
                                )
                            }
                        }
                        doQueryPurchases(param0, callback1.fnJS as (param: GtCommonResult) -> Unit)
                    }
                    return@registerUTSMethod null
                }
                // Only this last check has an else. Any id that matched none of 0 through 8, for
                // example 9 or -1, falls through every earlier if and is rejected there.
                if (numberEquals(methodId, 8)) {
                    if (args.size != 2) {
                        throw UTSError("doShowInAppMessages parameters length error, got " + args.size + " parameters")
                    } else {
                        val param0 = args[0] as UTSJSONObject
                        val callback1 = args[1] as UTSCallback
                        if (callback1.fnJS === null) {
                            callback1.fnJS = { param: GtCommonResult? ->
                                callback1.invoke(
                                    param
                                )
                            }
                        }
                        doShowInAppMessages(param0, callback1.fnJS as (param: GtCommonResult) -> Unit)
                    }
                    return@registerUTSMethod null
                } else {
                    // toString(10) writes the id in base 10, so an id of 9 produces "methodId 9
                    // not found in module ts-google-pay".
                    throw UTSError("methodId " + methodId.toString(10) + " not found in module ts-google-pay")
                }
            }
        }
    }
}
