/*
 * Builds and shows a native agreement-confirmation dialog from a JSON string of display text.
 * `show` parses the payload, stacks a title, a message and a policy line with tappable links into
 * a rounded white card, and adds a row of two equal-width buttons below them. Reject only
 * dismisses the dialog; accept dismisses it and then runs the callback. Window background, dimming
 * and width are applied after `dialog.show()`. All sizes are dp values that `dp` converts with the
 * activity's display density.
 */
package uts.sdk.modules.clShanyan

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt
import org.json.JSONObject

object ShanYanAgreementDialogNative {
	private val primary = Color.parseColor("#22282F")
	private val secondary = Color.parseColor("#898F9A")
	private val rejectTextColor = Color.parseColor("#626973")
	private val rejectBackground = Color.parseColor("#F7F7F9")

	@JvmStatic
	fun show(activity: Activity, payload: String, onAccept: () -> Unit): Dialog? {
		// payload 为弹窗文案的 JSON，解析失败时不展示弹窗。
		val copy = try {
			JSONObject(payload)
		} catch (e: Throwable) {
			return null
		}

		val dialog = Dialog(activity)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		// Taps outside the card do not close it, but the dialog stays cancelable, so the back key
		// can still dismiss it without calling `onAccept`.
		dialog.setCanceledOnTouchOutside(false)

		val root = LinearLayout(activity).apply {
			orientation = LinearLayout.VERTICAL
			setPadding(dp(activity, CARD_PADDING), dp(activity, CARD_PADDING), dp(activity, CARD_PADDING), dp(activity, CARD_PADDING))
			background = rounded(activity, Color.WHITE, CARD_RADIUS)
		}

		// `optString` returns an empty string for missing keys, so absent fields render blank
		// instead of failing.
		val label = label(activity, copy.optString("title"), 20f, 28, primary)
			.apply { gravity = Gravity.CENTER; typeface = Typeface.create(Typeface.DEFAULT, 600, false) }
		root.addView(label, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

		root.addView(
			label(activity, copy.optString("message"), 15f, 24, secondary),
			LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(activity, 24) }
		)
		// The policy line has no top margin, so it sits directly under the message.
		root.addView(
			label(activity, policyText(copy), 15f, 24, secondary).apply {
				// Without `LinkMovementMethod`, the URL spans from `policyText` would render but
				// not react to taps.
				movementMethod = LinkMovementMethod.getInstance()
			},
			LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
		)

		val actions = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
		val rejectButton = button(activity, copy.optString("rejectText"), rejectTextColor, rejectBackground)
		val acceptButton = button(activity, copy.optString("acceptText"), Color.WHITE, primary)

		rejectButton.setOnClickListener { dialog.dismiss() }
		// The dialog is dismissed first, so `onAccept` runs with the dialog already closing.
		acceptButton.setOnClickListener {
			dialog.dismiss()
			onAccept()
		}
		// Zero width with weight 1f gives both buttons equal shares of the row; the accept
		// button's start margin forms the gap.
		actions.addView(
			rejectButton,
			LinearLayout.LayoutParams(0, dp(activity, ACTION_HEIGHT), 1f)
		)
		actions.addView(
			acceptButton,
			LinearLayout.LayoutParams(0, dp(activity, ACTION_HEIGHT), 1f).apply {
				marginStart = dp(activity, ACTION_GAP)
			}
		)
		root.addView(
			actions,
			LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(activity, 28) }
		)

		dialog.setContentView(root)
		dialog.show()
		dialog.window?.apply {
			setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
			setDimAmount(0.5f)
			setGravity(Gravity.CENTER)

			// DecorView 尚未完成布局时宽度为 0，此时退回屏幕宽度；最终宽度至少为 1 且不超过卡片最大宽度。
			val decorWidth = activity.window.decorView.width.takeIf { it > 0 }
				?: activity.resources.displayMetrics.widthPixels
			// For example, a 1080 px decor at density 3 gives 1080 - 2 × 48 = 984 px, which is
			// below the 468 dp (1404 px) cap, so the card is 984 px wide.
			val contentWidth = (decorWidth - dp(activity, SCREEN_MARGIN) * 2).coerceAtLeast(1)
			setLayout(minOf(contentWidth, dp(activity, MAX_CARD_WIDTH)), WindowManager.LayoutParams.WRAP_CONTENT)
		}
		return dialog
	}

	private fun label(
		activity: Activity,
		value: CharSequence,
		size: Float,
		lineHeight: Int,
		color: Int,
	): TextView = TextView(activity).apply {
		text = value
		textSize = size
		includeFontPadding = false
		setTextColor(color)
		minimumHeight = dp(activity, lineHeight)
		// The extra spacing is the target line height in px minus the font's natural spacing, so
		// each line is `lineHeight` dp tall. For example, 24 dp at density 2 is 48 px; with a font
		// spacing of 35 px the extra is 13 px. It goes negative if the font is taller than the
		// target.
		setLineSpacing(dp(activity, lineHeight).toFloat() - paint.fontSpacing, 1f)
	}

	private fun button(
		activity: Activity,
		title: String,
		foreground: Int,
		fill: Int,
	): Button = Button(activity).apply {
		text = title
		textSize = 16f
		typeface = Typeface.DEFAULT
		// Android 按钮默认开启 all caps，必须显式关闭，不能影响原文大小写。
		isAllCaps = false
		gravity = Gravity.CENTER

		// 清除原生按钮默认的内边距、最小宽度、状态动画和背景着色，只保留 24dp 圆角背景。
		minWidth = 0
		setPadding(0, 0, 0, 0)
		minimumWidth = 0
		stateListAnimator = null
		setBackgroundTintList(null)
		background = rounded(activity, fill, 24)
		setTextColor(foreground)
	}

	/**
	 * Produces intro, service link, join text, then privacy link; the operator entry and its
	 * preceding join are added only when both its title and URL are non-empty.
	 */
	private fun policyText(copy: JSONObject): SpannableStringBuilder {
		val builder = SpannableStringBuilder(copy.optString("policyIntro"))
		val join = copy.optString("policyJoin")
		appendLink(builder, copy.optString("serviceTitle"), copy.optString("serviceUrl"))
		builder.append(join)
		appendLink(builder, copy.optString("privacyTitle"), copy.optString("privacyUrl"))
		val operatorTitle = copy.optString("operatorTitle")
		val operatorUrl = copy.optString("operatorUrl")
		if (operatorTitle.isNotEmpty() && operatorUrl.isNotEmpty()) {
			builder.append(join)
			appendLink(builder, operatorTitle, operatorUrl)
		}
		return builder
	}

	private fun appendLink(
		text: SpannableStringBuilder,
		title: String,
		url: String,
	) {
		val start = text.length
		text.append(title)
		// The title is appended even when the URL is empty, and then it shows as plain text with
		// no span.
		if (title.isEmpty() || url.isEmpty()) return
		// The span covers only the just-appended title; EXCLUSIVE_EXCLUSIVE keeps later appended
		// join text out of it.
		text.setSpan(object : URLSpan(url) {
			override fun updateDrawState(paint: TextPaint) {
				// 协议链接统一使用主色，且不带下划线。
				paint.color = primary
				paint.isUnderlineText = false
			}
		}, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
	}

	private fun rounded(
		activity: Activity,
		fill: Int,
		radius: Int,
	): GradientDrawable = GradientDrawable().apply {
		setColor(fill)
		cornerRadius = dp(activity, radius).toFloat()
	}

	/**
	 * Converts dp to px by multiplying by the density and rounding, e.g. 24 at density 2.75 gives
	 * 66.
	 */
	private fun dp(activity: Activity, value: Int): Int =
		(value * activity.resources.displayMetrics.density).roundToInt()

	/**
	 * All of these values are in dp and are converted with `dp` at use.
	 */
	private const val SCREEN_MARGIN = 16
	private const val MAX_CARD_WIDTH = 468
	private const val CARD_PADDING = 24
	private const val CARD_RADIUS = 16
	private const val ACTION_HEIGHT = 48
	private const val ACTION_GAP = 12
}
