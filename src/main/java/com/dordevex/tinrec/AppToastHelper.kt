package com.dordevex.tinrec

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 应用内 Toast：在当前 Activity 的内容区上方显示一条提示，duration 毫秒后自动移除。
 * position 为 true 时显示在顶部，否则在底部；type 决定背景色（success / error / warning / 其他）。
 */
object AppToastHelper {
    private val handler = Handler(Looper.getMainLooper())
    private var toastView: TextView? = null
    private val hideRunnable = Runnable { hide() }

    @JvmStatic
    fun show(activity: Activity?, context: Context?, message: String, duration: Int, position: Boolean, type: String): Boolean {
        val host = activity ?: return false
        if (host.isFinishing || message.isEmpty()) return false
        hide()
        val density = (context ?: host).resources.displayMetrics.density
        val view = TextView(host).apply {
            text = message
            setTextColor(Color.WHITE)
            textSize = 14f
            setPadding((16 * density).toInt(), (10 * density).toInt(), (16 * density).toInt(), (10 * density).toInt())
            background = GradientDrawable().apply {
                cornerRadius = 8 * density
                setColor(when (type) {
                    "success" -> 0xE62E7D32.toInt()
                    "error" -> 0xE6C62828.toInt()
                    "warning" -> 0xE6EF6C00.toInt()
                    else -> 0xE6333333.toInt()
                })
            }
        }
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_HORIZONTAL or (if (position) Gravity.TOP else Gravity.BOTTOM)
        ).apply { setMargins(0, (64 * density).toInt(), 0, (64 * density).toInt()) }
        val root = host.window.decorView as ViewGroup
        root.addView(view, params)
        toastView = view
        handler.postDelayed(hideRunnable, duration.toLong().coerceAtLeast(0))
        return true
    }

    @JvmStatic
    fun hide() {
        handler.removeCallbacks(hideRunnable)
        val view = toastView ?: return
        toastView = null
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
