/*
 * Registers the "ts-videoProcess" module with UTSBridge. Method id 0 is routed to
 * extractAudioFromVideoAsync, and any other id throws a UTSError.
 */
package uts.sdk.modules.tsVideoProcess

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {

	companion object {
		
		fun registerUTSMethod() {
			
			UTSBridge.registerUTSMethod("ts-videoProcess", fun(methodId: Number, args: Array<Any?>): Any? {
				
				when {
					numberEquals(methodId, 0) -> {
						// Three arguments mean no output path, so null is passed and the default
						// .m4a path is used; a fourth argument is the output path.
						if (args.size != 3 && args.size != 4) throw(UTSError(("extractAudioFromVideoAsync parameters length error, got " + args.size + " parameters")))
						// Each UTSCallback is wrapped once as a Kotlin function and cached in
						// fnJS, so later calls with the same callback reuse that wrapper.
						return extractAudioFromVideoAsync(args[0] as String, ((args[1] as UTSCallback).fnJS ?: fun(ret_0: Boolean, ret_1: String, ret_2: String){
							(args[1] as UTSCallback).invoke(ret_0, ret_1, ret_2)
						}.also { fn -> (args[1] as UTSCallback).fnJS = fn }) as (Boolean, String, String) -> Unit, ((args[2] as UTSCallback).fnJS ?: fun(ret_0: String){
							(args[2] as UTSCallback).invoke(ret_0)
						}.also { fn -> (args[2] as UTSCallback).fnJS = fn }) as (String) -> Unit, if (args.size == 4) args[3] as String? else null)
					}
				}
				// Reached only when no branch above returned.
				throw(UTSError(("methodId " + methodId.toString(10) + " not found in module ts-videoProcess")))
			});
		}
	}
}
