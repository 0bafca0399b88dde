/*
 * Controls a floating overlay window for the bridge: it checks and requests the overlay
 * permission, shows and hides the window, updates its text and reports whether it is showing. show
 * needs both an app context and the overlay permission, checked through checkOverlayPermission.
 * updateText instead requires the window to be showing already. show, hide and updateText turn any
 * thrown error into false, while isShowing lets errors pass to the caller.
 */
package uts.sdk.modules.tsFloatingWindow

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.dordevex.tinrec.FloatingWindowManager
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid

val checkOverlayPermission : () -> Boolean = fun() : Boolean {
    val context = UTSAndroid.getAppContext()
    if (context == null) {
        return false
    }
    return Settings.canDrawOverlays(context)
}

val requestOverlayPermission : () -> Unit = fun() {
    val context = UTSAndroid.getAppContext()
    val activity = UTSAndroid.getUniActivity()
    if (context == null || activity == null) {
        return
    }
    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
    // The package: URI points the settings screen at this app's own overlay toggle.
    intent.setData(Uri.parse("package:" + context.getPackageName()))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Returns at once; the user's choice must be checked again later with checkOverlayPermission.
    activity.startActivity(intent)
}

val show : (text: String?, translationMode: Boolean, translation: String?, keepKeyboard: Boolean, fontSize: String?, back: String?, close: String?) -> Boolean = fun(text: String?, translationMode: Boolean, translation: String?, keepKeyboard: Boolean, fontSize: String?, back: String?, close: String?) : Boolean {
    return try {
        val context = UTSAndroid.getAppContext()
        if (context == null) {
            return false
        }
        if (!checkOverlayPermission()) {
            return false
        }
        // Only non-empty icon URLs are passed on. With fontSize "a.png" and back "", the map holds
        // just fontSize; if all are empty, the manager gets null instead of an empty map.
        val iconUrls = Map<String, String>()
        if (fontSize != null && fontSize.length > 0) {
            iconUrls.set("fontSize", fontSize)
        }
        if (back != null && back.length > 0) {
            iconUrls.set("back", back)
        }
        if (close != null && close.length > 0) {
            iconUrls.set("close", close)
        }
        val nonEmptyIconUrls = if (iconUrls.size > 0) { iconUrls } else { null }
        // A null translation reaches the manager as an empty string, while text may stay null.
        val success = FloatingWindowManager.show(context, text, nonEmptyIconUrls, translationMode, translation ?: "")
        if (success) {
            // After a successful show, the app's task is moved to the back unless keepKeyboard is
            // true; a failed show leaves the app in front.
            if (!keepKeyboard) {
                UTSAndroid.getUniActivity()?.moveTaskToBack(true)
            }
            true
        } else {
            false
        }
    } catch (_: Throwable) {
        false
    }
}

val hide : () -> Boolean = fun() : Boolean {
    return try {
        FloatingWindowManager.hide()
    } catch (_: Throwable) {
        false
    }
}

/**
 * Update text, passing the optional translation along.
 */
val updateText : (text: String, translation: String?) -> Boolean = fun(text: String, translation: String?) : Boolean {
    return try {
        // Empty text is rejected before the manager is touched, and so is any update while no
        // window is showing.
        if (text.length == 0) {
            return false
        }
        if (!FloatingWindowManager.isShowing()) {
            return false
        }
        FloatingWindowManager.updateText(text, translation)
    } catch (_: Throwable) {
        false
    }
}

val isShowing : () -> Boolean = fun() : Boolean {
    return FloatingWindowManager.isShowing()
}
