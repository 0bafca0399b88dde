/*
 * Shows one floating overlay window with live text, either in a single scrolling panel or in two
 * stacked scrolling panels for original text and translation. show() builds the window parameters,
 * a header toolbar that starts fully transparent, and the content scroll area. It then attaches
 * one shared touch listener to every view and adds the container through WindowManager.
 * updateText() later replaces the text and scrolls the panels to the bottom, and hide() removes
 * the container and clears the view references. All state lives in object fields, so at most one
 * window exists, and updateText() does nothing until show() has succeeded.
 */
package com.dordevex.tinrec

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.JvmStatic
import kotlin.math.abs

/**
 * Singleton whose fields are shared by every call; show() rebuilds the view fields and hide()
 * clears most of them.
 */
object FloatingWindowManager {
    
    /**
     * Non-null only between a successful show() and hide(); the touch listener ignores events when
     * it is null.
     */
    private var windowManager: WindowManager? = null
    /**
     * The same instance is passed to addView and is mutated in place during drags before
     * updateViewLayout.
     */
    private var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Root view added to the window manager; hide() removes exactly this view.
     */
    private var containerView: FrameLayout? = null
    /** Header 录音 UI 工具栏 View */
    private var headerView: LinearLayout? = null
    /** 单文本面板时使用；双面板时使用 textViewOriginal + textViewTranslation */
    private var textView: TextView? = null
    /** 双面板：原文 TextView */
    private var textViewOriginal: TextView? = null
    /** 双面板：译文 TextView */
    private var textViewTranslation: TextView? = null
    /** 正文外层滚动区（单面板与双面板均使用）；双面板另有 scrollViewOriginal + scrollViewTranslation */
    private var scrollView: ScrollView? = null
    /** 双面板：原文滚动区 */
    private var scrollViewOriginal: ScrollView? = null
    /** 双面板：译文滚动区 */
    private var scrollViewTranslation: ScrollView? = null
    /**
     * Set true only after addView succeeds; show() uses it together with dualPane to choose
     * between updating and rebuilding.
     */
    private var isShowing = false
    /** 当前是否为双行（原文 + 译文）模式 */
    private var dualPane = false
    /**
     * Drag baseline captured on ACTION_DOWN; a move places the window at paramsY plus the raw
     * vertical delta, so the window never drifts by accumulating small steps.
     */
    private var isDragging = false
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var paramsX = 0
    private var paramsY = 0
    /**
     * Captured in show(); screenH bounds the drag range and scales the content height.
     */
    private var screenW = 0
    private var screenH = 0
    /** 拖动距离阈值（像素），超过视为拖动，不再判定为点击 */
    private val DRAG_THRESHOLD_PX = 8f
    /** 正文字号档位：0=最小, 1=中, 2=最大 */
    private var textSizeLevel = 0
    /**
     * Indexed by textSizeLevel, which the font button cycles 0, 1, 2, 0.
     */
    private val TEXT_SIZE_SP = floatArrayOf(18f, 22f, 26f)
    /**
     * 正文区最大高度：按屏幕高度比例控制，随字号档位略增加。
     * 单行：档位0=14%，档位1=18%，档位2=22%
     * 双行：档位0=24%，档位1=30%，档位2=36%
     */
    private val CONTENT_MAX_HEIGHT_RATIO = floatArrayOf(0.14f, 0.18f, 0.22f)
    /**
     * Example: a 2400 px tall screen at level 0 in dual mode gives 0.24 × 2400 = 576 px for the
     * content area.
     */
    private val CONTENT_MAX_HEIGHT_RATIO_DUAL = floatArrayOf(0.24f, 0.30f, 0.36f)

    /**
     * 获取屏幕尺寸
     */
    private fun getScreenSize(context: Context): Pair<Int, Int> {
        // Pixel sizes of the current display, taken again on every show().
        val displayMetrics = context.resources.displayMetrics
        return Pair(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    /**
     * Converts dp to px using the display density and truncates; at density 3.0, 12 dp becomes 36
     * px.
     */
    private fun dp(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Solid rounded background, used for the header buttons.
     */
    private fun roundedDrawable(color: Int, cornerDp: Float, context: Context): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = dp(context, cornerDp).toFloat()
        return drawable
    }

    /**
     * 通过反射获取 drawable ID（用于 UTS 插件页面）。
     * 支持宿主包名（如 com.dordevex.tinrec）下的 R$drawable 和插件包名（如 uts.sdk.modules.ts_floatingwindow）。
     */
    private fun getDrawableIdByReflection(context: Context, name: String): Int {
        // Tried in order: the running package first, then the fixed names. The first class whose
        // R$drawable has a matching public static field wins.
        val candidates = arrayOf(
            context.packageName,
            "com.dordevex.tinrec",
            "uts.sdk.modules.ts_floatingwindow",
            "uts.sdk.modules.ts_floatingWindow"
        )
        for (pkg in candidates) {
            try {
                // Class.forName needs the binary name of the nested class, hence the escaped $
                // separator.
                val clazz = Class.forName("$pkg.R\$drawable")
                val field = clazz.getField(name)
                // A null receiver works because resource id fields are static.
                return field.getInt(null)
            } catch (_: Exception) {
                // try next candidate
            }
        }
        // 0 means not found; getDrawableId treats it as the signal to try resource lookup by name.
        return 0
    }

    /**
     * Reflection first, then getIdentifier in the fixed package, then in the running package. It
     * returns 0 if all three miss.
     */
    private fun getDrawableId(context: Context, name: String): Int {
        var id = getDrawableIdByReflection(context, name)
        if (id == 0) {
            id = context.resources.getIdentifier(name, "drawable", "com.dordevex.tinrec")
        }
        if (id == 0) {
            id = context.resources.getIdentifier(name, "drawable", context.packageName)
        }
        return id
    }
    
    /**
     * 从插件 assets 目录加载 drawable（用于兜底）
     */
    private fun loadDrawableFromAssets(context: Context, fileName: String): Drawable? {
        // Asset paths are tried in this order, and the first one that opens and decodes into a
        // bitmap is used.
        val pathCandidates = arrayOf(
            fileName,
            "ts_floatingwindow/$fileName",
            "ts-floatingWindow/$fileName",
            "plugins/ts_floatingwindow/$fileName",
            "uni_modules/ts-floatingWindow/$fileName",
            "utssdk_plugins/ts_floatingwindow/$fileName"
        )
        for (path in pathCandidates) {
            try {
                val inputStream = context.assets.open(path)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()
                // decodeStream returns null for data it cannot decode; the loop then moves on to
                // the next path.
                if (bitmap != null) {
                    return BitmapDrawable(context.resources, bitmap)
                }
            } catch (_: Exception) {
                // ignore and try next
            }
        }
        return null
    }
    
    /**
     * Falls back to the given system drawable when every lookup yields 0.
     */
    private fun resolveIcon(context: Context, name: String, fallbackResId: Int): Int {
        val resId = getDrawableId(context, name)
        return if (resId != 0) resId else fallbackResId
    }

    /** 从 URL 加载 Bitmap，失败返回 null（调用方需在后台线程调用） */
    private fun loadBitmapFromUrl(urlStr: String): Bitmap? {
        // Any failure, such as a malformed URL, a network error or a timeout, is turned into null.
        return try {
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.doInput = true
            conn.connect()
            // Only 2xx responses are decoded; anything else disconnects and returns null.
            if (conn.responseCode !in 200..299) {
                conn.disconnect()
                return null
            }
            val stream = conn.inputStream
            val bitmap = stream?.let { BitmapFactory.decodeStream(it) }
            stream?.close()
            conn.disconnect()
            bitmap
        } catch (_: Exception) {
            null
        }
    }

    /** 在后台加载 URL 图标并主线程设置到 btn */
    private fun applyIconFromUrl(viewForPost: View, context: Context, btn: ImageButton, urlStr: String) {
        // The download runs on a new thread because network access is not allowed on the main
        // thread. The result is applied via post() on the given view, so the UI change happens on
        // that view's thread.
        Thread {
            val bitmap = loadBitmapFromUrl(urlStr)
            if (bitmap != null) {
                val drawable = BitmapDrawable(context.resources, bitmap)
                viewForPost.post {
                    btn.setImageDrawable(drawable)
                    btn.setColorFilter(0xFFFFFFFF.toInt())
                }
            }
        }.start()
    }

    /** 应用图标到按钮：优先 URL，其次 assets/drawable，最后系统兜底 */
    private fun applyIcon(
        context: Context,
        btn: ImageButton,
        name: String,
        fallbackResId: Int,
        iconUrl: String? = null,
        rootView: View? = null
    ) {
        // With a usable URL, the assets and drawable lookups are skipped. The button stays without
        // an image until the download delivers a bitmap, and stays empty if it never does.
        if (!iconUrl.isNullOrBlank() && rootView != null) {
            applyIconFromUrl(rootView, context, btn, iconUrl)
            // The tint is set right away and again when the image arrives, so both paths end with
            // the same white filter.
            btn.setColorFilter(0xFFFFFFFF.toInt())
            return
        }
        // Asset files are looked up by the drawable name plus a .png extension.
        val drawable = loadDrawableFromAssets(context, "$name.png")
        if (drawable != null) {
            btn.setImageDrawable(drawable)
        } else {
            val iconRes = resolveIcon(context, name, fallbackResId)
            btn.setImageResource(iconRes)
        }
        btn.setColorFilter(0xFFFFFFFF.toInt())
    }

    /**
     * 把 App 拉到前台（从后台恢复）。
     * 1) 优先通过 URL scheme 打开录音页。
     * 2) 若失败，使用 PackageManager 获取主 Activity，用 NEW_TASK|REORDER_TO_FRONT 启动以恢复运行中的 App。
     */
    private fun bringAppToFront(context: Context) {
        // First tries a VIEW intent on the app's own URI scheme. NEW_TASK is needed because the
        // context may not be an Activity, and REORDER_TO_FRONT brings an existing instance forward
        // instead of stacking a new one.
        try {
            // 优先用 scheme 打开录音页
            val uri = Uri.parse("mtapp://pages/recording/index")
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            context.startActivity(intent)
            // On success the launcher fallback is skipped; an exception, for example when no
            // activity handles the URI, falls through to it.
            return
        } catch (_: Exception) { }
        
        try {
            // 兜底：用 LAUNCHER intent + 恢复标志
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            // A null launch intent throws here and is swallowed, so nothing is launched in that
            // case.
            context.startActivity(launchIntent!!)
        } catch (_: Exception) { }
    }

    /**
     * 显示悬浮窗口（可垂直拖动，点击正文隐藏/显示标题栏）。
     * - iconUrls 可选：{ back: "https://...", close: "https://...", fontSize: "https://..." }，有则优先使用 URL 图标
     */
    @JvmStatic
    fun show(
        context: Context,
        initialText: String?,
        iconUrls: Map<String, String>? = null,
        translationMode: Boolean = false,
        initialTranslation: String = ""
    ): Boolean {
        // Any exception during construction returns false and marks the window as not showing.
        return try {
            // If the window is already up in the same mode, only the text is replaced. iconUrls is
            // ignored then, and the translation is passed only in translation mode.
            if (isShowing && dualPane == translationMode) {
                return updateText(initialText ?: "", if (translationMode) initialTranslation else null)
            }
            // A change of mode tears the old window down so the layout can be rebuilt for the new
            // mode.
            if (isShowing) {
                hide()
            }

            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            
            val (w, h) = getScreenSize(context)
            screenW = w
            screenH = h
            // Example: on a 1080 px wide screen the window is 1026 px wide and initialX is (1080 −
            // 1026) / 2 = 27.
            val windowWidth = (w * 0.95f).toInt()
            val initialX = (w - windowWidth) / 2
            // Starts 80 dp below the top of the screen.
            val initialY = dp(context, 80f)

            // FLAG_NOT_FOCUSABLE keeps key input with the app underneath. The height wraps the
            // content, whose height is fixed by the content max height.
            layoutParams = WindowManager.LayoutParams(
                windowWidth,
                WindowManager.LayoutParams.WRAP_CONTENT,
                getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply {
                // TOP|START makes x and y offsets from the top-left corner, which the drag clamp
                // in the touch listener assumes.
                gravity = Gravity.TOP or Gravity.START
                x = initialX
                y = initialY
            }

            // allRound is used while the header is hidden. titleTopRound and scrollBottomRound are
            // used together while it is shown, so header plus content read as one rounded card.
            val r = dp(context, 12f).toFloat()
            val allRound = GradientDrawable().apply {
                setColor(0x99000000.toInt())
                cornerRadius = r
            }
            val titleTopRound = GradientDrawable().apply {
                setColor(0x99000000.toInt())
                // GradientDrawable reads radii as x,y pairs for top-left, top-right, bottom-right
                // and bottom-left, so only the top corners are rounded here.
                cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
            }
            val scrollBottomRound = GradientDrawable().apply {
                setColor(0x99000000.toInt())
                cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, r, r, r, r)
            }

            val container = FrameLayout(context).apply {
                setPadding(0, 0, 0, 0)
            }

            val mainLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, 0, 0, 0)
            }

            // ---- Header：录音 UI 工具栏（标题 + 字号 + 返回 + 关闭），点击正文可隐藏/显示 ----
            val header = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(context, 8f), dp(context, 4f), dp(context, 8f), dp(context, 4f))
                // The header starts invisible but still takes layout space. A tap on the content
                // fades it in, and button hit-tests run only while its alpha is at least 0.5.
                alpha = 0f
            }
            val tvTitle = TextView(context).apply {
                text = "Tinrec"
                setTextColor(0xFFFFFFFF.toInt())
                textSize = 16f
            }
            header.addView(tvTitle, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            })
            val btnSize = dp(context, 28f)
            // One background drawable instance is shared by all three buttons.
            val btnBg = roundedDrawable(0x66000000, 8f, context)
            // Blank or whitespace-only URLs count as absent, so those buttons use the local icon
            // chain.
            val fontUrl = iconUrls?.get("fontSize")?.trim()?.takeIf { it.isNotEmpty() }
            val backUrl = iconUrls?.get("back")?.trim()?.takeIf { it.isNotEmpty() }
            val closeUrl = iconUrls?.get("close")?.trim()?.takeIf { it.isNotEmpty() }
            val btnFontSize = ImageButton(context).apply {
                // The container is passed as the view used to post a downloaded icon back to the
                // UI thread.
                applyIcon(context, this, "ic_font_size", android.R.drawable.ic_menu_preferences, fontUrl, container)
                background = btnBg
                setPadding(dp(context, 6f), dp(context, 6f), dp(context, 6f), dp(context, 6f))
            }
            header.addView(btnFontSize, LinearLayout.LayoutParams(btnSize, btnSize).apply {
                marginEnd = dp(context, 6f)
            })
            btnFontSize.tag = "fontSize"
            val btnBack = ImageButton(context).apply {
                applyIcon(context, this, "ic_back", android.R.drawable.ic_menu_mylocation, backUrl, container)
                background = btnBg
                setPadding(dp(context, 6f), dp(context, 6f), dp(context, 6f), dp(context, 6f))
            }
            header.addView(btnBack, LinearLayout.LayoutParams(btnSize, btnSize).apply {
                marginEnd = dp(context, 6f)
            })
            btnBack.tag = "back"
            val btnClose = ImageButton(context).apply {
                applyIcon(context, this, "ic_close", android.R.drawable.ic_menu_close_clear_cancel, closeUrl, container)
                background = btnBg
                setPadding(dp(context, 6f), dp(context, 6f), dp(context, 6f), dp(context, 6f))
            }
            header.addView(btnClose, LinearLayout.LayoutParams(btnSize, btnSize))
            btnClose.tag = "close"

            // A new window always starts at the smallest text size. All panel references are
            // cleared before the branch for the chosen mode fills in its own.
            textSizeLevel = 0
            dualPane = translationMode
            textView = null
            textViewOriginal = null
            textViewTranslation = null
            scrollView = null
            scrollViewOriginal = null
            scrollViewTranslation = null

            // Initial content height uses level 0 for the chosen mode.
            val maxH = contentMaxHeightPx(0, translationMode)
            val contentTarget: View
            // The content view whose height the font button changes and whose background swaps
            // when the header toggles.
            val clickGuardedScroll: View

            if (translationMode) {
                // 双文本：原文滚动 + 译文滚动，各占一半高度，整体外层 ScrollView 兜底
                val dualRoot = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
                // Zero height with weight 1 on both panels splits the outer height evenly between
                // original and translation.
                val upper = ScrollView(context).apply {
                    setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS)
                    setFillViewport(false)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                        1f
                    )
                }
                val tvOriginal = TextView(context).apply {
                    text = initialText ?: ""
                    setTextColor(0xFFFFFFFF.toInt())
                    textSize = TEXT_SIZE_SP[0]
                    setLineSpacing(dp(context, 6f).toFloat(), 1f)
                    setPadding(dp(context, 12f), dp(context, 10f), dp(context, 12f), dp(context, 6f))
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                upper.addView(tvOriginal)
                val divider = View(context).apply {
                    setBackgroundColor(0x33FFFFFF)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp(context, 1f)
                    ).apply {
                        marginStart = dp(context, 12f)
                        marginEnd = dp(context, 12f)
                    }
                }
                val lower = ScrollView(context).apply {
                    setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS)
                    setFillViewport(false)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                        1f
                    )
                }
                val tvTranslation = TextView(context).apply {
                    text = initialTranslation
                    setTextColor(0xFFFFFFFF.toInt())
                    textSize = TEXT_SIZE_SP[0]
                    setLineSpacing(dp(context, 6f).toFloat(), 1f)
                    setPadding(dp(context, 12f), dp(context, 6f), dp(context, 12f), dp(context, 10f))
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                lower.addView(tvTranslation)
                dualRoot.addView(upper)
                dualRoot.addView(divider)
                dualRoot.addView(lower)

                // 外层限制总高度，避免无限拉伸
                val outer = ScrollView(context).apply {
                    setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS)
                    // Not clickable or focusable; taps are resolved by the shared touch listener
                    // instead.
                    setClickable(false)
                    setFocusable(false)
                    setBackground(allRound)
                    clipToOutline = true
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        maxH
                    )
                    setFillViewport(true)
                    addView(dualRoot)
                }
                contentTarget = outer
                clickGuardedScroll = outer
                textViewOriginal = tvOriginal
                textViewTranslation = tvTranslation
                textView = null
                scrollViewOriginal = upper
                scrollViewTranslation = lower
                scrollView = outer
            } else {
                val tv = TextView(context).apply {
                    text = initialText ?: ""
                    setTextColor(0xFFFFFFFF.toInt())
                    textSize = TEXT_SIZE_SP[0]
                    setLineSpacing(dp(context, 6f).toFloat(), 1f)
                    setPadding(dp(context, 12f), dp(context, 10f), dp(context, 12f), dp(context, 10f))
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                textView = tv
                val sv = ScrollView(context).apply {
                    setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS)
                    setClickable(false)
                    setFocusable(false)
                    setBackground(allRound)
                    clipToOutline = true
                    // The height is fixed at maxH whatever the text length, so the window height
                    // changes only with the size level.
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        maxH
                    )
                    addView(tv)
                }
                contentTarget = sv
                clickGuardedScroll = sv
                scrollView = sv
            }

            // Header above content; the header keeps its space even while transparent.
            mainLayout.addView(header)
            mainLayout.addView(contentTarget)
            container.addView(mainLayout)
            containerView = container
            headerView = header

            // Shared by all views. Every branch returns true, so the views' own touch handling
            // never runs: the scroll views do not scroll by finger and the buttons get no click
            // callbacks. Taps are resolved here from screen coordinates.
            val windowTouchListener = View.OnTouchListener { _, event ->
                val params = layoutParams ?: return@OnTouchListener true
                val wMgr = windowManager ?: return@OnTouchListener true
                val titleRef = headerView ?: return@OnTouchListener true
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Raw coordinates are screen-based, so the baseline is unaffected by the
                        // window moving during the drag.
                        touchStartX = event.rawX
                        touchStartY = event.rawY
                        paramsX = params.x
                        paramsY = params.y
                        isDragging = false
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dy = event.rawY - touchStartY
                        // Only vertical travel counts: a 5 px move stays a tap and a 9 px move
                        // becomes a drag, while a horizontal swipe of any length ends as a tap.
                        if (!isDragging && (abs(dy) > DRAG_THRESHOLD_PX)) {
                            isDragging = true
                        }
                        if (isDragging) {
                            // 仅允许垂直拖动，水平方向固定居中
                            params.y = (paramsY + dy).toInt().coerceIn(0, (screenH - container.height).coerceAtLeast(0))
                            wMgr.updateViewLayout(container, params)
                        }
                        true
                    }
                    // CANCEL is handled like UP, so a cancelled gesture that never passed the
                    // threshold still counts as a tap.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (!isDragging) {
                            val x = event.rawX
                            val y = event.rawY
                            // Alpha 0.5 or more counts as the header being visible, including
                            // partway through a fade.
                            if (titleRef.alpha >= 0.5f) {
                                val backLoc = IntArray(2)
                                val closeLoc = IntArray(2)
                                val fontLoc = IntArray(2)
                                // Screen positions are compared with the raw tap point, because
                                // the listener runs on whichever view received the touch.
                                btnBack.getLocationOnScreen(backLoc)
                                btnClose.getLocationOnScreen(closeLoc)
                                btnFontSize.getLocationOnScreen(fontLoc)
                                // Half-open bounds: a tap on the right or bottom edge pixel counts
                                // as outside.
                                val hitBack = x >= backLoc[0] && x < backLoc[0] + btnBack.width &&
                                    y >= backLoc[1] && y < backLoc[1] + btnBack.height
                                val hitClose = x >= closeLoc[0] && x < closeLoc[0] + btnClose.width &&
                                    y >= closeLoc[1] && y < closeLoc[1] + btnClose.height
                                val hitFont = x >= fontLoc[0] && x < fontLoc[0] + btnFontSize.width &&
                                    y >= fontLoc[1] && y < fontLoc[1] + btnFontSize.height
                                when {
                                    hitBack -> {
                                        // The app is brought forward first, then the overlay is
                                        // removed and its state cleared.
                                        bringAppToFront(context)
                                        hide()
                                    }
                                    hitClose -> hide()
                                    hitFont -> {
                                        // Cycles the level, so level 2 wraps to 0.
                                        textSizeLevel = (textSizeLevel + 1) % 3
                                        applyContentTextSize(TEXT_SIZE_SP[textSizeLevel])
                                        val contentLp = clickGuardedScroll.layoutParams as LinearLayout.LayoutParams
                                        // Recomputes the content height for the new level in the
                                        // mode this window was built with. Example: level 1
                                        // single-panel on a 2000 px screen gives 360 px.
                                        contentLp.height = contentMaxHeightPx(textSizeLevel, translationMode)
                                        clickGuardedScroll.layoutParams = contentLp
                                        clickGuardedScroll.requestLayout()
                                    }
                                    else -> {
                                        // A tap outside the buttons while the header is visible
                                        // fades it out and gives the content back its fully
                                        // rounded background.
                                        ObjectAnimator.ofFloat(titleRef, "alpha", 1f, 0f)
                                            .apply { duration = 200 }
                                            .start()
                                        titleRef.background = null
                                        clickGuardedScroll.background = allRound
                                    }
                                }
                            } else {
                                // Backgrounds switch before the fade-in so the header and content
                                // join as one card while the header appears.
                                titleRef.background = titleTopRound
                                clickGuardedScroll.background = scrollBottomRound
                                ObjectAnimator.ofFloat(titleRef, "alpha", 0f, 1f)
                                    .apply { duration = 200 }
                                    .start()
                            }
                        }
                        true
                    }
                    else -> true
                }
            }
            // Every view that might receive the touch first gets the same handler, so drags and
            // taps behave the same anywhere in the window.
            container.setOnTouchListener(windowTouchListener)
            mainLayout.setOnTouchListener(windowTouchListener)
            clickGuardedScroll.setOnTouchListener(windowTouchListener)
            scrollViewOriginal?.setOnTouchListener(windowTouchListener)
            scrollViewTranslation?.setOnTouchListener(windowTouchListener)
            // 标题栏与按钮同样交给 windowTouchListener 处理拖动与点击
            header.setOnTouchListener(windowTouchListener)
            btnFontSize.setOnTouchListener(windowTouchListener)
            btnBack.setOnTouchListener(windowTouchListener)
            btnClose.setOnTouchListener(windowTouchListener)

            // Without overlay permission addView throws; the catch below reports false.
            windowManager?.addView(container, layoutParams)
            isShowing = true
            // Posted so the scroll runs after layout, when the content height is known.
            scrollView?.post { scrollView?.fullScroll(View.FOCUS_DOWN) }
            scrollViewOriginal?.post { scrollViewOriginal?.fullScroll(View.FOCUS_DOWN) }
            scrollViewTranslation?.post { scrollViewTranslation?.fullScroll(View.FOCUS_DOWN) }
            true
        } catch (e: Exception) {
            isShowing = false
            false
        }
    }

    /**
     * 隐藏悬浮窗口
     */
    @JvmStatic
    fun hide(): Boolean {
        return try {
            // Removes the container only when both the manager and the view exist.
            windowManager?.let { wm ->
                containerView?.let { wm.removeView(it) }
            }
            // Reached only if removeView did not throw; otherwise the catch returns false and
            // every field, including isShowing, keeps its value.
            windowManager = null
            layoutParams = null
            containerView = null
            headerView = null
            textView = null
            textViewOriginal = null
            textViewTranslation = null
            dualPane = false
            scrollView = null
            scrollViewOriginal = null
            scrollViewTranslation = null
            isShowing = false
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 更新悬浮窗口文本内容。
     * 单面板：仅使用 [text]；双面板：[text] 为原文、[translation] 为译文。
     * 每次更新后会自动滚动到最底部最新一句。
     */
    @JvmStatic
    fun updateText(text: String, translation: String? = null): Boolean {
        return try {
            // In dual mode, a null translation clears the lower panel.
            if (dualPane) {
                textViewOriginal?.text = text
                textViewTranslation?.text = translation ?: ""
                scrollViewOriginal?.post { scrollViewOriginal?.fullScroll(View.FOCUS_DOWN) }
                scrollViewTranslation?.post { scrollViewTranslation?.fullScroll(View.FOCUS_DOWN) }
            } else {
                // In single mode the translation argument is ignored.
                textView?.setText(text)
                scrollView?.post { scrollView?.fullScroll(View.FOCUS_DOWN) }
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 更新正文区文字大小（sp）。
     */
    private fun applyContentTextSize(sizeSp: Float) {
        // Only the text views of the current mode are non-null, so only those change.
        textView?.textSize = sizeSp
        textViewOriginal?.textSize = sizeSp
        textViewTranslation?.textSize = sizeSp
    }

    /**
     * 按档位计算正文区最大高度（px），按屏幕高度比例。
     */
    private fun contentMaxHeightPx(level: Int, dual: Boolean): Int {
        // Out-of-range levels are clamped, so a level of 5 uses the last ratio.
        val ratios = if (dual) CONTENT_MAX_HEIGHT_RATIO_DUAL else CONTENT_MAX_HEIGHT_RATIO
        val r = ratios[level.coerceIn(0, ratios.size - 1)]
        return (screenH * r).toInt()
    }

    /**
     * 检查悬浮窗口是否正在显示
     */
    @JvmStatic
    fun isShowing(): Boolean {
        // Reports the flag kept by show() and hide().
        return isShowing
    }

    /**
     * 获取悬浮窗窗口类型
     */
    private fun getWindowType(): Int {
        // The overlay window type, which needs API 26 or higher and the overlay permission.
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    }
}
