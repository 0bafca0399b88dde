/*
 * Registers the ts-networkInfo module with UTSBridge and routes numeric method ids to the
 * functions in this package.
 */
package uts.sdk.modules.tsNetworkInfo

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		fun registerUTSMethod(){
			UTSBridge.registerUTSMethod("ts-networkInfo", fun(methodId: Number, nativeParams: Array<Any?>): Any? {
				// Id 0 maps to isConnected and id 1 to getNetworkType; neither takes arguments, so
				// a non-empty parameter array throws.
				if(numberEquals(methodId, 0)){
					if(nativeParams.size != 0) {
						throw UTSError("isConnected parameters length error, got " + nativeParams.size + " parameters")
					}
					return isConnected()
				}else if(numberEquals(methodId, 1)){
					if(nativeParams.size != 0) {
						throw UTSError("getNetworkType parameters length error, got " + nativeParams.size + " parameters")
					}
					return getNetworkType()
				} else {
					// Any other id, such as 2, throws with the id written in base ten.
					throw UTSError("methodId " + methodId.toString(10) + " not found in module ts-networkInfo")
				}
			})
		}
	}
}
