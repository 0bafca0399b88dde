/*
 * Shows a non-interactive card at the top of an activity with a title and body text, and removes
 * it on request. Both show and hide post their work to the main looper, so the shared dialog field
 * is only touched on the main thread and calls apply in the order they were posted. Each show
 * first dismisses the previous tip, so at most one tip is held at a time. Any failure while
 * building the tip clears the reference and logs a warning instead of throwing.
 */
package com.dordevex.tinrec

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import kotlin.jvm.JvmStatic

object PermissionRequestTipHelper {
    /**
     * Main-looper handler, so show and hide can be called from any thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The tip currently on screen, or null; it is read and written only inside posted blocks.
     */
    private var dialog: Dialog? = null

    @JvmStatic
    fun show(activity: Activity?, title: String, content: String) {
        handler.post {
            // Dismissal runs before the activity check, so a call with a null, finishing or
            // destroyed activity still removes the old tip.
            dismissOnMain()
            if (activity == null || activity.isFinishing || activity.isDestroyed) return@post

            try {
                val density = activity.resources.displayMetrics.density
                val root = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(dp(density, 16), dp(density, 16), dp(density, 16), dp(density, 16))
                    background = GradientDrawable().apply {
                        setColor(Color.argb(224, 34, 40, 47))
                        cornerRadius = dp(density, 12).toFloat()
                    }
                }

                val titleView = TextView(activity).apply {
                    text = title
                    setTextColor(Color.WHITE)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    setTypeface(typeface, Typeface.BOLD)
                }

                val contentView = TextView(activity).apply {
                    text = content
                    setTextColor(Color.WHITE)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setLineSpacing(dp(density, 3).toFloat(), 1f)
                }

                root.addView(titleView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ))
                root.addView(contentView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dp(density, 8)
                })

                val tipDialog = Dialog(activity)
                // The dialog is stored before it is shown, so the catch block's dismissOnMain can
                // still reach a dialog that fails partway through setup.
                dialog = tipDialog
                tipDialog.apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setCancelable(false)
                    setContentView(root)
                    window?.apply {
                        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // With no dimming, no focus and no touch, the card only overlays the
                        // screen: input goes to whatever window lies behind it.
                        clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                        attributes = attributes.apply {
                            y = dp(density, 12)
                            windowAnimations = 0
                        }

                        // The width is set after show() from the host decor width, falling back to
                        // the display width when the decor is not laid out yet. For example, 1080
                        // px at density 3 gives min(1080 − 96, 1500) = 984 px.
                        show()
                        val screenWidth = activity.window.decorView.width.takeIf { it > 0 }
                            ?: activity.resources.displayMetrics.widthPixels
                        setLayout(
                            minOf(screenWidth - dp(density, 32), dp(density, 500)),
                            WindowManager.LayoutParams.WRAP_CONTENT
                        )
                    }
                }
            } catch (e: Exception) {
                dismissOnMain()
                Log.w("PermissionRequestTip", "Cannot show permission tip", e)
            }
        }
    }

    @JvmStatic
    fun hide() {
        handler.post {
            dismissOnMain()
        }
    }

    private fun dismissOnMain() {
        val currentDialog = dialog
        // The field is cleared before dismiss, so a throwing dismiss cannot leave a stale
        // reference behind.
        dialog = null
        try {
            currentDialog?.dismiss()
        } catch (e: Exception) {
            Log.w("PermissionRequestTip", "Cannot dismiss permission tip", e)
        }
    }

    /**
     * Truncates toward zero, so 16 dp at density 2.75 gives 44 px.
     */
    private fun dp(density: Float, value: Int): Int = (value * density).toInt()
}
