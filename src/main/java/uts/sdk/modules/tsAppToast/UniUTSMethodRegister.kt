/*
 * Registers one dispatcher with the UTS bridge under "ts-app-toast". Each call brings a numeric
 * method id and an argument array. Id 0 needs exactly four arguments and runs showNativeToast. Id
 * 1 needs none and runs hideNativeToast. Any other id, or a wrong argument count, throws a
 * UTSError whose text names the problem.
 */
package uts.sdk.modules.tsAppToast

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("ts-app-toast") { methodId: Number, args: Array<Any?> -> 
                if (numberEquals(methodId, 0)) {
                    if (args.size != 4) {
                        throw UTSError("showNativeToast parameters length error, got " + args.size + " parameters")
                    }
                    // The casts follow the order message, duration, position, type; an element of
                    // the wrong type throws a cast error rather than a UTSError.
                    return@registerUTSMethod showNativeToast(args[0] as String, args[1] as Number, args[2] as Boolean, args[3] as String)
                } else if (numberEquals(methodId, 1)) {
                    if (args.size != 0) {
                        throw UTSError("hideNativeToast parameters length error, got " + args.size + " parameters")
                    }
                    return@registerUTSMethod hideNativeToast()
                }
                throw UTSError("methodId " + (methodId).toString(10) + " not found in module ts-app-toast")
             }
        }
    }
}
