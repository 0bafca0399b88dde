/*
 * Exposes the tinrec-native-rich-text module to the UTS bridge by dispatching numeric method IDs.
 * ID 0 reports availability. ID 1 builds options from the container element and returns the
 * created instance registered as a JavaScript class instance. IDs 2 to 4 call update, setActive
 * and destroy on an instance passed as the first argument. Each branch throws UTSError on a wrong
 * argument count, as does an unknown ID.
 */
package uts.sdk.modules.tinrecNativeRichText

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		fun createUTSInlineTextOptions(options: UTSJSONObject): InlineTextOptions {
			// The "container" value must be a UniNativeViewElement; anything else fails the cast.
			return InlineTextOptions(options.get("container") as UniNativeViewElement)
		}
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("tinrec-native-rich-text", fun (methodId, args): Any? {
				if (methodId.numberEquals(0)) {
					if (args.size != 0) {
						throw UTSError("nativeInlineTextAvailable parameters length error, got ${args.size} parameters")
					}
					return nativeInlineTextAvailable()
				}
				if (methodId.numberEquals(1)) {
					if (args.size != 1) {
						throw UTSError("createNativeInlineText parameters length error, got ${args.size} parameters")
					}
					return UTSBridge.registerJavaScriptClassInstance(createNativeInlineText(createUTSInlineTextOptions(args[0] as UTSJSONObject)))
				}
				if (methodId.numberEquals(2)) {
					if (args.size != 2) {
						// For instance methods, args[0] is the receiver, so the reported count
						// leaves it out.
						throw UTSError("InlineTextInstance.update parameters length error, got ${args.size - 1} parameters")
					}
					return (args[0] as InlineTextInstance).update(args[1] as String)
				}
				if (methodId.numberEquals(3)) {
					if (args.size != 2) {
						throw UTSError("InlineTextInstance.setActive parameters length error, got ${args.size - 1} parameters")
					}
					return (args[0] as InlineTextInstance).setActive(args[1] as Boolean)
				}
				if (methodId.numberEquals(4)) {
					if (args.size != 1) {
						throw UTSError("InlineTextInstance.destroy parameters length error, got ${args.size - 1} parameters")
					}
					return (args[0] as InlineTextInstance).destroy()
				}
				throw UTSError("methodId ${methodId.toString(10)} not found in module tinrec-native-rich-text")
			})
		}
	}
}
