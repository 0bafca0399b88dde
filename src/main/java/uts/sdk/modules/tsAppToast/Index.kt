/*
 * Exposes a native toast to script code. showNativeToast hands the message, duration, position
 * flag and type to AppToastHelper with the current activity and app context. hideNativeToast asks
 * the helper to hide the toast. Both functions turn every outcome into an AppToastResult, thrown
 * errors included.
 */
package uts.sdk.modules.tsAppToast

import com.dordevex.tinrec.AppToastHelper
import io.dcloud.uts.UTSAndroid

val showNativeToast: (message: String, duration: Number, position: Boolean, type: String) -> AppToastResult = { message: String, duration: Number, position: Boolean, type: String ->
    try {
        val ok = AppToastHelper.show(
            UTSAndroid.getUniActivity(),
            UTSAndroid.getAppContext(),
            message,
            duration as Int,
            position,
            type
        )
        AppToastResult(success = ok, message = if (ok) "toast shown" else "toast show failed")
    } catch (_: Throwable) {
        AppToastResult(success = false, message = "toast show failed")
    }
}

val hideNativeToast: () -> AppToastResult = {
    try {
        AppToastHelper.hide()
        AppToastResult(success = true, message = "toast hidden")
    } catch (_: Throwable) {
        AppToastResult(success = false, message = "toast hide failed")
    }
}
