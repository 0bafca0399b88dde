/*
 * Bridges a script-side one-key login API to OneKeyLoginManager on Android and turns each JSON
 * string result into a CLResultResponse passed to the caller's callback. If a call throws while it
 * is being started, the caller gets a response with code -1 instead. quickAuthLoginWithConfigure
 * is the main path. It reads a nested ShanYanUIConfigure and builds one portrait and one landscape
 * ShanYanUIConfig. It then adds custom TextView, Button and ImageView widgets described by loosely
 * typed objects, and opens the auth page. The instance holds two pieces of shared state: the
 * widget click callback set by setCallEventUIBlock, and the agreement dialog that
 * showAgreementConfirm creates and finishAuthActivity dismisses.
 */
package uts.sdk.modules.clShanyan

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.isNaN
import io.dcloud.uts.parseFloat
import io.dcloud.uts.plus
import io.dcloud.uts.replace
import io.dcloud.uts.times
import io.dcloud.uts.toString

import org.json.JSONObject

/**
 * Each instance keeps its own click callback and dialog reference, but every SDK call goes through
 * OneKeyLoginManager.getInstance(), so separate instances configure and open the same manager's
 * page.
 */
open class ShanYanSDKModule {

    /**
     * Receives the widgetId of a tapped custom widget. Only one callback is held, so a later
     * setCallEventUIBlock replaces the earlier one, and taps made before any callback is set are
     * dropped by the safe call in emitWidgetClick.
     */
    private var callEventBlock: ((Number) -> Unit)? = null

    /**
     * The widget click lambdas read this field when a tap happens, not when the widgets are built,
     * so setting it after quickAuthLoginWithConfigure still takes effect for later taps.
     */
    open fun setCallEventUIBlock(callback: ((Number) -> Unit)) {
        callEventBlock = callback
    }

    /**
     * Holds the agreement dialog currently shown over the auth activity. It stops
     * showAgreementConfirm from stacking a second dialog and lets finishAuthActivity dismiss it.
     * It is reset to null on dismissal only when the dismissed dialog is still the one stored.
     */
    private var agreementDialog: Dialog? = null

    /**
     * A widget without a widgetId keeps the -1 default from the add methods, so the id >= 0 check
     * means its taps reach no callback; an id of 0 is still forwarded.
     */
    private fun emitWidgetClick(id: Number) {
        if (id >= 0) {
            callEventBlock?.invoke(id)
        }
    }

    /**
     * A null color maps to 0, which is fully transparent in Android's ARGB encoding, and the
     * builder setters receive that value. Non-null strings go to Color.parseColor, which accepts
     * forms such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException otherwise. Inside
     * quickAuthLoginWithConfigure that exception ends in the -1 error response.
     */
    private fun toColor(colorParam: String?): Int {
        if (colorParam == null) {
            return 0
        }
        return Color.parseColor(colorParam)
    }

    /**
     * Converts dp to pixels, rounding half up by adding 0.5 before truncating. With density 2.75,
     * 20 dp gives 55.5, truncated to 55; with density 1.5, 13 dp gives 20. If the context or its
     * resources are missing, density falls back to 1.0. On any thrown error the dp value is
     * returned unconverted.
     */
    private fun dp2Pix(dp: Number): Int {
        try {
            val context = UTSAndroid.getAppContext()
            val density = context?.getResources()?.getDisplayMetrics()?.density ?: 1.0
            return (dp * density + 0.5).toInt()
        } catch (e: Throwable) {
            console.error("dp2Pix error:", e);
            return dp.toInt(); // 降级处理
        }
    }

    // 自定义文字
    private fun addCustomTextWidgets(widgetItem: WidgetItem, builder: ShanYanUIConfig.Builder) {
        // Builds a TextView from a normalized WidgetItem and registers it with the builder. Absent
        // numeric fields become -1 so the later >= 0 checks skip them, and text size defaults to
        // 13. The !! makes a missing application context throw, which the try in
        // quickAuthLoginWithConfigure turns into an error response.
        val context = UTSAndroid.getAppContext()!!
        val leftOffsetX = widgetItem.leftOffsetX ?: -1
        val topOffsetY = widgetItem.topOffsetY ?: -1
        val rightOffsetX = widgetItem.rightOffsetX ?: -1
        val bottomOffsetY = widgetItem.bottomOffsetY ?: -1
        val width = widgetItem.width ?: -1
        val height = widgetItem.height ?: -1
        val textContent = widgetItem.textContent
        val textFont = widgetItem.textFont ?: 13
        val textColor = widgetItem.textColor
        val backgroundColor = widgetItem.backgroundColor
        val backgroundImgPath = widgetItem.backgroundImgPath
        val isFinish = widgetItem.isFinish ?: false
        val id = widgetItem.widgetId ?: -1

        val textView = TextView(context)
        textView.text = textContent
        if (textColor != null) {
            textView.setTextColor(toColor(textColor))
        }
        if (backgroundColor != null) {
            textView.setBackgroundColor(toColor(backgroundColor))
        }

        // The resolved background image is applied after the background color, so when both are
        // given the drawable replaces the color.
        val background = toDrawable(backgroundImgPath)
        if (background != null) {
            textView.background = background
        }
        textView.gravity = Gravity.CENTER

        // The view starts at wrap-content size and horizontally centered; the width and height
        // checks below overwrite the size only when those values are given.
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // CENTER_HORIZONTAL is added unconditionally and is never removed when left or right
        // alignment is added below. With only topOffsetY set, the view stays horizontally centered
        // and is pushed down by that margin.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        textView.setTextSize(textFont.toFloat())

        // Offsets are dp values converted by dp2Pix. A left offset also pins the view to the
        // parent's left edge: for example, leftOffsetX 16 at density 2 gives a 32 px left margin.
        // topOffsetY sets only a margin and adds no ALIGN_PARENT_TOP rule.
        if (leftOffsetX >= 0) {
            params.leftMargin = this.dp2Pix(leftOffsetX)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        if (topOffsetY >= 0) {
            params.topMargin = this.dp2Pix(topOffsetY)
        }
        if (rightOffsetX >= 0) {
            params.rightMargin = this.dp2Pix(rightOffsetX)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        // A bottom offset pins the view to the parent's bottom edge. If a top offset is also set,
        // the view keeps both margins.
        if (bottomOffsetY >= 0) {
            params.bottomMargin = this.dp2Pix(bottomOffsetY)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        if (width >= 0) {
            params.width = this.dp2Pix(width)
        }
        if (height >= 0) {
            params.height = this.dp2Pix(height)
        }

        textView.setLayoutParams(params)
        // Passes the item's isFinish flag, which defaults to false, along with a fixed false. The
        // click lambda ignores its context and view arguments and forwards only the widget id
        // captured above.
        builder.addCustomView(textView, isFinish, false, { ctx, view ->
            emitWidgetClick(id)
        })
    }

    // 自定义ImageView
    private fun addCustomImageWidgets(widgetItem: WidgetItem, builder: ShanYanUIConfig.Builder) {
        // Follows the same layout rules as the TextView path but has no text or image content of
        // its own. An ImageView without a background color or a resolvable background drawable
        // therefore shows nothing.
        val context = UTSAndroid.getAppContext()!!
        val leftOffsetX = widgetItem.leftOffsetX ?: -1
        val topOffsetY = widgetItem.topOffsetY ?: -1
        val rightOffsetX = widgetItem.rightOffsetX ?: -1
        val bottomOffsetY = widgetItem.bottomOffsetY ?: -1
        val width = widgetItem.width ?: -1
        val height = widgetItem.height ?: -1
        val backgroundColor = widgetItem.backgroundColor
        val backgroundImgPath = widgetItem.backgroundImgPath
        val isFinish = widgetItem.isFinish ?: false
        val id = widgetItem.widgetId ?: -1

        val imageView = ImageView(context)
        if (backgroundColor != null) {
            imageView.setBackgroundColor(toColor(backgroundColor))
        }
        val background = toDrawable(backgroundImgPath)
        if (background != null) {
            imageView.background = background
        }

        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        if (leftOffsetX >= 0) {
            params.leftMargin = this.dp2Pix(leftOffsetX)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        if (topOffsetY >= 0) {
            params.topMargin = this.dp2Pix(topOffsetY)
        }
        if (rightOffsetX >= 0) {
            params.rightMargin = this.dp2Pix(rightOffsetX)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        if (bottomOffsetY >= 0) {
            params.bottomMargin = this.dp2Pix(bottomOffsetY)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        if (width >= 0) {
            params.width = this.dp2Pix(width)
        }
        if (height >= 0) {
            params.height = this.dp2Pix(height)
        }
        imageView.setLayoutParams(params)
        builder.addCustomView(imageView, isFinish, false, { ctx, view ->
            emitWidgetClick(id)
        })
    }

    /**
     * Differs from the TextView path in three ways: width and height go straight into the
     * LayoutParams constructor, text defaults to an empty string, and setAllCaps(false) keeps the
     * text as written instead of the upper-casing Button styles commonly apply.
     */
    private fun addCustomButtonWidgets(widgetItem: WidgetItem, builder: ShanYanUIConfig.Builder) {
        val context = UTSAndroid.getAppContext()!!
        val leftOffsetX = widgetItem.leftOffsetX ?: -1;
        val topOffsetY = widgetItem.topOffsetY ?: -1;
        val rightOffsetX = widgetItem.rightOffsetX ?: -1;
        val bottomOffsetY = widgetItem.bottomOffsetY ?: -1;
        val width = widgetItem.width ?: -1;
        val height = widgetItem.height ?: -1;
        val textContent = widgetItem.textContent ?: "";
        val textColor = widgetItem.textColor;
        val textFont = widgetItem.textFont ?: 13;
        val backgroundColor = widgetItem.backgroundColor;
        val backgroundImgPath = widgetItem.backgroundImgPath;
        val isFinish = widgetItem.isFinish ?: false;
        val id = widgetItem.widgetId ?: -1;

        val button = Button(context)
        button.text = textContent
        button.setAllCaps(false)
        if (textColor != null) {
            button.setTextColor(toColor(textColor))
        }
        button.setTextSize(textFont.toFloat())

        // A plain color replaces the Button's default themed background. A resolved drawable set
        // right after it replaces the color in turn.
        if (backgroundColor != null) {
            button.setBackgroundColor(toColor(backgroundColor))
        }
        val background = toDrawable(backgroundImgPath)
        if (background != null) {
            button.background = background
        }

        // For example, width 120 at density 3 gives 360 px, while a missing width keeps
        // WRAP_CONTENT.
        val params = RelativeLayout.LayoutParams(
            (if (width >= 0) this.dp2Pix(width) else ViewGroup.LayoutParams.WRAP_CONTENT),
            (if (height >= 0) this.dp2Pix(height) else ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        if (leftOffsetX >= 0) {
            params.leftMargin = this.dp2Pix(leftOffsetX)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        if (topOffsetY >= 0) {
            params.topMargin = this.dp2Pix(topOffsetY)
        }
        if (rightOffsetX >= 0) {
            params.rightMargin = this.dp2Pix(rightOffsetX)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        if (bottomOffsetY >= 0) {
            params.bottomMargin = this.dp2Pix(bottomOffsetY)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        button.setLayoutParams(params)
        builder.addCustomView(button, isFinish, false, { ctx, view ->
            emitWidgetClick(id)
        })
    }

    /**
     * Returns a real number as it is. Anything else is converted to text and parsed: the string
     * "24" becomes 24, while "abc" parses to NaN and the default is returned. A missing key or a
     * failed read also returns the default.
     */
    private fun readWidgetNumberValue(data: Any, key: String, defaultValue: Number): Number {
        val value = this.readObjectValue(data, key)
        if (value != null) {
            if (UTSAndroid.`typeof`(value).toString() == "number") {
                return value as Number
            }
            val parsedValue = parseFloat(value.toString(10))
            if (!isNaN(parsedValue)) {
                return parsedValue
            }
        }
        return defaultValue
    }

    /**
     * Only a real boolean, or a value whose text is exactly "true", gives true, so "1", "TRUE" or
     * "yes" give false. The default is used only when the key is missing or cannot be read.
     */
    private fun readWidgetBooleanValue(data: Any, key: String, defaultValue: Boolean): Boolean {
        val value = this.readObjectValue(data, key)
        if (value == null) {
            return defaultValue
        }
        if (UTSAndroid.`typeof`(value).toString() == "boolean") {
            return value as Boolean
        }
        return value.toString(10) == "true"
    }

    /**
     * Turns one loosely typed widget description into a WidgetItem. Numeric keys are read with a
     * -1 default and copied only when >= 0; strings are copied only when non-empty. So negative
     * numbers, unparsable text and empty strings all leave the field as WidgetItem(type = ...)
     * created it. For example, {"type":"Button","width":"-5","textFont":"16"} keeps width unset
     * and sets textFont to 16.
     */
    private fun normalizeWidgetItem(data: Any): WidgetItem {
        val widgetType = this.readStringValue(data, "type")
        val widgetItem = WidgetItem(type = widgetType)
        val scaleType = this.readWidgetNumberValue(data, "scaleType", -1)
        val cornerRadius = this.readWidgetNumberValue(data, "cornerRadius", -1)
        val id = this.readWidgetNumberValue(data, "widgetId", -1)
        val width = this.readWidgetNumberValue(data, "width", -1)
        val height = this.readWidgetNumberValue(data, "height", -1)
        val leftOffsetX = this.readWidgetNumberValue(data, "leftOffsetX", -1)
        val topOffsetY = this.readWidgetNumberValue(data, "topOffsetY", -1)
        val rightOffsetX = this.readWidgetNumberValue(data, "rightOffsetX", -1)
        val bottomOffsetY = this.readWidgetNumberValue(data, "bottomOffsetY", -1)
        val textFont = this.readWidgetNumberValue(data, "textFont", -1)
        val textContent = this.readStringValue(data, "textContent")
        val textColor = this.readStringValue(data, "textColor")
        val backgroundColor = this.readStringValue(data, "backgroundColor")
        val backgroundImgPath = this.readStringValue(data, "backgroundImgPath")
        if (scaleType >= 0) {
            widgetItem.scaleType = scaleType
        }
        if (cornerRadius >= 0) {
            widgetItem.cornerRadius = cornerRadius
        }
        if (id >= 0) {
            widgetItem.widgetId = id
        }
        if (width >= 0) {
            widgetItem.width = width
        }
        if (height >= 0) {
            widgetItem.height = height
        }
        if (leftOffsetX >= 0) {
            widgetItem.leftOffsetX = leftOffsetX
        }
        if (topOffsetY >= 0) {
            widgetItem.topOffsetY = topOffsetY
        }
        if (rightOffsetX >= 0) {
            widgetItem.rightOffsetX = rightOffsetX
        }
        if (bottomOffsetY >= 0) {
            widgetItem.bottomOffsetY = bottomOffsetY
        }
        if (textFont >= 0) {
            widgetItem.textFont = textFont
        }
        if (textContent != "") {
            widgetItem.textContent = textContent
        }
        if (textColor != "") {
            widgetItem.textColor = textColor
        }
        if (backgroundColor != "") {
            widgetItem.backgroundColor = backgroundColor
        }
        if (backgroundImgPath != "") {
            widgetItem.backgroundImgPath = backgroundImgPath
        }
        // isFinish is always written, defaulting to false when the key is absent.
        widgetItem.isFinish = this.readWidgetBooleanValue(data, "isFinish", false)
        return widgetItem
    }

    /**
     * Widgets are normalized and added in array order. A type other than exactly "TextView",
     * "Button" or "ImageView" is skipped without error; the match is case-sensitive, so "button"
     * is also skipped.
     */
    private fun addCustomWidgets(customWidgetItems: UTSArray<Any>, builder: ShanYanUIConfig.Builder) {
        if (customWidgetItems.length > 0) {
            for (i in (0 until customWidgetItems.length.toInt())) {
                val widgetItem = this.normalizeWidgetItem(customWidgetItems[i])
                when (widgetItem.type) {
                    "TextView" -> this.addCustomTextWidgets(widgetItem, builder)
                    "Button" -> this.addCustomButtonWidgets(widgetItem, builder)
                    "ImageView" -> this.addCustomImageWidgets(widgetItem, builder)
                }
            }
        }
    }

    /**
     * Resolves a file-like name to a drawable resource in the app package: "logo.png" becomes the
     * resource name "logo", and a name with no extension is looked up unchanged. A null name, a
     * missing context or an unknown resource yields null, which the builder setters then receive.
     */
    private fun toDrawable(drawableName: String?): Drawable? {
        val context = UTSAndroid.getAppContext()
        if (context == null || drawableName == null) {
            return null
        }

        // 去掉扩展名
        val resourceName = drawableName.replace(UTSRegExp("\\.[^/.]+\$", ""), "")
        // getIdentifier returns 0 when no drawable with that name exists; the next check turns
        // that into null.
        val resources = context.resources ?: return null
        val resId = resources.getIdentifier(resourceName, "drawable", context.packageName)
        if (resId == 0) {
            // 资源未找到
            return null
        }
        return ContextCompat.getDrawable(context, resId)
    }

    /**
     * Reads one key from a loosely typed value. A UTSJSONObject is read directly. Any other object
     * is serialized with JSON.stringify and parsed back, which yields a UTSJSONObject for typed
     * objects. Any exception in either path is swallowed and gives null; this includes a parse
     * result that is not an object. Serialized text "null" also gives null.
     */
    private fun readObjectValue(data: Any, key: String): Any? {
        if (data == null) {
            return null
        }
        try {
            if (data is UTSJSONObject) {
                return data.get(key)
            }
        } catch (e: Throwable) {
        }
        try {
            var text = JSON.stringify(data)
            if (text != null && text.length > 0 && text != "null") {
                val parsed = JSON.parse(text)
                return (parsed as UTSJSONObject).get(key)
            }
        } catch (e: Throwable) {
        }
        return null
    }

    /**
     * Missing keys and failed reads both become "", so callers cannot tell an absent value from an
     * empty string; every caller treats "" as unset.
     */
    private fun readStringValue(data: Any, key: String): String {
        val value = this.readObjectValue(data, key)
        if (value == null) {
            return ""
        }
        return value.toString(10)
    }

    /**
     * Builds the extra privacy entries for setMorePrivacy. An item needs both a non-empty name and
     * a non-empty url, or it is dropped. color and content are optional, but a color that
     * Color.parseColor rejects throws out of this method and fails the whole configuration.
     */
    private fun getMorePrivacy(privacyItems: UTSArray<Any>): UTSArray<ConfigPrivacyBean> {
        val privacyList = UTSArray<ConfigPrivacyBean>()

        if (privacyItems.length > 0) {
            for (i in (0 until privacyItems.length.toInt())) {
                val item = privacyItems[i]
                val name = this.readStringValue(item, "name")
                val url = this.readStringValue(item, "url")
                if (name != "" && url != "") {
                    val color = this.readStringValue(item, "color")
                    val content = this.readStringValue(item, "content")
                    val privacyBean = ConfigPrivacyBean(name, url)
                    if (color != "") {
                        privacyBean.setColor(toColor(color))
                    }
                    if (content != "") {
                        privacyBean.setMidStr(content)
                    }
                    privacyList.push(privacyBean)
                }
            }
        }

        return privacyList
    }

    /**
     * Any exception from the SDK call is swallowed, so the caller gets no indication of failure.
     */
    open fun setDebug(isDebug: Boolean) {
        // 是否开启debug
        try {
            OneKeyLoginManager.getInstance().setDebug(isDebug)
        } catch (e: Throwable) {
        }
    }

    /**
     * The timeout is truncated to Int before it is passed on, so 4.9 becomes 4; any SDK exception
     * is swallowed.
     */
    open fun setTimeOutForPreLogin(time: Number) {
        // 设置preLogin超时时间
        try {
            OneKeyLoginManager.getInstance().setTimeOutForPreLogin(time.toInt())
        } catch (e: Throwable) {
        }
    }

    /**
     * The dialog is dismissed and the action listener removed before the auth activity is
     * finished, so no later action event can open a new agreement dialog on the closing page. An
     * exception stops the remaining steps and is swallowed: a failing dismiss, for instance, skips
     * finishing the activity.
     */
    open fun finishAuthActivity() {
        // 关闭授权页及隐私页
        try {
            this.agreementDialog?.dismiss()
            this.agreementDialog = null
            val loginManager = OneKeyLoginManager.getInstance()
            loginManager.setActionListener(null)
            loginManager.finishAuthActivity()
        } catch (e: Throwable) {
        }
    }

    /**
     * Shows the agreement confirmation over the current auth activity. The work is posted to that
     * activity's UI thread, where the dialog is created. Nothing happens when the manager has no
     * auth activity.
     */
    private fun showAgreementConfirm(agreement: ShanYanAgreementConfirm) {
        val loginManager = OneKeyLoginManager.getInstance()
        val authActivity = loginManager.getAuthActivity() ?: return
        authActivity.runOnUiThread {
            // Re-checks on the UI thread, because between the post and this run the activity may
            // have been replaced, started finishing or been destroyed.
            if (loginManager.getAuthActivity() !== authActivity || authActivity.isFinishing || authActivity.isDestroyed) {
                return@runOnUiThread
            }
            val currentDialog = this.agreementDialog
            // Keeps at most one agreement dialog; repeated action events while one is showing are
            // ignored.
            if (currentDialog != null && currentDialog.isShowing) {
                return@runOnUiThread
            }
            // The agreement is passed as JSON text. When the confirm callback runs, it checks the
            // activity again, since the tap may come after the page has closed. It then sets the
            // SDK checkbox value to true and calls performLoginClick.
            val dialog = ShanYanAgreementDialogNative.show(authActivity, JSON.stringify(agreement)!!) {
                if (loginManager.getAuthActivity() !== authActivity || authActivity.isFinishing || authActivity.isDestroyed) {
                    return@show
                }
                loginManager.setCheckBoxValue(true)
                loginManager.performLoginClick()
            }
            // A null result means no dialog was created, so the stored reference is left
            // unchanged.
            if (dialog == null) {
                return@runOnUiThread
            }
            this.agreementDialog = dialog
            // The identity check keeps a late dismissal of an older dialog from clearing the
            // reference to a newer one.
            dialog.setOnDismissListener {
                if (this.agreementDialog === dialog) {
                    this.agreementDialog = null
                }
            }
        }
    }

    /**
     * Passes the application context to the SDK; any exception is swallowed.
     */
    open fun clearScripCache() {
        // 清理缓存数据
        try {
            OneKeyLoginManager.getInstance().clearScripCache(UTSAndroid.getAppContext())
        } catch (e: Throwable) {
        }
    }

    open fun setAndroidDetailDebug(_isAndroidDetailDebug: Boolean) {
    }

    /**
     * Any exception, such as one caused by a missing application context, is swallowed, so the
     * toast simply does not appear.
     */
    open fun showShanYanNativeToast(message: String) {
        // 通过App原生环境显示Toast
        try {
            Toast.makeText(
                UTSAndroid.getAppContext(),
                message,
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Throwable) {
        }
    }

    /**
     * Initializes the SDK with the app id and reports its result through callback. The result
     * string is parsed as a JSON object. message and innerDesc become "" when absent, and
     * innerCode is converted from its string form to a number. If starting init throws, the
     * callback gets code -1 with the exception text in both the message and innerDesc.
     */
    open fun initWithAppId(appId: String, callback: (CLResultResponse) -> Unit) {
        // 初始化SDK
        try {
            OneKeyLoginManager.getInstance()
                .init(UTSAndroid.getAppContext(), appId) { code, result ->
                    var finalCode = code

                    // 特殊处理 1022
                    if (code == 1022) {
                        // Code 1022 is passed to the caller as 1000; every other code passes
                        // through unchanged.
                        finalCode = 1000
                    }
                    // JSONObject throws JSONException when the result is not valid JSON object
                    // text.
                    val resultMap = JSONObject(result)
                    val responseMsg = resultMap.optString("message")
                    val innerCode = resultMap.optString("innerCode")
                    val responseInnerCode: Number? = UTSNumber.from(innerCode)
                    val responseInnerDesc = resultMap.optString("innerDesc")
                    callback(
                        CLResultResponse(
                            finalCode, responseMsg, responseInnerCode!!, responseInnerDesc, null
                        )
                    )
                }

        } catch (e: Throwable) {
            callback(
                CLResultResponse(-1, "初始化异常：$e", -1, "$e", null)
            )
        }
    }

    /**
     * Pre-fetches phone information and returns it in ResultData along with the protocol name,
     * protocol URL and telecom field; failures to start give code -1.
     */
    open fun getPhoneInfo(callback: (CLResultResponse) -> Unit) {
        // 预取号
        try {
            OneKeyLoginManager.getInstance()
                .getPhoneInfo { code, result ->
                    val resultMap = JSONObject(result)
                    // The phone value comes from the first non-empty key among number, mobile,
                    // phone and maskMobile. optString returns "" for a missing key, so a result
                    // with only maskMobile falls through three lookups to it, and a result with
                    // none of these keys leaves the value as "".
                    var responsePhone = resultMap.optString("number")

                    if (responsePhone == "") {
                        responsePhone = resultMap.optString("mobile")
                    }

                    if (responsePhone == "") {
                        responsePhone = resultMap.optString("phone")
                    }
                    if (responsePhone == "") {
                        responsePhone = resultMap.optString("maskMobile")
                    }
                    val responseOperate = resultMap.optString("telecom")
                    val responseAuthName = resultMap.optString("protocolName")
                    val responseAuthUrl = resultMap.optString("protocolUrl")
                    val data = ResultData(
                        number = responsePhone,
                        protocolName = responseAuthName,
                        protocolUrl = responseAuthUrl,
                        telecom = responseOperate,
                    )

                    // Uses the same 1022-to-1000 mapping as initWithAppId.
                    var finalCode = code

                    // 特殊处理 1022
                    if (code == 1022) {
                        finalCode = 1000
                    }
                    val responseMsg = resultMap.optString("message")
                    val innerCode = resultMap.optString("innerCode")
                    val responseInnerCode = UTSNumber.from(innerCode)
                    val responseInnerDesc = resultMap.optString("innerDesc")

                    callback(
                        CLResultResponse(
                            finalCode, responseMsg, responseInnerCode!!, responseInnerDesc, data
                        )
                    )
                }

        } catch (e: Throwable) {
            callback(
                CLResultResponse(-1, "预取号异常：$e", -1, "$e", null)
            )
        }
    }

    /**
     * Configures and opens the auth page. Portrait and landscape builders are filled from
     * verticalConfig and horizontalConfig, and any missing section falls back to the literal
     * defaults in the setter calls. Both configs go to setAuthThemeConfig before openLoginAuth.
     * openLoginAuthCallback receives the page-open result, and also any exception thrown while
     * building, such as one from an invalid color string. oneKeyLoginCallback receives the token
     * result.
     */
    open fun quickAuthLoginWithConfigure(
        configure: ShanYanUIConfigure,
        openLoginAuthCallback: (CLResultResponse) -> Unit,
        oneKeyLoginCallback: (CLResultResponse) -> Unit,
    ) {
        try {
            val portraitConfig = configure.androidConfig?.verticalConfig
            val portraitBase = portraitConfig?.baseUIConfig
            val portraitCustomWidgets = portraitConfig?.widgetsConfig
            val portraitStatusBar = portraitBase?.statusBarConfig
            val portraitVirtualKey = portraitBase?.systemNavBarConfig
            val portraitNav = portraitBase?.navBarConfig
            val portraitLogo = portraitBase?.logoConfig
            val portraitNumber = portraitBase?.numberConfig
            val portraitSlogan = portraitBase?.sloganConfig
            val portraitLoginBtn = portraitBase?.loginButtonConfig
            val portraitPrivacy = portraitBase?.privacyConfig
            // A non-null agreementConfirm changes two things below: the checkbox tip is disabled
            // in both orientations, and an action listener is installed that shows the custom
            // agreement dialog.
            val agreementConfirm = configure.agreementConfirm

            // 弹窗属性
            val portraitDialog = portraitBase?.dialogThemeConfig
            val enterAnim = portraitBase?.activityEnterAnim
            val exitAnim = portraitBase?.activityExitAnim

            // A missing morePrivacy list becomes an empty array, so getMorePrivacy returns an
            // empty list instead of failing on null.
            val portraitPrivacyList = portraitPrivacy?.morePrivacy ?: UTSArray<Any>()
            val morePrivacyList = getMorePrivacy(portraitPrivacyList)

            // 横屏
            val landscapeConfig = configure.androidConfig?.horizontalConfig
            val landscapeBase = landscapeConfig?.baseUIConfig
            val landscapeCustomWidgets = landscapeConfig?.widgetsConfig
            val landscapeStatusBar = landscapeBase?.statusBarConfig
            val landscapeVirtualKey = landscapeBase?.systemNavBarConfig
            val landscapeNav = landscapeBase?.navBarConfig
            val landscapeLogo = landscapeBase?.logoConfig
            val landscapeNumber = landscapeBase?.numberConfig
            val landscapeSlogan = landscapeBase?.sloganConfig
            val landscapeLoginBtn = landscapeBase?.loginButtonConfig
            val landscapePrivacy = landscapeBase?.privacyConfig
            // 弹窗属性
            val landscapeDialog = landscapeBase?.dialogThemeConfig
            val horEnterAnim = landscapeBase?.activityEnterAnim
            val horExitAnim = landscapeBase?.activityExitAnim

            val landscapePrivacyList = landscapePrivacy?.morePrivacy ?: UTSArray<Any>()
            val moreLandscapePrivacyList = getMorePrivacy(landscapePrivacyList)

            // Portrait defaults differ from landscape in three places: fitsSystemWindows defaults
            // to true, the return button X offset to 10 and privacyActivityEnabled to true. The
            // landscape builder uses false, -1 and false for these.
            val uiConfig = ShanYanUIConfig.Builder()
            // The enter and exit animations are applied only as a pair; giving one without the
            // other leaves the builder's own setting in place.
            if (enterAnim != null && exitAnim != null) {
                uiConfig.setActivityTranslateAnim(enterAnim, exitAnim)
            }
            // Throughout this chain, -1 is passed for unset offsets and sizes, null colors become
            // 0 through toColor, and unresolved drawable names become null through toDrawable.
            // Numbers are truncated with toInt, so 12.8 becomes 12. setCheckBoxTipDisable is true
            // whenever agreementConfirm exists, regardless of privacyToastHidden. setPrivacyText
            // receives only the head, first and end texts, with empty strings in the two middle
            // positions.
            uiConfig.setAuthFlagSecureEnable(portraitBase?.authFlagSecure ?: false)
                .setPrivacyFlagSecureEnable(portraitBase?.privacyFlagSecure ?: false)
                .setAuthBGImgPath(toDrawable(portraitBase?.authBGImgPath))
                .setAuthBgGifPath(portraitBase?.authBgGifPath)
                .setAuthBgVideoPath(portraitBase?.authBgVideoPath)
                .setFitsSystemWindows(portraitBase?.isFitsSystemWindows ?: true)
                .setTextSizeIsdp(portraitBase?.textSizeIsdp ?: false)
                .setViewPortEnabled(portraitBase?.isViewPortEnabled ?: false)
                .setStatusBarColor(toColor(portraitStatusBar?.statusBarColor))
                .setPrivacyStatusBarColor(toColor(portraitStatusBar?.privacyStatusBarColor))
                .setLightColor(portraitStatusBar?.isLightColor ?: false)
                .setPrivacyLightColor(portraitStatusBar?.isPrivacyLightColor ?: false)
                .setStatusBarHidden(portraitStatusBar?.isStatusBarHidden ?: false)
                .setPrivacyStatusBarHidden(portraitStatusBar?.isPrivacyStatusBarHidden ?: false)
                .setVirtualKeyTransparent(portraitVirtualKey?.isVirtualKeyTransparent ?: false)
                .setPrivacyVirtualKeyTransparent(portraitVirtualKey?.isPrivacyVirtualKeyTransparent ?: false)
                .setFullScreen(portraitVirtualKey?.isFullScreen ?: false)
                .setPrivacyFullScreen(portraitVirtualKey?.isPrivacyFullScreen ?: false)
                .setBackPressedAvailable(portraitVirtualKey?.isBackPressedAvailable ?: false)
                .setNavColor(toColor(portraitNav?.navColor))
                .setNavText(portraitNav?.navText)
                .setNavTextColor(toColor(portraitNav?.navTextColor))
                .setNavTextSize(portraitNav?.navTextSize?.toInt() ?: 13)
                .setNavTextBold(portraitNav?.isNavTextBold ?: false)
                .setAuthNavTransparent(portraitNav?.authNavTransparent ?: false)
                .setAuthNavHidden(portraitNav?.authNavHidden ?: false)
                .setNavReturnImgHidden(portraitNav?.navReturnImgHidden ?: false)
                .setNavReturnImgPath(toDrawable(portraitNav?.navReturnImgPath))
                .setNavReturnBtnWidth(portraitNav?.returnBtnWidth?.toInt() ?: 25)
                .setNavReturnBtnHeight(portraitNav?.returnBtnHeight?.toInt() ?: 25)
                .setNavReturnBtnOffsetX(portraitNav?.navReturnBtnOffsetX?.toInt() ?: 10)
                .setNavReturnBtnOffsetY(portraitNav?.navReturnBtnOffsetY?.toInt() ?: -1)
                .setNavReturnBtnOffsetRightX(portraitNav?.navReturnBtnOffsetRightX?.toInt() ?: -1)
                .setLogoOffsetY(portraitLogo?.logoOffsetY?.toInt() ?: -1)
                .setLogoOffsetBottomY(portraitLogo?.logoOffsetBottomY?.toInt() ?: -1)
                .setLogoOffsetX(portraitLogo?.logoOffsetX?.toInt() ?: -1)
                .setLogoWidth(portraitLogo?.logoWidth?.toInt() ?: -1)
                .setLogoHeight(portraitLogo?.logoHeight?.toInt() ?: -1)
                .setLogoHidden(portraitLogo?.logoHidden ?: false)
                .setLogoImgPath(toDrawable(portraitLogo?.logoImgPath))
                .setNumFieldHeight(portraitNumber?.numFieldHeight?.toInt() ?: -1)
                .setNumFieldWidth(portraitNumber?.numFieldWidth?.toInt() ?: -1)
                .setNumberColor(toColor(portraitNumber?.numberColor))
                .setNumberBold(portraitNumber?.isNumberBold ?: false)
                .setNumFieldOffsetY(portraitNumber?.numFieldOffsetY?.toInt() ?: 140)
                .setNumFieldOffsetBottomY(portraitNumber?.numFieldOffsetBottomY?.toInt() ?: -1)
                .setNumFieldOffsetX(portraitNumber?.numFieldOffsetX?.toInt() ?: -1)
                .setNumberSize(portraitNumber?.numberSize?.toInt() ?: 18)
                .setSloganOffsetY(portraitSlogan?.sloganOffsetY?.toInt() ?: 195)
                .setSloganOffsetBottomY(portraitSlogan?.sloganOffsetBottomY?.toInt() ?: -1)
                .setSloganOffsetX(portraitSlogan?.sloganOffsetX?.toInt() ?: -1)
                .setSloganTextColor(toColor(portraitSlogan?.sloganTextColor))
                .setSloganTextBold(portraitSlogan?.isSloganTextBold ?: false)
                .setSloganTextSize(portraitSlogan?.sloganTextSize?.toInt() ?: 13)
                .setSloganHidden(portraitSlogan?.sloganHidden ?: false)
                .setLogBtnTextSize(portraitLoginBtn?.logBtnTextSize?.toInt() ?: 15)
                .setLogBtnText(portraitLoginBtn?.logBtnText)
                .setLogBtnTextColor(toColor(portraitLoginBtn?.logBtnTextColor ?: "#ffffff"))
                .setLogBtnBackgroundColor(toColor(portraitLoginBtn?.logBtnBackgroundColor ?: "#2076f6"))
                .setLogBtnImgPath(toDrawable(portraitLoginBtn?.logBtnBackgroundPath))
                .setLogBtnWidth(portraitLoginBtn?.logBtnWidth?.toInt() ?: -1)
                .setLogBtnHeight(portraitLoginBtn?.logBtnHeight?.toInt() ?: -1)
                .setLogBtnTextBold(portraitLoginBtn?.isLogBtnTextBold ?: false)
                .setLogBtnOffsetY(portraitLoginBtn?.logBtnOffsetY?.toInt() ?: 220)
                .setLogBtnOffsetBottomY(portraitLoginBtn?.logBtnOffsetBottomY?.toInt() ?: -1)
                .setLogBtnOffsetX(portraitLoginBtn?.logBtnOffsetX?.toInt() ?: -1)
                .setPrivacyWidth(portraitPrivacy?.privacyWidth?.toInt() ?: -1)
                .setPrivacyState(portraitPrivacy?.privacyState ?: false)
                .setPrivacyTextSize(portraitPrivacy?.privacyTextSize?.toInt() ?: 13)
                .setUncheckedImgPath(toDrawable(portraitPrivacy?.uncheckedImgPath))
                .setCheckedImgPath(toDrawable(portraitPrivacy?.checkedImgPath))
                .setCheckBoxHidden(portraitPrivacy?.checkBoxHidden ?: false)
                .setCheckBoxWH(portraitPrivacy?.checkboxWidth?.toInt() ?: 13, portraitPrivacy?.checkboxHeight?.toInt() ?: 13)
                .setCheckBoxMargin(
                    portraitPrivacy?.checkboxMarginLeft?.toInt() ?: 10,
                    portraitPrivacy?.checkboxMarginTop?.toInt() ?: 10,
                    portraitPrivacy?.checkboxMarginRigth?.toInt() ?: 10,
                    portraitPrivacy?.checkboxMarginBottom?.toInt() ?: 10
                )
                .setcheckBoxOffsetXY(portraitPrivacy?.checkboxOffsetX?.toInt() ?: -1, portraitPrivacy?.checkboxOffsetY?.toInt() ?: -1)
                .setPrivacyOffsetY(portraitPrivacy?.privacyOffsetY?.toInt() ?: -1)
                .setPrivacyOffsetBottomY(portraitPrivacy?.privacyOffsetBottomY?.toInt() ?: 30)
                .setPrivacyOffsetX(portraitPrivacy?.privacyOffsetX?.toInt() ?: 15)
                .setPrivacyTextBold(portraitPrivacy?.isPrivacyTextBold ?: false)
                .setPrivacyOffsetGravityLeft(portraitPrivacy?.privacyOffsetGravityLeft ?: false)
                .setPrivacyGravityHorizontalCenter(portraitPrivacy?.privacyGravityHorizontalCenter ?: false)
                .setOperatorPrivacyAtLast(portraitPrivacy?.operatorPrivacyAtLast ?: false)
                .setPrivacyActivityEnabled(portraitPrivacy?.privacyActivityEnabled ?: true)
                .setPrivacyNameUnderline(portraitPrivacy?.privacyNameUnderline ?: false)
                .setCheckBoxTipDisable(agreementConfirm != null || (portraitPrivacy?.privacyToastHidden ?: false))
                .setAppPrivacyColor(toColor(portraitPrivacy?.privacyBaseColor ?: "#222222"), toColor(portraitPrivacy?.privacyNameColor ?: "#0085d0"))
                .setPrivacyTextLineSpacing((portraitPrivacy?.textLineSpacingAdd ?: -1).toFloat(), (portraitPrivacy?.textLineSpacingMult ?: -1).toFloat())
                .setPrivacySmhHidden(portraitPrivacy?.privacySmhHidden ?: false)
                .setPrivacyCustomToastText(portraitPrivacy?.toastText)
                .setPrivacyText(
                    portraitPrivacy?.privacyText?.privacyTextHead ?: "",
                    portraitPrivacy?.privacyText?.privacyTextFirst ?: "",
                    "",
                    "",
                    portraitPrivacy?.privacyText?.privacyTextEnd ?: ""
                )
                .setMorePrivacy(morePrivacyList)
                .setDialogTheme(
                    portraitDialog?.isDialogTheme ?: false,
                    portraitDialog?.dialogWidth?.toInt() ?: -1,
                    portraitDialog?.dialogHeight?.toInt() ?: -1,
                    portraitDialog?.dialogOffsetX?.toInt() ?: -1,
                    portraitDialog?.dialogOffsetY?.toInt() ?: -1,
                    portraitDialog?.isDialogBottom ?: false
                )
                .setDialogDimAmount((portraitDialog?.dialogDimAmount ?: -1.0).toFloat())
            // widgetsConfig is cast unchecked to UTSArray<Any>?, and null falls back to an empty
            // array. The custom views have to be added to the builder before build() produces the
            // portrait config.
            @Suppress("UNCHECKED_CAST")
            addCustomWidgets(portraitCustomWidgets as UTSArray<Any>? ?: UTSArray(), uiConfig)
            val portraitConfigureResult = uiConfig.build();

            // Runs the same setter sequence as portrait, reading horizontalConfig, with its own
            // animation pair and privacy list.
            val uiHorConfig = ShanYanUIConfig.Builder()
            if (horEnterAnim != null && horExitAnim != null) {
                uiHorConfig.setActivityTranslateAnim(horEnterAnim, horExitAnim)
            }
            uiHorConfig.setAuthFlagSecureEnable(landscapeBase?.authFlagSecure ?: false)
                .setPrivacyFlagSecureEnable(landscapeBase?.privacyFlagSecure ?: false)
                .setAuthBGImgPath(toDrawable(landscapeBase?.authBGImgPath))
                .setAuthBgGifPath(landscapeBase?.authBgGifPath)
                .setAuthBgVideoPath(landscapeBase?.authBgVideoPath)
                .setFitsSystemWindows(landscapeBase?.isFitsSystemWindows ?: false)
                .setTextSizeIsdp(landscapeBase?.textSizeIsdp ?: false)
                .setViewPortEnabled(landscapeBase?.isViewPortEnabled ?: false)
                .setStatusBarColor(toColor(landscapeStatusBar?.statusBarColor))
                .setPrivacyStatusBarColor(toColor(landscapeStatusBar?.privacyStatusBarColor))
                .setLightColor(landscapeStatusBar?.isLightColor ?: false)
                .setPrivacyLightColor(landscapeStatusBar?.isPrivacyLightColor ?: false)
                .setStatusBarHidden(landscapeStatusBar?.isStatusBarHidden ?: false)
                .setPrivacyStatusBarHidden(landscapeStatusBar?.isPrivacyStatusBarHidden ?: false)
                .setVirtualKeyTransparent(landscapeVirtualKey?.isVirtualKeyTransparent ?: false)
                .setPrivacyVirtualKeyTransparent(landscapeVirtualKey?.isPrivacyVirtualKeyTransparent ?: false)
                .setFullScreen(landscapeVirtualKey?.isFullScreen ?: false)
                .setPrivacyFullScreen(landscapeVirtualKey?.isPrivacyFullScreen ?: false)
                .setBackPressedAvailable(landscapeVirtualKey?.isBackPressedAvailable ?: false)
                .setNavColor(toColor(landscapeNav?.navColor))
                .setNavText(landscapeNav?.navText)
                .setNavTextColor(toColor(landscapeNav?.navTextColor))
                .setNavTextSize(landscapeNav?.navTextSize?.toInt() ?: 13)
                .setNavTextBold(landscapeNav?.isNavTextBold ?: false)
                .setAuthNavTransparent(landscapeNav?.authNavTransparent ?: false)
                .setAuthNavHidden(landscapeNav?.authNavHidden ?: false)
                .setNavReturnImgHidden(landscapeNav?.navReturnImgHidden ?: false)
                .setNavReturnImgPath(toDrawable(landscapeNav?.navReturnImgPath))
                .setNavReturnBtnWidth(landscapeNav?.returnBtnWidth?.toInt() ?: 25)
                .setNavReturnBtnHeight(landscapeNav?.returnBtnHeight?.toInt() ?: 25)
                .setNavReturnBtnOffsetX(landscapeNav?.navReturnBtnOffsetX?.toInt() ?: -1)
                .setNavReturnBtnOffsetY(landscapeNav?.navReturnBtnOffsetY?.toInt() ?: -1)
                .setNavReturnBtnOffsetRightX(landscapeNav?.navReturnBtnOffsetRightX?.toInt() ?: -1)
                .setLogoOffsetY(landscapeLogo?.logoOffsetY?.toInt() ?: -1)
                .setLogoOffsetBottomY(landscapeLogo?.logoOffsetBottomY?.toInt() ?: -1)
                .setLogoOffsetX(landscapeLogo?.logoOffsetX?.toInt() ?: -1)
                .setLogoWidth(landscapeLogo?.logoWidth?.toInt() ?: -1)
                .setLogoHeight(landscapeLogo?.logoHeight?.toInt() ?: -1)
                .setLogoHidden(landscapeLogo?.logoHidden ?: false)
                .setLogoImgPath(toDrawable(landscapeLogo?.logoImgPath))
                .setNumFieldHeight(landscapeNumber?.numFieldHeight?.toInt() ?: -1)
                .setNumFieldWidth(landscapeNumber?.numFieldWidth?.toInt() ?: -1)
                .setNumberColor(toColor(landscapeNumber?.numberColor))
                .setNumberBold(landscapeNumber?.isNumberBold ?: false)
                .setNumFieldOffsetY(landscapeNumber?.numFieldOffsetY?.toInt() ?: 140)
                .setNumFieldOffsetBottomY(landscapeNumber?.numFieldOffsetBottomY?.toInt() ?: -1)
                .setNumFieldOffsetX(landscapeNumber?.numFieldOffsetX?.toInt() ?: -1)
                .setNumberSize(landscapeNumber?.numberSize?.toInt() ?: 18)
                .setSloganOffsetY(landscapeSlogan?.sloganOffsetY?.toInt() ?: 195)
                .setSloganOffsetBottomY(landscapeSlogan?.sloganOffsetBottomY?.toInt() ?: -1)
                .setSloganOffsetX(landscapeSlogan?.sloganOffsetX?.toInt() ?: -1)
                .setSloganTextColor(toColor(landscapeSlogan?.sloganTextColor))
                .setSloganTextBold(landscapeSlogan?.isSloganTextBold ?: false)
                .setSloganTextSize(landscapeSlogan?.sloganTextSize?.toInt() ?: 13)
                .setSloganHidden(landscapeSlogan?.sloganHidden ?: false)
                .setLogBtnTextSize(landscapeLoginBtn?.logBtnTextSize?.toInt() ?: 15)
                .setLogBtnText(landscapeLoginBtn?.logBtnText)
                .setLogBtnTextColor(toColor(landscapeLoginBtn?.logBtnTextColor ?: "#ffffff"))
                .setLogBtnBackgroundColor(toColor(landscapeLoginBtn?.logBtnBackgroundColor ?: "#2076f6"))
                .setLogBtnImgPath(toDrawable(landscapeLoginBtn?.logBtnBackgroundPath))
                .setLogBtnWidth(landscapeLoginBtn?.logBtnWidth?.toInt() ?: -1)
                .setLogBtnHeight(landscapeLoginBtn?.logBtnHeight?.toInt() ?: -1)
                .setLogBtnTextBold(landscapeLoginBtn?.isLogBtnTextBold ?: false)
                .setLogBtnOffsetY(landscapeLoginBtn?.logBtnOffsetY?.toInt() ?: 220)
                .setLogBtnOffsetBottomY(landscapeLoginBtn?.logBtnOffsetBottomY?.toInt() ?: -1)
                .setLogBtnOffsetX(landscapeLoginBtn?.logBtnOffsetX?.toInt() ?: -1)
                .setPrivacyWidth(landscapePrivacy?.privacyWidth?.toInt() ?: -1)
                .setPrivacyState(landscapePrivacy?.privacyState ?: false)
                .setPrivacyTextSize(landscapePrivacy?.privacyTextSize?.toInt() ?: 13)
                .setUncheckedImgPath(toDrawable(landscapePrivacy?.uncheckedImgPath))
                .setCheckedImgPath(toDrawable(landscapePrivacy?.checkedImgPath))
                .setCheckBoxHidden(landscapePrivacy?.checkBoxHidden ?: false)
                .setCheckBoxWH(landscapePrivacy?.checkboxWidth?.toInt() ?: 13, landscapePrivacy?.checkboxHeight?.toInt() ?: 13)
                .setCheckBoxMargin(
                    landscapePrivacy?.checkboxMarginLeft?.toInt() ?: 10,
                    landscapePrivacy?.checkboxMarginTop?.toInt() ?: 10,
                    landscapePrivacy?.checkboxMarginRigth?.toInt() ?: 10,
                    landscapePrivacy?.checkboxMarginBottom?.toInt() ?: 10
                )
                .setcheckBoxOffsetXY(landscapePrivacy?.checkboxOffsetX?.toInt() ?: -1, landscapePrivacy?.checkboxOffsetY?.toInt() ?: -1)
                .setPrivacyOffsetY(landscapePrivacy?.privacyOffsetY?.toInt() ?: -1)
                .setPrivacyOffsetBottomY(landscapePrivacy?.privacyOffsetBottomY?.toInt() ?: 30)
                .setPrivacyOffsetX(landscapePrivacy?.privacyOffsetX?.toInt() ?: 15)
                .setPrivacyTextBold(landscapePrivacy?.isPrivacyTextBold ?: false)
                .setPrivacyOffsetGravityLeft(landscapePrivacy?.privacyOffsetGravityLeft ?: false)
                .setPrivacyGravityHorizontalCenter(landscapePrivacy?.privacyGravityHorizontalCenter ?: false)
                .setOperatorPrivacyAtLast(landscapePrivacy?.operatorPrivacyAtLast ?: false)
                .setPrivacyActivityEnabled(landscapePrivacy?.privacyActivityEnabled ?: false)
                .setPrivacyNameUnderline(landscapePrivacy?.privacyNameUnderline ?: false)
                .setCheckBoxTipDisable(agreementConfirm != null || (landscapePrivacy?.privacyToastHidden ?: false))
                .setAppPrivacyColor(toColor(landscapePrivacy?.privacyBaseColor ?: "#222222"), toColor(landscapePrivacy?.privacyNameColor ?: "#0085d0"))
                .setPrivacyTextLineSpacing((landscapePrivacy?.textLineSpacingAdd ?: -1).toFloat(), (landscapePrivacy?.textLineSpacingMult ?: -1).toFloat())
                .setPrivacySmhHidden(landscapePrivacy?.privacySmhHidden ?: false)
                .setPrivacyCustomToastText(landscapePrivacy?.toastText)
                .setPrivacyText(
                    landscapePrivacy?.privacyText?.privacyTextHead ?: "",
                    landscapePrivacy?.privacyText?.privacyTextFirst ?: "",
                    "",
                    "",
                    landscapePrivacy?.privacyText?.privacyTextEnd ?: ""
                )
                .setMorePrivacy(moreLandscapePrivacyList)
                .setDialogTheme(
                    landscapeDialog?.isDialogTheme ?: false,
                    landscapeDialog?.dialogWidth?.toInt() ?: -1,
                    landscapeDialog?.dialogHeight?.toInt() ?: -1,
                    landscapeDialog?.dialogOffsetX?.toInt() ?: -1,
                    landscapeDialog?.dialogOffsetY?.toInt() ?: -1,
                    landscapeDialog?.isDialogBottom ?: false
                )
                .setDialogDimAmount((landscapeDialog?.dialogDimAmount ?: -1.0).toFloat())
            // Applies the same cast and empty-array fallback to the landscape widgets, again
            // before build().
            @Suppress("UNCHECKED_CAST")
            addCustomWidgets(landscapeCustomWidgets as UTSArray<Any>? ?: UTSArray(), uiHorConfig)
            val horConfigureResult = uiHorConfig.build();

            //一键登录主按钮关闭登录管理界面（true：登录成功后默认自动隐藏授权登录页面，false：登录完成后需要手动调用finishAuthActivity()隐藏授权登录页面）
            val isFinish = (portraitLoginBtn ?: landscapeLoginBtn)?.isFinishLoginPage ?: true

            // isFinish comes from the portrait login button config; the landscape one is consulted
            // only when portrait has none at all. For example, if portrait is present with
            // isFinishLoginPage unset, the result is true even if landscape sets false.
            val loginManager = OneKeyLoginManager.getInstance()

            // Action type 3 with code 0 triggers showAgreementConfirm. Without agreementConfirm
            // the listener is cleared, so a listener left by an earlier call that had
            // agreementConfirm does not keep firing on this page.
            if (agreementConfirm != null) {
                loginManager.setActionListener { actionType, code, _ ->
                    if (actionType == 3 && code == 0) {
                        this.showAgreementConfirm(agreementConfirm)
                    }
                }
            } else {
                loginManager.setActionListener(null)
            }
            // Both configs are registered before openLoginAuth so the page opens with them; the
            // portrait config is the first argument.
            loginManager.setAuthThemeConfig(portraitConfigureResult, horConfigureResult);
            // The first callback reports the page-open result to openLoginAuthCallback with no
            // data. The second reports the login result, with the token in ResultData, to
            // oneKeyLoginCallback.
            loginManager.openLoginAuth(
                isFinish,
                { code, result ->
                    val resultMap = JSONObject(result)
                    val responseMsg = resultMap.optString("message")
                    val innerCode = resultMap.optString("innerCode")
                    val responseInnerCode = UTSNumber.from(innerCode)
                    val responseInnerDesc = resultMap.optString("innerDesc")
                    openLoginAuthCallback(
                        CLResultResponse(
                            code, responseMsg, responseInnerCode!!, responseInnerDesc, null
                        )
                    )
                }, { code, result ->
                    val resultMap = JSONObject(result)
                    // The token is "" when the result has no token key.
                    val responseToken = resultMap.optString("token")
                    val data = ResultData(token = responseToken)

                    var responseMsg = ""
                    // Code 1000 gets a fixed success message in place of the SDK's message text;
                    // every other code carries the SDK message.
                    if (code == 1000) {
                        responseMsg = "获取token成功"
                    } else {
                        responseMsg = resultMap.optString("message")
                    }
                    val innerCode = resultMap.optString("innerCode")
                    val responseInnerCode = UTSNumber.from(innerCode)
                    val responseInnerDesc = resultMap.optString("innerDesc")
                    oneKeyLoginCallback(
                        CLResultResponse(
                            code, responseMsg, responseInnerCode!!, responseInnerDesc, data
                        )
                    )
                })

        } catch (e: Throwable) {
            // Only exceptions thrown while building or opening reach this catch, and they are
            // reported through openLoginAuthCallback, never oneKeyLoginCallback.
            openLoginAuthCallback(
                CLResultResponse(-1, "拉起授权页异常：$e", -1, "$e", null)
            )
        }
    }

    /**
     * Requests a token for the local number check. Unlike the login callback above, the fixed
     * success message here is tied to code 2000.
     */
    open fun startAuthentication(callback: (CLResultResponse) -> Unit) {
        // 本机号码校验获取token
        try {
            OneKeyLoginManager.getInstance()
                .startAuthentication { code, result ->
                    val resultMap = JSONObject(result)
                    // The token is "" when absent, and it is still wrapped in ResultData for every
                    // code.
                    val responseToken = resultMap.optString("token")
                    val data = ResultData(token = responseToken)
                    var responseMsg = ""
                    if (code == 2000) {
                        responseMsg = "获取token成功"
                    } else {
                        responseMsg = resultMap.optString("message")
                    }
                    val innerCode = resultMap.optString("innerCode")
                    val responseInnerCode = UTSNumber.from(innerCode)
                    val responseInnerDesc = resultMap.optString("innerDesc")
                    callback(
                        CLResultResponse(
                            code, responseMsg, responseInnerCode!!, responseInnerDesc, data
                        )
                    )
                }

        } catch (e: Throwable) {
            // A code of -1 with the exception text marks a failure to start the call rather than
            // an SDK result.
            callback(
                CLResultResponse(-1, "本机校验异常：$e", -1, "$e", null)
            )
        }
    }

}
