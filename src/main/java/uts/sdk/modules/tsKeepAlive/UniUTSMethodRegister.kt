/*
 * Registers one dispatcher with UTSBridge under the module name "ts-keepAlive" that routes
 * numbered JavaScript calls either to module-level keep-alive functions or to methods of a
 * KeepAlive instance. Each branch checks the argument count, turns an optional JSON options object
 * into a typed options value, then calls the target and returns its result to the bridge
 * unchanged. Ids 0 to 3 call free functions, id 4 constructs and registers a KeepAlive, and ids 5
 * to 8 expect that registered instance back as their first argument. The three create helpers copy
 * plain fields and wrap the success, fail and complete callbacks for Kotlin.
 */
package uts.sdk.modules.tsKeepAlive

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

@Suppress(
    "UNCHECKED_CAST", 
    "USELESS_CAST", 
    "UNUSED_PARAMETER", 
    "UNUSED_VARIABLE", 
    "RedundantVisibilityModifier", 
    "UNUSED_ANONYMOUS_PARAMETER",
    "ktlint",
    "ktlintstandard"
)
public open class UniUTSMethodRegister {
    public companion object {
        fun registerUTSMethod() {
            // Ids are tested in order from 0 to 8. An id matching no branch falls through to the
            // throw at the end of the lambda.
            UTSBridge.registerUTSMethod("ts-keepAlive", fun(methodId: Number, args: Array<Any?>): Any? {
                if (numberEquals(methodId, 0)) {
                    val _args = args;
                    var options: StartKeepAliveOptions? = null
                    // Zero arguments and a single null argument both leave options null, so
                    // startKeepAlive receives null. Two or more arguments throw; for example,
                    // three arguments give "got 3 parameters".
                    if (_args.size == 0) {
                        
                    } else if (_args.size == 1) {
                        if (_args[0] != null) {
                            // A non-null argument that is not a UTSJSONObject makes this cast
                            // throw ClassCastException before startKeepAlive runs.
                            options = createUTSStartKeepAliveOptions(_args[0] as UTSJSONObject)
                        }
                    } else {
                        throw UTSError("startKeepAlive parameters length error, got " + args.size + " parameters")
                    }
                    return startKeepAlive(options)
                }
                 else if (numberEquals(methodId, 1)) {
                    val _args = args;
                    var options: StopKeepAliveOptions? = null
                    if (_args.size == 0) {
                        
                    } else if (_args.size == 1) {
                        if (_args[0] != null) {
                            // Same arity rule as id 0: no argument or a null argument passes null
                            // to stopKeepAlive.
                            options = createUTSStopKeepAliveOptions(_args[0] as UTSJSONObject)
                        }
                    } else {
                        throw UTSError("stopKeepAlive parameters length error, got " + args.size + " parameters")
                    }
                    return stopKeepAlive(options)
                }
                 else if (numberEquals(methodId, 2)) {
                    val _args = args;
                    var options: UpdateNotificationOptions? = null
                    if (_args.size == 0) {
                        
                    } else if (_args.size == 1) {
                        if (_args[0] != null) {
                            // Same arity rule again, here building UpdateNotificationOptions,
                            // which carries only title, content and the callbacks.
                            options = createUTSUpdateNotificationOptions(_args[0] as UTSJSONObject)
                        }
                    } else {
                        throw UTSError("updateNotification parameters length error, got " + args.size + " parameters")
                    }
                    return updateNotification(options)
                }
                 else if (numberEquals(methodId, 3)) {
                    val _args = args;
                    // isKeepAliveActive accepts no arguments, so any argument at all is an arity
                    // error.
                    if (_args.size == 0) {
                        
                    } else {
                        throw UTSError("isKeepAliveActive parameters length error, got " + args.size + " parameters")
                    }
                    return isKeepAliveActive()
                }
                 else if (numberEquals(methodId, 4)) {
                    val _args = args;
                    if (_args.size == 0) {
                        
                    } else {
                        throw UTSError("KeepAlive.constructor parameters length error, got " + args.size + " parameters")
                    }
                    // The new instance is registered with the bridge, and that registered object
                    // is what comes back as args[0] in ids 5 to 8.
                    return UTSBridge.registerJavaScriptClassInstance(KeepAlive())
                }
                 else if (numberEquals(methodId, 5)) {
                    val _args = args;
                    val obj: KeepAlive
                    var options: StartKeepAliveOptions? = null
                    // For instance methods, args[0] is the receiver, so size 1 means no options
                    // and size 2 means receiver plus options. The error message subtracts the
                    // receiver: args.size 3 reports "got 2 parameters", and args.size 0 reports
                    // "got -1 parameters".
                    if (_args.size == 1) {
                        // A receiver of another type makes this cast throw ClassCastException.
                        obj = _args[0] as KeepAlive
                    } else if (_args.size == 2) {
                        obj = _args[0] as KeepAlive
                        if (_args[1] != null) {
                            options = createUTSStartKeepAliveOptions(_args[1] as UTSJSONObject)
                        }
                    } else {
                        throw UTSError("KeepAlive.start parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    // A null second argument leaves options null, the same as passing only the
                    // receiver.
                    return obj.start(options)
                }
                 else if (numberEquals(methodId, 6)) {
                    val _args = args;
                    val obj: KeepAlive
                    var options: StopKeepAliveOptions? = null
                    if (_args.size == 1) {
                        obj = _args[0] as KeepAlive
                    } else if (_args.size == 2) {
                        obj = _args[0] as KeepAlive
                        if (_args[1] != null) {
                            options = createUTSStopKeepAliveOptions(_args[1] as UTSJSONObject)
                        }
                    } else {
                        throw UTSError("KeepAlive.stop parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    return obj.stop(options)
                }
                 else if (numberEquals(methodId, 7)) {
                    val _args = args;
                    val obj: KeepAlive
                    var options: UpdateNotificationOptions? = null
                    if (_args.size == 1) {
                        obj = _args[0] as KeepAlive
                    } else if (_args.size == 2) {
                        obj = _args[0] as KeepAlive
                        if (_args[1] != null) {
                            options = createUTSUpdateNotificationOptions(_args[1] as UTSJSONObject)
                        }
                    } else {
                        throw UTSError("KeepAlive.update parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    // Ids 5 to 7 share one shape and differ only in the options factory and the
                    // KeepAlive method they call.
                    return obj.update(options)
                }
                 else if (numberEquals(methodId, 8)) {
                    val _args = args;
                    val obj: KeepAlive
                    // isActive takes only the receiver, so any extra argument throws.
                    if (_args.size == 1) {
                        obj = _args[0] as KeepAlive
                    } else {
                        throw UTSError("KeepAlive.isActive parameters length error, got " + (args.size - 1) + " parameters")
                    }
                    return obj.isActive()
                }
                // methodId is formatted in base 10, so an unknown id 9 gives "methodId 9 not found
                // in module ts-keepAlive".
                throw UTSError("methodId " + methodId.toString(10) + " not found in module " + "ts-keepAlive")
            })
        }
        
        /**
         * Each callback is set only when its key exists and is non-null. Otherwise it stays null,
         * and StartKeepAliveOptions gets null for that slot.
         */
        fun createUTSStartKeepAliveOptions(options: UTSJSONObject): StartKeepAliveOptions {
            var success: ((result: KeepAliveResult) -> Unit)? = null;
            if (options.hasOwnProperty("success") && options["success"] != null) {
                // fnJS on the UTSCallback acts as a cache. The first conversion builds a
                // forwarding function and stores it there, and later conversions of the same
                // callback object reuse that stored function. The cast to the typed function is
                // unchecked, so a cached function of another shape would only fail when it is
                // called.
                val UTSFun = (options["success"] as UTSCallback)
                success = (UTSFun.fnJS ?: fun(result: KeepAliveResult){
                    
                    (options["success"] as UTSCallback).invoke(result);
                }.also { UTSFun.fnJS = it }) as (KeepAliveResult) -> Unit
            }
            // Same wrap-and-cache pattern for fail, typed to take a KeepAliveFail.
            var fail: ((res: KeepAliveFail) -> Unit)? = null;
            if (options.hasOwnProperty("fail") && options["fail"] != null) {
                val UTSFun = (options["fail"] as UTSCallback)
                fail = (UTSFun.fnJS ?: fun(res: KeepAliveFail){
                    
                    (options["fail"] as UTSCallback).invoke(res);
                }.also { UTSFun.fnJS = it }) as (KeepAliveFail) -> Unit
            }
            // complete takes Any, so the same forwarder can receive either a success result or a
            // failure.
            var complete: ((result: Any) -> Unit)? = null;
            if (options.hasOwnProperty("complete") && options["complete"] != null) {
                val UTSFun = (options["complete"] as UTSCallback)
                complete = (UTSFun.fnJS ?: fun(result: Any){
                    
                    (options["complete"] as UTSCallback).invoke(result);
                }.also { UTSFun.fnJS = it }) as (Any) -> Unit
            }
            // Plain fields are cast directly. A present value of the wrong type, such as a number
            // for title or a string for enableSound, makes the cast throw ClassCastException.
            return StartKeepAliveOptions(
                title = options["title"] as String?,
                content = options["content"] as String?,
                channelId = options["channelId"] as String?,
                channelName = options["channelName"] as String?,
                smallIcon = options["smallIcon"] as String?,
                enableSound = options["enableSound"] as Boolean?,
                success = success,
                fail = fail,
                complete = complete
            )
        }
        
        /**
         * Stop options carry no plain fields, only the three callbacks, each built with the same
         * fnJS caching as the start options.
         */
        fun createUTSStopKeepAliveOptions(options: UTSJSONObject): StopKeepAliveOptions {
            var success: ((result: KeepAliveResult) -> Unit)? = null;
            if (options.hasOwnProperty("success") && options["success"] != null) {
                val UTSFun = (options["success"] as UTSCallback)
                success = (UTSFun.fnJS ?: fun(result: KeepAliveResult){
                    
                    (options["success"] as UTSCallback).invoke(result);
                }.also { UTSFun.fnJS = it }) as (KeepAliveResult) -> Unit
            }
            var fail: ((res: KeepAliveFail) -> Unit)? = null;
            if (options.hasOwnProperty("fail") && options["fail"] != null) {
                val UTSFun = (options["fail"] as UTSCallback)
                fail = (UTSFun.fnJS ?: fun(res: KeepAliveFail){
                    
                    (options["fail"] as UTSCallback).invoke(res);
                }.also { UTSFun.fnJS = it }) as (KeepAliveFail) -> Unit
            }
            var complete: ((result: Any) -> Unit)? = null;
            if (options.hasOwnProperty("complete") && options["complete"] != null) {
                val UTSFun = (options["complete"] as UTSCallback)
                complete = (UTSFun.fnJS ?: fun(result: Any){
                    
                    (options["complete"] as UTSCallback).invoke(result);
                }.also { UTSFun.fnJS = it }) as (Any) -> Unit
            }
            // Callbacks left null here mean the caller supplied no handler for that outcome.
            return StopKeepAliveOptions(success = success, fail = fail, complete = complete)
        }
        
        /**
         * Mirrors the start factory but omits the channelId, channelName, smallIcon and
         * enableSound fields.
         */
        fun createUTSUpdateNotificationOptions(options: UTSJSONObject): UpdateNotificationOptions {
            var success: ((result: KeepAliveResult) -> Unit)? = null;
            if (options.hasOwnProperty("success") && options["success"] != null) {
                val UTSFun = (options["success"] as UTSCallback)
                success = (UTSFun.fnJS ?: fun(result: KeepAliveResult){
                    
                    (options["success"] as UTSCallback).invoke(result);
                }.also { UTSFun.fnJS = it }) as (KeepAliveResult) -> Unit
            }
            var fail: ((res: KeepAliveFail) -> Unit)? = null;
            if (options.hasOwnProperty("fail") && options["fail"] != null) {
                val UTSFun = (options["fail"] as UTSCallback)
                fail = (UTSFun.fnJS ?: fun(res: KeepAliveFail){
                    
                    (options["fail"] as UTSCallback).invoke(res);
                }.also { UTSFun.fnJS = it }) as (KeepAliveFail) -> Unit
            }
            var complete: ((result: Any) -> Unit)? = null;
            if (options.hasOwnProperty("complete") && options["complete"] != null) {
                val UTSFun = (options["complete"] as UTSCallback)
                complete = (UTSFun.fnJS ?: fun(result: Any){
                    
                    (options["complete"] as UTSCallback).invoke(result);
                }.also { UTSFun.fnJS = it }) as (Any) -> Unit
            }
            // title and content follow the same cast rule as in the start options: a present value
            // that is not a String throws.
            return UpdateNotificationOptions(
                title = options["title"] as String?,
                content = options["content"] as String?,
                success = success,
                fail = fail,
                complete = complete
            )
        }
    }
}
