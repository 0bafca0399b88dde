/*
 * Exposes the push module's native functions to JavaScript through a single UTSBridge handler
 * registered under the module name "alicloud-push". Each call arrives as a numeric method id plus
 * an array of positional arguments. The handler picks a branch by id, checks the argument count,
 * casts each argument to the Kotlin type expected at that position and calls the matching
 * function, passing null for every trailing optional parameter that was not supplied.
 * Function-valued arguments go through wrapCallback, which turns a UTSCallback into a Kotlin
 * lambda and caches that lambda on the callback. Ids 0 and 1 work as a pair: id 0 builds and
 * registers an AliyunPushAndroidHookProxy, and id 1 expects that instance back as its first
 * argument.
 */
package uts.sdk.modules.alicloudPush

import android.app.Application
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state. All behaviour lives in the companion object, so registration is done
 * with UniUTSMethodRegister.registerUTSMethod() and needs no instance.
 */
open class UniUTSMethodRegister {
    /**
     * wrapCallback is private and is used only by the dispatcher below. registerUTSMethod is the
     * only public entry point, and no call from JavaScript can be dispatched until it has run.
     */
    companion object {
        // Turns a JS callback argument into a Kotlin function, caching it on the callback for reuse
        @Suppress("UNCHECKED_CAST")
        private fun <T> wrapCallback(value: Any?): ((T) -> Unit)? {
            // An explicit null in a callback slot yields null. The called function therefore sees
            // the same value as when that trailing argument is left out entirely, so an explicit
            // null and an omitted argument behave alike for every optional callback.
            if (value == null) {
                return null
            }
            // Any non-null value must be a UTSCallback. If a string, number or other object lands
            // in a callback position, this cast throws ClassCastException, and the exception
            // propagates out of the dispatcher to the JavaScript caller.
            val callback = value as UTSCallback
            // fnJS serves as a per-callback cache. The first wrap of a UTSCallback stores a lambda
            // there, and every later wrap of the same object returns that stored lambda, so the
            // Kotlin function's identity stays stable across calls.
            var fnJS = callback.fnJS
            if (fnJS == null) {
                // The wrapper passes its single argument unchanged to callback.invoke. It performs
                // no conversion, so the value the Kotlin side supplies is exactly what the
                // callback receives.
                val wrapper: (T) -> Unit = { arg0 -> callback.invoke(arg0) }
                fnJS = wrapper
                callback.fnJS = fnJS
            }
            // Because of erasure, this cast does not check T at runtime. A lambda cached by an
            // earlier wrap with a different T is returned as it is. That still works because the
            // wrapper only forwards whatever argument it is given.
            return fnJS as (T) -> Unit
        }

        /**
         * Registers one handler for the whole module. Inside it, an if/else chain tests methodId
         * from 0 upward to 27. Every branch that matches either returns or throws, so control
         * reaches the final throw only for an id that no branch accepted.
         */
        fun registerUTSMethod() {
            // methodId is a generic Number and args holds the positional arguments in call order.
            // Each branch checks args.size before it indexes args, so a wrong count produces a
            // UTSError rather than an ArrayIndexOutOfBoundsException.
            UTSBridge.registerUTSMethod("alicloud-push", fun(methodId: Number, args: Array<Any?>): Any? {
                // numberEquals is used instead of == because methodId is typed Number. Kotlin's
                // boxed equality treats, for example, an Int 0 and a Double 0.0 as different
                // values, so == could miss a matching id.
                if (numberEquals(methodId, 0)) {
                    // The constructor takes no arguments. Any supplied argument is rejected before
                    // the proxy object is created, so a failed call leaves nothing behind to
                    // register.
                    if (args.size != 0) {
                        throw UTSError("AliyunPushAndroidHookProxy.constructor parameters length error, got " + args.size + " parameters")
                    }
                    // A new proxy is created on every id 0 call. Calling it twice yields two
                    // separate instances, each registered on its own.
                    val output1 = AliyunPushAndroidHookProxy()
                    // The caller receives whatever registerJavaScriptClassInstance returns for the
                    // new proxy. Later id 1 calls pass that same instance back in as args[0].
                    return UTSBridge.registerJavaScriptClassInstance(output1)
                } else if (numberEquals(methodId, 1)) {
                    if (args.size != 2) {
                        // The reported count leaves out the receiver slot. For example, a call
                        // with three entries reports 2 parameters.
                        throw UTSError("AliyunPushAndroidHookProxy.onCreate parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    @Suppress("USELESS_CAST")
                    val parameters1 = args[0] as AliyunPushAndroidHookProxy
                    @Suppress("USELESS_CAST")
                    val parameters2 = args[1] as Application
                    parameters1.onCreate(parameters2)
                    // onCreate produces no value for the caller, so Unit is returned.
                    return Unit
                } else if (numberEquals(methodId, 2)) {
                    // start takes two required strings followed by a PushInitResult callback and
                    // an IUniError callback, both optional. The argument count decides how many
                    // callbacks are filled. For example, three arguments give start(a, b,
                    // onResult, null).
                    when (args.size) {
                        2 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            // With only the two strings supplied, both callback slots are null.
                            start(parameters1, parameters2, null, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            // Only the third argument is wrapped here, typed to receive a
                            // PushInitResult. The IUniError slot stays null.
                            val parameters3 = wrapCallback<PushInitResult>(args[2])
                            start(parameters1, parameters2, parameters3, null)
                            return Unit
                        }
                        4 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            val parameters3 = wrapCallback<PushInitResult>(args[2])
                            // The fourth argument becomes an IUniError callback. If it is an
                            // explicit null, wrapCallback returns null and the call matches the
                            // three-argument form.
                            val parameters4 = wrapCallback<IUniError>(args[3])
                            start(parameters1, parameters2, parameters3, parameters4)
                            return Unit
                        }
                        else -> {
                            // Catches zero, one, or more than four arguments. The message reports
                            // args.size unchanged.
                            throw UTSError("start parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 3)) {
                    // initVendorChannel takes one required string plus an optional UTSJSONObject.
                    // With one argument, null is passed for the object.
                    when (args.size) {
                        1 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            // With a single argument, the optional object slot is passed as null.
                            initVendorChannel(parameters1, null)
                            return Unit
                        }
                        2 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as UTSJSONObject?
                            initVendorChannel(parameters1, parameters2)
                            return Unit
                        }
                        else -> {
                            // Any count other than 1 or 2 fails here, including zero.
                            throw UTSError("initVendorChannel parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 4)) {
                    // getDeviceId takes no arguments. Its value is returned to the caller instead
                    // of Unit.
                    if (args.size != 0) {
                        throw UTSError("getDeviceId parameters length error, got " + args.size + " parameters")
                    }
                    // The result is passed back exactly as getDeviceId returns it.
                    return getDeviceId()
                } else if (numberEquals(methodId, 5)) {
                    // copyText needs exactly one string. A missing or extra argument raises
                    // UTSError before anything is copied.
                    if (args.size != 1) {
                        throw UTSError("copyText parameters length error, got " + args.size + " parameters")
                    }
                    @Suppress("USELESS_CAST")
                    val parameters1 = args[0] as String
                    // Unlike most branches, this one forwards the callee's return value to
                    // JavaScript.
                    return copyText(parameters1)
                } else if (numberEquals(methodId, 6)) {
                    // bindAccount takes a required string, then an optional Response callback,
                    // then an optional IUniError callback. Counts 1, 2 and 3 select how many of
                    // the callbacks are present.
                    when (args.size) {
                        1 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            // With only the string supplied, both callbacks are null.
                            bindAccount(parameters1, null, null)
                            return Unit
                        }
                        2 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            // This callback is typed to receive a Response. Any non-callback value
                            // in this position throws in wrapCallback.
                            val parameters2 = wrapCallback<Response>(args[1])
                            bindAccount(parameters1, parameters2, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            val parameters2 = wrapCallback<Response>(args[1])
                            val parameters3 = wrapCallback<IUniError>(args[2])
                            bindAccount(parameters1, parameters2, parameters3)
                            return Unit
                        }
                        else -> {
                            throw UTSError("bindAccount parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 7)) {
                    // unbindAccount has no required argument. Zero arguments are valid and make
                    // both callbacks null.
                    when (args.size) {
                        0 -> {
                            // Called with no callbacks, so no result reaches JavaScript through
                            // this call.
                            unbindAccount(null, null)
                            return Unit
                        }
                        1 -> {
                            val parameters1 = wrapCallback<Response>(args[0])
                            unbindAccount(parameters1, null)
                            return Unit
                        }
                        2 -> {
                            val parameters1 = wrapCallback<Response>(args[0])
                            val parameters2 = wrapCallback<IUniError>(args[1])
                            unbindAccount(parameters1, parameters2)
                            return Unit
                        }
                        else -> {
                            throw UTSError("unbindAccount parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 8)) {
                    // addAlias uses the same shape as bindAccount: one string, then up to two
                    // callbacks chosen by count.
                    when (args.size) {
                        1 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            // The single-argument form passes null for both callbacks.
                            addAlias(parameters1, null, null)
                            return Unit
                        }
                        2 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            val parameters2 = wrapCallback<Response>(args[1])
                            addAlias(parameters1, parameters2, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            val parameters2 = wrapCallback<Response>(args[1])
                            val parameters3 = wrapCallback<IUniError>(args[2])
                            addAlias(parameters1, parameters2, parameters3)
                            return Unit
                        }
                        else -> {
                            throw UTSError("addAlias parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 9)) {
                    // removeAlias uses the same shape: one string, then up to two callbacks.
                    when (args.size) {
                        1 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            // The single-argument form passes null for both callbacks.
                            removeAlias(parameters1, null, null)
                            return Unit
                        }
                        2 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            val parameters2 = wrapCallback<Response>(args[1])
                            removeAlias(parameters1, parameters2, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            val parameters2 = wrapCallback<Response>(args[1])
                            val parameters3 = wrapCallback<IUniError>(args[2])
                            removeAlias(parameters1, parameters2, parameters3)
                            return Unit
                        }
                        else -> {
                            throw UTSError("removeAlias parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 10)) {
                    // bindTag requires a string array and a Number, followed by an optional
                    // String? and the two optional callbacks. For example, four arguments give
                    // bindTag(tags, n, s, onResponse, null).
                    when (args.size) {
                        2 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as Number
                            // With two arguments, the optional string and both callbacks are null.
                            bindTag(parameters1, parameters2, null, null, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as Number
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String?
                            bindTag(parameters1, parameters2, parameters3, null, null)
                            return Unit
                        }
                        4 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as Number
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String?
                            val parameters4 = wrapCallback<Response>(args[3])
                            bindTag(parameters1, parameters2, parameters3, parameters4, null)
                            return Unit
                        }
                        5 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as Number
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String?
                            val parameters4 = wrapCallback<Response>(args[3])
                            val parameters5 = wrapCallback<IUniError>(args[4])
                            bindTag(parameters1, parameters2, parameters3, parameters4, parameters5)
                            return Unit
                        }
                        else -> {
                            throw UTSError("bindTag parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 11)) {
                    // bindDeviceTag takes only the string array, then up to two callbacks as in
                    // bindAccount.
                    when (args.size) {
                        1 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            // Only the array is supplied here, so both callbacks are null.
                            bindDeviceTag(parameters1, null, null)
                            return Unit
                        }
                        2 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            val parameters2 = wrapCallback<Response>(args[1])
                            bindDeviceTag(parameters1, parameters2, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            val parameters2 = wrapCallback<Response>(args[1])
                            val parameters3 = wrapCallback<IUniError>(args[2])
                            bindDeviceTag(parameters1, parameters2, parameters3)
                            return Unit
                        }
                        else -> {
                            throw UTSError("bindDeviceTag parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 12)) {
                    // unbindTag mirrors bindTag position for position, so an argument list shaped
                    // for one is accepted by the other.
                    when (args.size) {
                        2 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as Number
                            // With two arguments, the optional string and both callbacks are null.
                            unbindTag(parameters1, parameters2, null, null, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as Number
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String?
                            unbindTag(parameters1, parameters2, parameters3, null, null)
                            return Unit
                        }
                        4 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as Number
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String?
                            val parameters4 = wrapCallback<Response>(args[3])
                            unbindTag(parameters1, parameters2, parameters3, parameters4, null)
                            return Unit
                        }
                        5 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as Number
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String?
                            val parameters4 = wrapCallback<Response>(args[3])
                            val parameters5 = wrapCallback<IUniError>(args[4])
                            unbindTag(parameters1, parameters2, parameters3, parameters4, parameters5)
                            return Unit
                        }
                        else -> {
                            throw UTSError("unbindTag parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 13)) {
                    // unbindDeviceTag mirrors bindDeviceTag: a string array followed by up to two
                    // callbacks.
                    when (args.size) {
                        1 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            // Only the array is supplied here, so both callbacks are null.
                            unbindDeviceTag(parameters1, null, null)
                            return Unit
                        }
                        2 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            val parameters2 = wrapCallback<Response>(args[1])
                            unbindDeviceTag(parameters1, parameters2, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters1 = args[0] as UTSArray<String>
                            val parameters2 = wrapCallback<Response>(args[1])
                            val parameters3 = wrapCallback<IUniError>(args[2])
                            unbindDeviceTag(parameters1, parameters2, parameters3)
                            return Unit
                        }
                        else -> {
                            throw UTSError("unbindDeviceTag parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 14)) {
                    // setBadgeNum takes a required Number, then an optional Response callback and
                    // an optional IUniError callback.
                    when (args.size) {
                        1 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            // With one argument, both callbacks are null.
                            setBadgeNum(parameters1, null, null)
                            return Unit
                        }
                        2 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            val parameters2 = wrapCallback<Response>(args[1])
                            setBadgeNum(parameters1, parameters2, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            val parameters2 = wrapCallback<Response>(args[1])
                            val parameters3 = wrapCallback<IUniError>(args[2])
                            setBadgeNum(parameters1, parameters2, parameters3)
                            return Unit
                        }
                        else -> {
                            throw UTSError("setBadgeNum parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 15)) {
                    // createChannel has 16 parameters: three required strings and a required
                    // Number, then twelve optional ones. Each extra argument fills the next slot
                    // and every slot past args.size is null, so valid counts run from 4 to 16. For
                    // example, seven arguments fill slots 1 to 7 and pass nine nulls.
                    when (args.size) {
                        4 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            // With only the four required values, all twelve optional slots are
                            // null, including both callback slots.
                            createChannel(parameters1, parameters2, parameters3, parameters4, null, null, null, null, null, null, null, null, null, null, null, null)
                            return Unit
                        }
                        5 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, null, null, null, null, null, null, null, null, null, null, null)
                            return Unit
                        }
                        6 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, null, null, null, null, null, null, null, null, null, null)
                            return Unit
                        }
                        7 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, null, null, null, null, null, null, null, null, null)
                            return Unit
                        }
                        8 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            @Suppress("USELESS_CAST")
                            val parameters8 = args[7] as Boolean?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, parameters8, null, null, null, null, null, null, null, null)
                            // Eight arguments leave slots 9 to 16 null.
                            return Unit
                        }
                        9 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            @Suppress("USELESS_CAST")
                            val parameters8 = args[7] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters9 = args[8] as String?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, parameters8, parameters9, null, null, null, null, null, null, null)
                            // Nine arguments add the String? in slot 9 and leave seven nulls.
                            return Unit
                        }
                        10 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            @Suppress("USELESS_CAST")
                            val parameters8 = args[7] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters9 = args[8] as String?
                            @Suppress("USELESS_CAST")
                            val parameters10 = args[9] as Number?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, parameters8, parameters9, parameters10, null, null, null, null, null, null)
                            return Unit
                        }
                        11 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            @Suppress("USELESS_CAST")
                            val parameters8 = args[7] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters9 = args[8] as String?
                            @Suppress("USELESS_CAST")
                            val parameters10 = args[9] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters11 = args[10] as Number?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, parameters8, parameters9, parameters10, parameters11, null, null, null, null, null)
                            // Eleven arguments leave five trailing nulls.
                            return Unit
                        }
                        12 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            @Suppress("USELESS_CAST")
                            val parameters8 = args[7] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters9 = args[8] as String?
                            @Suppress("USELESS_CAST")
                            val parameters10 = args[9] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters11 = args[10] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters12 = args[11] as Number?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, parameters8, parameters9, parameters10, parameters11, parameters12, null, null, null, null)
                            // Twelve arguments fill every Number? slot. Slot 13 onward stays null.
                            return Unit
                        }
                        13 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            @Suppress("USELESS_CAST")
                            val parameters8 = args[7] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters9 = args[8] as String?
                            @Suppress("USELESS_CAST")
                            val parameters10 = args[9] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters11 = args[10] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters12 = args[11] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters13 = args[12] as Boolean?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, parameters8, parameters9, parameters10, parameters11, parameters12, parameters13, null, null, null)
                            return Unit
                        }
                        14 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            @Suppress("USELESS_CAST")
                            val parameters8 = args[7] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters9 = args[8] as String?
                            @Suppress("USELESS_CAST")
                            val parameters10 = args[9] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters11 = args[10] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters12 = args[11] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters13 = args[12] as Boolean?
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters14 = args[13] as UTSArray<Number>?
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, parameters8, parameters9, parameters10, parameters11, parameters12, parameters13, parameters14, null, null)
                            return Unit
                        }
                        15 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            @Suppress("USELESS_CAST")
                            val parameters8 = args[7] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters9 = args[8] as String?
                            @Suppress("USELESS_CAST")
                            val parameters10 = args[9] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters11 = args[10] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters12 = args[11] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters13 = args[12] as Boolean?
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters14 = args[13] as UTSArray<Number>?
                            val parameters15 = wrapCallback<Response>(args[14])
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, parameters8, parameters9, parameters10, parameters11, parameters12, parameters13, parameters14, parameters15, null)
                            return Unit
                        }
                        16 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String
                            @Suppress("USELESS_CAST")
                            val parameters3 = args[2] as String
                            @Suppress("USELESS_CAST")
                            val parameters4 = args[3] as Number
                            @Suppress("USELESS_CAST")
                            val parameters5 = args[4] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters6 = args[5] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters7 = args[6] as String?
                            @Suppress("USELESS_CAST")
                            val parameters8 = args[7] as Boolean?
                            @Suppress("USELESS_CAST")
                            val parameters9 = args[8] as String?
                            @Suppress("USELESS_CAST")
                            val parameters10 = args[9] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters11 = args[10] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters12 = args[11] as Number?
                            @Suppress("USELESS_CAST")
                            val parameters13 = args[12] as Boolean?
                            @Suppress("USELESS_CAST", "UNCHECKED_CAST")
                            val parameters14 = args[13] as UTSArray<Number>?
                            val parameters15 = wrapCallback<Response>(args[14])
                            // The sixteenth argument is the IUniError callback. Seventeen or more
                            // arguments fall through to the error branch.
                            val parameters16 = wrapCallback<IUniError>(args[15])
                            createChannel(parameters1, parameters2, parameters3, parameters4, parameters5, parameters6, parameters7, parameters8, parameters9, parameters10, parameters11, parameters12, parameters13, parameters14, parameters15, parameters16)
                            return Unit
                        }
                        else -> {
                            // Fewer than four arguments also land here, because the required slots
                            // cannot be filled.
                            throw UTSError("createChannel parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 16)) {
                    // isNotificationEnabled takes an optional String? and returns its result to
                    // the caller. Zero arguments pass null.
                    when (args.size) {
                        0 -> {
                            // The value returned by isNotificationEnabled goes straight back to
                            // JavaScript.
                            return isNotificationEnabled(null)
                        }
                        1 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String?
                            return isNotificationEnabled(parameters1)
                        }
                        else -> {
                            throw UTSError("isNotificationEnabled parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 17)) {
                    // goNotificationSettings takes the same optional String?. Its branch always
                    // returns Unit.
                    when (args.size) {
                        0 -> {
                            // With no argument, null is passed for the string.
                            goNotificationSettings(null)
                            return Unit
                        }
                        1 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as String?
                            goNotificationSettings(parameters1)
                            return Unit
                        }
                        else -> {
                            throw UTSError("goNotificationSettings parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 18)) {
                    // showNoticeWhenForeground requires exactly one Number. It has no callback
                    // variants, unlike setBadgeNum.
                    if (args.size != 1) {
                        throw UTSError("showNoticeWhenForeground parameters length error, got " + args.size + " parameters")
                    }
                    @Suppress("USELESS_CAST")
                    val parameters1 = args[0] as Number
                    // The Number is forwarded as received, without range checking here.
                    showNoticeWhenForeground(parameters1)
                    return Unit
                } else if (numberEquals(methodId, 19)) {
                    if (args.size != 0) {
                        // isHookProxyWorking takes no arguments and returns its value directly.
                        throw UTSError("isHookProxyWorking parameters length error, got " + args.size + " parameters")
                    }
                    return isHookProxyWorking()
                } else if (numberEquals(methodId, 20)) {
                    if (args.size != 0) {
                        // getHookProxyStatus likewise takes no arguments and forwards its return
                        // value to the caller.
                        throw UTSError("getHookProxyStatus parameters length error, got " + args.size + " parameters")
                    }
                    return getHookProxyStatus()
                } else if (numberEquals(methodId, 21)) {
                    // syncBadgeNum has the same argument shapes as setBadgeNum: a Number plus up
                    // to two callbacks.
                    when (args.size) {
                        1 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            // With one argument, both callbacks are null.
                            syncBadgeNum(parameters1, null, null)
                            return Unit
                        }
                        2 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            val parameters2 = wrapCallback<Response>(args[1])
                            syncBadgeNum(parameters1, parameters2, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            val parameters2 = wrapCallback<Response>(args[1])
                            val parameters3 = wrapCallback<IUniError>(args[2])
                            syncBadgeNum(parameters1, parameters2, parameters3)
                            return Unit
                        }
                        else -> {
                            throw UTSError("syncBadgeNum parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 22)) {
                    // handleClickNotification takes exactly one argument of any type.
                    if (args.size != 1) {
                        throw UTSError("handleClickNotification parameters length error, got " + args.size + " parameters")
                    }
                    @Suppress("USELESS_CAST")
                    val parameters1 = args[0] as Any
                    handleClickNotification(parameters1)
                    return Unit
                } else if (numberEquals(methodId, 23)) {
                    // setCallbacks takes up to four optional callbacks in a fixed order, and every
                    // missing position is null. The first three are wrapped to receive Any; the
                    // fourth is wrapped to receive a String.
                    when (args.size) {
                        0 -> {
                            // Zero arguments are accepted and pass null in all four positions.
                            setCallbacks(null, null, null, null)
                            return Unit
                        }
                        1 -> {
                            // If the same UTSCallback object appears in more than one position,
                            // every position gets the one lambda cached on it.
                            val parameters1 = wrapCallback<Any>(args[0])
                            setCallbacks(parameters1, null, null, null)
                            return Unit
                        }
                        2 -> {
                            val parameters1 = wrapCallback<Any>(args[0])
                            val parameters2 = wrapCallback<Any>(args[1])
                            setCallbacks(parameters1, parameters2, null, null)
                            return Unit
                        }
                        3 -> {
                            val parameters1 = wrapCallback<Any>(args[0])
                            val parameters2 = wrapCallback<Any>(args[1])
                            val parameters3 = wrapCallback<Any>(args[2])
                            setCallbacks(parameters1, parameters2, parameters3, null)
                            return Unit
                        }
                        4 -> {
                            val parameters1 = wrapCallback<Any>(args[0])
                            val parameters2 = wrapCallback<Any>(args[1])
                            val parameters3 = wrapCallback<Any>(args[2])
                            // Only this fourth position is typed to receive a String.
                            val parameters4 = wrapCallback<String>(args[3])
                            setCallbacks(parameters1, parameters2, parameters3, parameters4)
                            return Unit
                        }
                        else -> {
                            throw UTSError("setCallbacks parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 24)) {
                    // listAliases has no required argument. Its first callback receives a
                    // ListAliasResult and its second an IUniError.
                    when (args.size) {
                        0 -> {
                            // Called with no callbacks, so no result reaches JavaScript through
                            // this call.
                            listAliases(null, null)
                            return Unit
                        }
                        1 -> {
                            val parameters1 = wrapCallback<ListAliasResult>(args[0])
                            listAliases(parameters1, null)
                            return Unit
                        }
                        2 -> {
                            val parameters1 = wrapCallback<ListAliasResult>(args[0])
                            val parameters2 = wrapCallback<IUniError>(args[1])
                            listAliases(parameters1, parameters2)
                            return Unit
                        }
                        else -> {
                            throw UTSError("listAliases parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 25)) {
                    // listAccount has the same shape as listAliases, except that its first
                    // callback receives a ListAccountResult.
                    when (args.size) {
                        0 -> {
                            listAccount(null, null)
                            return Unit
                        }
                        1 -> {
                            val parameters1 = wrapCallback<ListAccountResult>(args[0])
                            listAccount(parameters1, null)
                            return Unit
                        }
                        2 -> {
                            val parameters1 = wrapCallback<ListAccountResult>(args[0])
                            val parameters2 = wrapCallback<IUniError>(args[1])
                            listAccount(parameters1, parameters2)
                            return Unit
                        }
                        else -> {
                            throw UTSError("listAccount parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 26)) {
                    // listTags requires a Number first, then an optional String?, a ListTagsResult
                    // callback and an IUniError callback. For example, two arguments give
                    // listTags(n, s, null, null).
                    when (args.size) {
                        1 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            // With one argument, the string and both callbacks are null.
                            listTags(parameters1, null, null, null)
                            return Unit
                        }
                        2 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String?
                            listTags(parameters1, parameters2, null, null)
                            return Unit
                        }
                        3 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String?
                            val parameters3 = wrapCallback<ListTagsResult>(args[2])
                            listTags(parameters1, parameters2, parameters3, null)
                            return Unit
                        }
                        4 -> {
                            @Suppress("USELESS_CAST")
                            val parameters1 = args[0] as Number
                            @Suppress("USELESS_CAST")
                            val parameters2 = args[1] as String?
                            val parameters3 = wrapCallback<ListTagsResult>(args[2])
                            val parameters4 = wrapCallback<IUniError>(args[3])
                            listTags(parameters1, parameters2, parameters3, parameters4)
                            return Unit
                        }
                        else -> {
                            throw UTSError("listTags parameters length error, got " + args.size + " parameters")
                        }
                    }
                } else if (numberEquals(methodId, 27)) {
                    // listDeviceTags takes only the two optional callbacks; the first receives a
                    // ListTagsResult, as in listTags.
                    when (args.size) {
                        0 -> {
                            listDeviceTags(null, null)
                            return Unit
                        }
                        1 -> {
                            val parameters1 = wrapCallback<ListTagsResult>(args[0])
                            listDeviceTags(parameters1, null)
                            return Unit
                        }
                        2 -> {
                            val parameters1 = wrapCallback<ListTagsResult>(args[0])
                            val parameters2 = wrapCallback<IUniError>(args[1])
                            listDeviceTags(parameters1, parameters2)
                            return Unit
                        }
                        else -> {
                            throw UTSError("listDeviceTags parameters length error, got " + args.size + " parameters")
                        }
                    }
                }
                // Reached only when no branch matched methodId, for example an id above 27.
                // toString(10) writes the id in base 10 for the message.
                throw UTSError("methodId " + methodId.toString(10) + " not found in module alicloud-push")
            })
        }
    }
}
