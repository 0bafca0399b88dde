/*
 * Registers the bridge entry for the file export module. Method id 0 is the only one accepted, and
 * it needs exactly three arguments (path, file name, callback), which are passed on to
 * savePreviewFile.
 */
package uts.sdk.modules.tinrecFileExport

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
	companion object {
		fun registerUTSMethod() {
			
			UTSBridge.registerUTSMethod("tinrec-file-export", fun (methodId: Number, args: Array<Any?>): Any? {
				if (!numberEquals(methodId, 0)) {
					throw UTSError("methodId ${methodId.toString(10)} not found in module tinrec-file-export")
				}
				if (args.size != 3) {
					throw UTSError("savePreviewFile parameters length error, got ${args.size} parameters")
				}
				val path = args[0] as kotlin.String
				val fileName = args[1] as kotlin.String
				var fnJS = (args[2] as UTSCallback).fnJS
				// The Kotlin function wrapping the script callback is created once and cached on
				// the callback object, so later calls reuse it.
				if (fnJS == null) {
					fnJS = fun(result: kotlin.String) {
						(args[2] as UTSCallback).invoke(result)
					}
					(args[2] as UTSCallback).fnJS = fnJS
				}
				return savePreviewFile(path, fileName, fnJS as (result: kotlin.String) -> Unit)
			})
		}
	}
}
