// Stand-in for the one-key login SDK's auth page: a plain page with the configured logo, masked
// number, slogan, login button, privacy box and texts, and the module's custom views.
package com.chuanglan.shanyan_sdk

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig

class ShanYanAuthActivity : Activity() {
    private val manager = OneKeyLoginManager.getInstance()
    var privacyBox: CheckBox? = null
        private set
    var loginButton: Button? = null
        private set

    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()

    private fun place(root: RelativeLayout, view: android.view.View, top: Int?, bottom: Int? = null) {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        if (bottom != null && bottom >= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.bottomMargin = dp(bottom)
        } else if (top != null && top >= 0) {
            params.topMargin = dp(top)
        }
        root.addView(view, params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the portrait config is used; the landscape config given to setAuthThemeConfig is
        // never read here, even in landscape.
        val config = manager.portraitConfig ?: ShanYanUIConfig.Builder().build()
        val root = RelativeLayout(this)
        config.get<Drawable>("authBGImg")?.let { root.background = it }
        if (config.get<Boolean>("logoHidden") != true) {
            val logo = ImageView(this)
            logo.setImageDrawable(config.get<Drawable>("logoImg"))
            place(root, logo, config.get<Int>("logoOffsetY"), config.get<Int>("logoOffsetBottomY"))
        }
        val number = TextView(this)
        number.text = manager.masked(manager.number ?: "")
        config.get<Int>("numberColor")?.takeIf { it != 0 }?.let { number.setTextColor(it) }
        config.get<Int>("numberSize")?.let { number.textSize = it.toFloat() }
        place(root, number, config.get<Int>("numFieldOffsetY"), config.get<Int>("numFieldOffsetBottomY"))
        if (config.get<Boolean>("sloganHidden") != true) {
            val slogan = TextView(this)
            // The slogan always names China Mobile, whatever carrier the number belongs to; the
            // SDK shows the carrier's own.
            slogan.text = "中国移动提供认证服务"
            config.get<Int>("sloganTextColor")?.takeIf { it != 0 }?.let { slogan.setTextColor(it) }
            place(root, slogan, config.get<Int>("sloganOffsetY"), config.get<Int>("sloganOffsetBottomY"))
        }
        val login = Button(this)
        login.text = config.get<String>("logBtnText") ?: "本机号码一键登录"
        config.get<Int>("logBtnTextColor")?.let { login.setTextColor(it) }
        config.get<Int>("logBtnBackgroundColor")?.let { login.setBackgroundColor(it) }
        config.get<Drawable>("logBtnImg")?.let { login.background = it }
        place(root, login, config.get<Int>("logBtnOffsetY"), config.get<Int>("logBtnOffsetBottomY"))
        loginButton = login

        val privacy = LinearLayout(this)
        val box = CheckBox(this)
        box.isChecked = config.get<Boolean>("privacyState") == true
        if (config.get<Boolean>("checkBoxHidden") == true) box.visibility = android.view.View.GONE
        privacyBox = box
        privacy.addView(box)
        val texts = config.get<List<String>>("privacyText") ?: listOf("", "", "", "", "")
        val more = config.get<List<ConfigPrivacyBean>>("morePrivacy").orEmpty().joinToString("") { it.midStr + "《${it.name}》" }
        val agreement = TextView(this)
        // Agreement names are plain text, not links: the url and color of each ConfigPrivacyBean
        // are not used, and texts[2] and texts[3] are skipped.
        agreement.text = texts[0] + "《中国移动认证服务条款》" + texts[1] + more + texts[4]
        privacy.addView(agreement)
        place(root, privacy, config.get<Int>("privacyOffsetY"), config.get<Int>("privacyOffsetBottomY"))

        for (custom in config.customViews) {
            (custom.view.parent as? ViewGroup)?.removeView(custom.view)
            custom.view.setOnClickListener {
                custom.listener?.onClick(this, it)
                if (custom.finishOnClick) finish()
            }
            root.addView(custom.view)
        }

        login.setOnClickListener {
            manager.actionListener?.actionResult(3, if (box.isChecked) 1 else 0, if (box.isChecked) "checked" else "unchecked")
            if (!box.isChecked) {
                if (config.get<Boolean>("checkBoxTipDisable") != true) {
                    Toast.makeText(this, config.get<String>("privacyCustomToastText") ?: "请勾选协议", Toast.LENGTH_SHORT).show()
                }
                return@setOnClickListener
            }
            manager.login()
            if (manager.finishOnLogin) finish()
        }
        setContentView(root)
        manager.authActivity = this
        manager.pageOpened()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        manager.cancelled()
        super.onBackPressed()
    }

    override fun finish() {
        if (manager.authActivity === this) manager.authActivity = null
        super.finish()
    }
}
