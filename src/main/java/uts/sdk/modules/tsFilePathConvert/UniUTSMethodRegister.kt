/*
 * Registers the ts-filePathConvert module with the UTS bridge, so each call arrives as a numeric
 * method id plus an argument array. Id 0 routes to getFilePath and id 1 to getFilePathJoin, and
 * each requires exactly one argument cast to String. Any other id falls through the when and
 * throws.
 */
package uts.sdk.modules.tsFilePathConvert

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("ts-filePathConvert",
                fun(methodId: Number, args: Array<Any?>): Any? {
                    when {
                        numberEquals(methodId, 0) -> {
                            if (args.size != 1) {
                                throw UTSError("getFilePath parameters length error, got ${args.size} parameters")
                            }
                            // A null or non-String argument makes this cast throw before
                            // getFilePath runs.
                            return getFilePath(args[0] as String)
                        }
                        numberEquals(methodId, 1) -> {
                            if (args.size != 1) {
                                throw UTSError("getFilePathJoin parameters length error, got ${args.size} parameters")
                            }
                            return getFilePathJoin(args[0] as String)
                        }
                    }
                    throw UTSError("methodId ${methodId.toString(10)} not found in module ts-filePathConvert")
                }
            )
        }
    }
}
