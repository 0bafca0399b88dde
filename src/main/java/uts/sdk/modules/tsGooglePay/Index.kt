/*
 * Forwards each of nine payment operations to GooglePayHelper and turns the helper's raw
 * UTSJSONObject reply into a GtCommonResult before handing it to the caller's callback. Every do*
 * wrapper takes the same path through invokeCallback and toCommonResult, which fills in defaults,
 * copies errorCode and normalizes data.
 */
package uts.sdk.modules.tsGooglePay

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

val doInit = fun (options: UTSJSONObject, callback: (result: GtCommonResult) -> Unit) {
    GooglePayHelper.init(options) { raw ->
        invokeCallback(callback, raw)
    }
}

val doQuerySku = fun (options: UTSJSONObject, callback: (result: GtCommonResult) -> Unit) {
    GooglePayHelper.querySku(options) { raw ->
        invokeCallback(callback, raw)
    }
}

val doPay = fun (options: UTSJSONObject, callback: (result: GtCommonResult) -> Unit) {
    GooglePayHelper.pay(options) { raw ->
        invokeCallback(callback, raw)
    }
}

val doPayAll = fun (options: UTSJSONObject, callback: (result: GtCommonResult) -> Unit) {
    GooglePayHelper.payAll(options) { raw ->
        invokeCallback(callback, raw)
    }
}

val doUpdateSubs = fun (options: UTSJSONObject, callback: (result: GtCommonResult) -> Unit) {
    GooglePayHelper.updateSubs(options) { raw ->
        invokeCallback(callback, raw)
    }
}

val doConsume = fun (options: UTSJSONObject, callback: (result: GtCommonResult) -> Unit) {
    GooglePayHelper.consume(options) { raw ->
        invokeCallback(callback, raw)
    }
}

val doAcknowledgePurchase = fun (options: UTSJSONObject, callback: (result: GtCommonResult) -> Unit) {
    GooglePayHelper.acknowledgePurchase(options) { raw ->
        invokeCallback(callback, raw)
    }
}

val doQueryPurchases = fun (options: UTSJSONObject, callback: (result: GtCommonResult) -> Unit) {
    GooglePayHelper.queryPurchases(options) { raw ->
        invokeCallback(callback, raw)
    }
}

val doShowInAppMessages = fun (options: UTSJSONObject, callback: (result: GtCommonResult) -> Unit) {
    GooglePayHelper.showInAppMessages(options) { raw ->
        invokeCallback(callback, raw)
    }
}

// Round-trips non-array values through JSON so they reach the caller as plain JSON data.
fun normalizeBridgeData(value: Any?): Any? {
    if (value == null) return null
    // Arrays are returned as they are and skip the JSON round trip.
    if (UTSArray.isArray(value)) return value
    try {
        val serialized = JSON.stringify(value)
        // A value whose JSON form is empty or the text null becomes null rather than an empty
        // payload.
        if (serialized == null || serialized.isEmpty() || serialized == "null") {
            return null
        }
        return JSON.parse(serialized)
    } catch (e: Throwable) {
        // Any stringify or parse error falls back to passing the original object through
        // unchanged.
        return value
    }
}

fun toCommonResult(raw: UTSJSONObject): GtCommonResult {
    val result = GtCommonResult(
        code = raw["code"] as Number? ?: 0,
        msg = raw["msg"] as String? ?: ""
    )
    // errorCode and data are set only when present, so absent keys leave them null.
    raw["errorCode"]?.let {
        result.errorCode = it as Number
    }
    raw["data"]?.let {
        result.data = normalizeBridgeData(it)
    }
    return result
}

fun invokeCallback(callback: (result: GtCommonResult) -> Unit, raw: UTSJSONObject) {
    // The caller's callback runs directly inside the helper's callback, on whatever thread that
    // callback runs on.
    callback(toCommonResult(raw))
}
