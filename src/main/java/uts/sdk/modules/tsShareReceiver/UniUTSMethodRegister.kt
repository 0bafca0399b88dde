/*
 * Registers the ts-shareReceiver bridge module, dispatching numeric method ids to the share
 * functions: 0 to getLastSharedFiles, 1 to clearLastSharedFiles and 2 to copyFileToAppDirectory.
 * Each branch checks the argument count first and throws a UTSError naming the function when it
 * differs; unknown ids also throw.
 */
package uts.sdk.modules.tsShareReceiver

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("ts-shareReceiver") {methodId: Number, jsArguments: Array<Any?> -> 
                when {
                    numberEquals(methodId, 0) -> {
                        if (jsArguments.size != 0) throw UTSError("getLastSharedFiles parameters length error, got " + jsArguments.size + " parameters")
                        return@registerUTSMethod getLastSharedFiles()
                    }
                    numberEquals(methodId, 1) -> {
                        if (jsArguments.size != 0) throw UTSError("clearLastSharedFiles parameters length error, got " + jsArguments.size + " parameters")
                        // Returns Unit, since clearLastSharedFiles yields no value.
                        return@registerUTSMethod clearLastSharedFiles()
                    }
                    numberEquals(methodId, 2) -> {
                        if (jsArguments.size != 2) throw UTSError("copyFileToAppDirectory parameters length error, got " + jsArguments.size + " parameters")
                        // Both arguments are cast to String, so a non-string JS value fails with a
                        // cast exception rather than a UTSError.
                        return@registerUTSMethod copyFileToAppDirectory(
                            jsArguments[0] as String,
                            jsArguments[1] as String
                        )
                    }
                    else -> {
                        throw UTSError("methodId " + methodId.toString(10) + " not found in module ts-shareReceiver")
                    }
                }
            }
        }
    }
}
