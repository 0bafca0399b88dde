/*
 * Registers the ts-runOnMainThread bridge module, which maps method id 0 to runOnMainThread with a
 * single callback argument and rejects every other id with a UTSError.
 */
package uts.sdk.modules.tsRunOnMainThread

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("ts-runOnMainThread") {methodId: Number, jsArguments: Array<Any?> -> 
                when {
                    numberEquals(methodId, 0) -> {
                        // Exactly one argument, the JS callback, is accepted; any other count
                        // throws before anything is queued.
                        if (jsArguments.size != 1) throw UTSError("runOnMainThread parameters length error, got " + jsArguments.size + " parameters")
                        // Reuse the Kotlin function cached on the callback, creating it on first use
                        return@registerUTSMethod runOnMainThread(
                            (if ((jsArguments[0] as UTSCallback).fnJS != null) (jsArguments[0] as UTSCallback).fnJS else {(jsArguments[0] as UTSCallback).fnJS = { (jsArguments[0] as UTSCallback).invoke() }; (jsArguments[0] as UTSCallback).fnJS}) as () -> Unit
                        )
                    }
                    else -> {
                        // methodId is rendered in base 10, so an id of 3 gives the message text
                        // methodId 3 not found.
                        throw UTSError("methodId " + methodId.toString(10) + " not found in module ts-runOnMainThread")
                    }
                }
            }
        }
    }
}
