/*
 * Routes bridge calls for the HTML preview module by method id. Id 0 creates a preview for a
 * container and registers it as a script class instance, 1 loads a document, 2 destroys the
 * preview, and any other id throws.
 */
package uts.sdk.modules.tinrecHtmlPreview

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
	companion object {
		fun registerUTSMethod() {
			
			// 注册方法数量 3, 当前方法索引 0
			UTSBridge.registerUTSMethod("tinrec-html-preview", fun (methodId: Number, args: Array<Any?>): Any? {
				if (numberEquals(methodId, 0)) {
					if (args.size != 1) {
						throw UTSError("createNativeHtmlPreview parameters length error, got ${args.size} parameters")
					}
					return UTSBridge.registerJavaScriptClassInstance(createNativeHtmlPreview(args[0] as UniNativeViewElement)); 
				}
				if (numberEquals(methodId, 1)) {
					if (args.size != 3) {
						// For instance methods, args[0] is the instance itself, so the reported
						// parameter count leaves it out.
						throw UTSError("HtmlPreviewInstance.load parameters length error, got ${args.size - 1} parameters")
					}
					return (args[0] as HtmlPreviewInstance).load(args[1] as kotlin.String, args[2] as kotlin.Boolean); 
				}
				if (!numberEquals(methodId, 2)) {
					throw UTSError("methodId ${methodId.toString(10)} not found in module tinrec-html-preview")
				}
				if (args.size != 1) {
					throw UTSError("HtmlPreviewInstance.destroy parameters length error, got ${args.size - 1} parameters")
				}
				return (args[0] as HtmlPreviewInstance).destroy(); 
			})
		}
	}
}
