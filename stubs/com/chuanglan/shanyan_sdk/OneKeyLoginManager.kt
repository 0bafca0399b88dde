// Stand-in for the one-key login SDK (a carrier sign-in service, not rebuilt): init answers with the
// app id it was given; the phone number comes from the setting "shanyan.number" (a system property,
// as the carrier gateway would know it); the auth page shows the configured views, and its login
// button, with the privacy box checked, answers with a token made for that login.
package com.chuanglan.shanyan_sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.chuanglan.shanyan_sdk.listener.AuthenticationExecuteListener
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import java.util.UUID
import org.json.JSONObject

class OneKeyLoginManager private constructor() {
    private val main = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var appId: String? = null
    internal var debug = false
    /**
     * Stored but never read: getPhoneInfo answers at once and never times out.
     */
    internal var preLoginTimeout = 4
    /** The number the last pre-fetch got from the gateway; cleared with the cache. */
    internal var number: String? = null
        private set
    internal var portraitConfig: ShanYanUIConfig? = null
    internal var landscapeConfig: ShanYanUIConfig? = null
    internal var actionListener: ActionListener? = null
    internal var openListener: OpenLoginAuthListener? = null
    internal var loginListener: OneKeyLoginListener? = null
    internal var finishOnLogin = true
    internal var authActivity: ShanYanAuthActivity? = null

    private fun answer(code: Int, vararg fields: Pair<String, Any?>, listener: (Int, String) -> Unit) {
        val result = JSONObject()
        fields.forEach { result.put(it.first, it.second) }
        main.post { listener(code, result.toString()) }
    }

    fun setDebug(debug: Boolean) { this.debug = debug }

    fun setTimeOutForPreLogin(seconds: Int) { preLoginTimeout = seconds }

    fun init(context: Context?, appId: String, listener: InitListener) {
        this.context = context?.applicationContext
        if (context == null || appId.isEmpty()) {
            answer(1003, "message" to "初始化失败", "innerCode" to "1003", "innerDesc" to "appId is empty", listener = listener::getInitStatus)
            return
        }
        this.appId = appId
        answer(1022, "message" to "初始化成功", "innerCode" to "0", "innerDesc" to "appId=$appId", listener = listener::getInitStatus)
    }

    /** The gateway's number for this device: the "shanyan.number" setting; none without a SIM. */
    private fun gatewayNumber(): String? = System.getProperty("shanyan.number")?.takeIf { it.isNotBlank() }

    private fun failure(code: Int, desc: String, listener: (Int, String) -> Unit) =
        answer(code, "message" to "获取失败", "innerCode" to "$code", "innerDesc" to desc, listener = listener)

    fun getPhoneInfo(listener: GetPhoneInfoListener) {
        val found = gatewayNumber()
        when {
            appId == null -> failure(1023, "not initialised", listener::getPhoneInfoStatus)
            found == null -> failure(1023, "no number from the carrier gateway", listener::getPhoneInfoStatus)
            else -> {
                number = found
                // The carrier and its agreement are fixed to China Mobile whatever the number,
                // where the SDK reports the carrier of the SIM in use.
                answer(1022, "message" to "预取号成功", "innerCode" to "0", "innerDesc" to "", "number" to masked(found),
                    "telecom" to "CMCC", "protocolName" to "中国移动认证服务条款",
                    "protocolUrl" to "https://wap.cmpassport.com/resources/html/contract.html", listener = listener::getPhoneInfoStatus)
            }
        }
    }

    internal fun masked(number: String) =
        if (number.length < 7) number else number.take(3) + "****" + number.takeLast(4)

    fun clearScripCache(context: Context?) { number = null }

    fun setAuthThemeConfig(portrait: ShanYanUIConfig, landscape: ShanYanUIConfig?) {
        portraitConfig = portrait
        landscapeConfig = landscape
    }

    fun setActionListener(listener: ActionListener?) { actionListener = listener }

    fun openLoginAuth(finishOnLogin: Boolean, openListener: OpenLoginAuthListener, loginListener: OneKeyLoginListener) {
        val app = context
        if (app == null || number == null) {
            failure(1023, "pre-fetch the phone info first", openListener::getOpenLoginAuthStatus)
            return
        }
        this.finishOnLogin = finishOnLogin
        this.openListener = openListener
        this.loginListener = loginListener
        app.startActivity(Intent(app, ShanYanAuthActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Called by the auth page when it shows. */
    internal fun pageOpened() =
        answer(1000, "message" to "授权页拉起成功", "innerCode" to "0", "innerDesc" to "", listener = { c, r -> openListener?.getOpenLoginAuthStatus(c, r) })

    /** The login button with the privacy box checked: a token made for this login. */
    internal fun login() {
        // The token is a name-based UUID, dashes removed, of the app id, number and nanoTime, made
        // on the device; unlike the SDK's token it comes from no carrier server, so a backend
        // cannot exchange it for the number.
        val token = UUID.nameUUIDFromBytes("$appId:$number:${System.nanoTime()}".toByteArray()).toString().replace("-", "")
        answer(1000, "message" to "一键登录成功", "innerCode" to "0", "innerDesc" to "", "token" to token,
            listener = { c, r -> loginListener?.getOneKeyLoginStatus(c, r) })
    }

    /** The page closed by the user before logging in. */
    internal fun cancelled() =
        answer(1011, "message" to "用户取消登录", "innerCode" to "1011", "innerDesc" to "", listener = { c, r -> loginListener?.getOneKeyLoginStatus(c, r) })

    fun getAuthActivity(): Activity? = authActivity

    fun setCheckBoxValue(checked: Boolean) { authActivity?.privacyBox?.isChecked = checked }

    fun performLoginClick() { authActivity?.loginButton?.performClick() }

    fun finishAuthActivity() {
        authActivity?.finish()
        authActivity = null
    }

    fun startAuthentication(listener: AuthenticationExecuteListener) {
        val found = gatewayNumber()
        if (appId == null || found == null) {
            failure(2003, "no number from the carrier gateway", listener::authenticationRespond)
            return
        }
        val token = UUID.nameUUIDFromBytes("$appId:$found:auth:${System.nanoTime()}".toByteArray()).toString().replace("-", "")
        answer(2000, "message" to "本机号码校验成功", "innerCode" to "0", "innerDesc" to "", "token" to token, listener = listener::authenticationRespond)
    }

    companion object {
        private val instance = OneKeyLoginManager()

        @JvmStatic
        fun getInstance(): OneKeyLoginManager = instance
    }
}
