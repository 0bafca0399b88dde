/*
 * Registers one dispatcher with UTSBridge under the module name "uts-openSchema". The bridge calls
 * it with a numeric method id and an argument array. Ids 0 to 3 route to
 * openWechatCustomerService, openAppURL, openSchema and canOpenURL. Each branch first checks the
 * exact argument count and then casts each argument to String or UTSCallback. Any unknown id or
 * wrong argument count throws UTSError.
 */
package uts.sdk.modules.utsOpenSchema

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("uts-openSchema", fn@{
                methodId: Number, args: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    if (args.size != 4) {
                        throw UTSError("openWechatCustomerService parameters length error, got " + args.size + " parameters")
                    }
                    // A wrong argument type fails the `as` cast with ClassCastException rather
                    // than UTSError.
                    val corpId = args.get(0) as String
                    val url = args.get(1) as String
                    val extInfo = args.get(2) as String
                    // The native wrapper is cached on the JS callback and reused on later calls
                    var fnJS = (args.get(3) as UTSCallback).fnJS
                    // On first use, build a lambda that forwards each
                    // OpenWechatCustomerServiceResult to the callback and store it in fnJS, so
                    // later calls with the same callback pass the same lambda instance.
                    if (fnJS == null) {
                        fnJS = { result: OpenWechatCustomerServiceResult ->
                            (args.get(3) as UTSCallback).invoke(result)
                            Unit
                        }
                        (args.get(3) as UTSCallback).fnJS = fnJS
                    }
                    @Suppress("UNCHECKED_CAST")
                    openWechatCustomerService(corpId, url, extInfo, fnJS as (OpenWechatCustomerServiceResult) -> Unit)
                    // The bridge gets Unit here; the result reaches the caller only through the
                    // callback.
                    return@fn Unit
                }
                // Id 1 takes a url and a callback that receives a Boolean.
                if (numberEquals(methodId, 1)) {
                    if (args.size != 2) {
                        throw UTSError("openAppURL parameters length error, got " + args.size + " parameters")
                    }
                    val url = args.get(0) as String
                    var fnJS = (args.get(1) as UTSCallback).fnJS
                    // This caches the wrapper the same way as id 0, but the wrapper forwards the
                    // Boolean unchanged.
                    if (fnJS == null) {
                        fnJS = { opened: Boolean ->
                            (args.get(1) as UTSCallback).invoke(opened)
                            Unit
                        }
                        (args.get(1) as UTSCallback).fnJS = fnJS
                    }
                    @Suppress("UNCHECKED_CAST")
                    openAppURL(url, fnJS as (Boolean) -> Unit)
                    return@fn Unit
                }
                if (numberEquals(methodId, 2)) {
                    if (args.size != 1) {
                        throw UTSError("openSchema parameters length error, got " + args.size + " parameters")
                    }
                    // Ids 2 and 3 take one string, and the called function's return value goes
                    // straight back through the bridge.
                    return@fn openSchema(args.get(0) as String)
                }
                if (numberEquals(methodId, 3)) {
                    if (args.size != 1) {
                        throw UTSError("canOpenURL parameters length error, got " + args.size + " parameters")
                    }
                    return@fn canOpenURL(args.get(0) as String)
                }
                // Any id other than 0 to 3 reaches this line, and toString(10) prints it in base
                // 10 for the message.
                throw UTSError("methodId " + methodId.toString(10) + " not found in module uts-openSchema")
            })
        }
    }
}
