/*
 * Wraps the Alibaba Cloud push SDK's CloudPushService as a singleton for a UTS plugin on Android,
 * and keeps the SDK state in shared fields: the service instance, credentials, factory and
 * registration flags, and the bound account. The SDK factory is set up either early from manifest
 * meta-data in initFromApplication or later from caller options in init. init then registers the
 * device asynchronously and polls for a device ID on the main thread before it answers the caller.
 * Account, alias and tag calls forward to the service and route SDK results to
 * "onSuccess"/"onFailed" functions stored in a UTSJSONObject. List responses are parsed from JSON
 * or comma text, and notification channel and settings helpers work through the current Activity
 * or the app context. One of the two init paths must run first: while cloudPushService is null,
 * every forwarded call silently does nothing and its callbacks never fire.
 */
package io.dcloud.uniplugin

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.toString
import io.dcloud.uts.toString_number_nullable

/**
 * 阿里云推送原生模块 - Android平台实现
 */
object AliyunPushNative {
    private const val TAG = "AliyunPushNative"

    /**
     * Null until initFromApplication, initPushFactory or init assigns it. Every SDK operation
     * below goes through it with ?., so while it is null those operations are skipped without any
     * callback.
     */
    private var cloudPushService: CloudPushService? = null
    /**
     * Set to true only when register succeeds or reports the already-registered code. getDeviceId
     * reads it to choose between returning "" and returning a temporary ID.
     */
    internal var isInitialized = false
    /**
     * Together with appSecret and pushFactoryInitialized, lets initPushFactory skip
     * PushServiceFactory.init when the factory already runs with the same credentials.
     */
    private var appKey: String? = null
    private var appSecret: String? = null
    /**
     * Gates most logging in this object. init overwrites it from the "debug" option, and
     * initPushFactory overwrites it from its debug argument.
     */
    private var isDebug = false
    /**
     * Becomes true once either initFromApplication or initPushFactory has called
     * PushServiceFactory.init. No shown code sets it back to false.
     */
    private var pushFactoryInitialized = false
    private var initCallback: ((Boolean, UTSJSONObject?, String?) -> Unit)? = null
    /**
     * Local record of the bound account. bindAccount sets it on success, unbindAccount clears it
     * on success, and listAccount returns it without asking the server.
     */
    internal var currentAccount: String? = null

    // 事件回调
    var onNotificationCallback: ((Any) -> Unit)? = null
    var onNotificationClickCallback: ((Any) -> Unit)? = null
    var onNotificationRemoveCallback: ((String) -> Unit)? = null
    var onMessageCallback: ((Any) -> Unit)? = null
    var msgBeforeCallback: UTSJSONObject? = null

    // ─── 初始化 ───────────────────────────────────────

    /**
     * 单例获取
     */
    fun getInstance(): AliyunPushNative {
        // Returns the object itself, so every caller shares the same fields.
        return this
    }

    /**
     * 在 Application.onCreate() 中提前初始化推送 SDK。
     * 需要在 AndroidManifest.xml 中配置阿里云 meta-data。
     */
    fun initFromApplication(application: Application) {
        // Intended for Application.onCreate, before any UTS call. It reads credentials from the
        // manifest and sets up the factory only when both credentials are present.
        try {
            // Each key name is tried in order, and the first non-empty value wins.
            val configuredAppKey = readMetaDataString(
                application,
                "com.alibaba.app.appkey",
                "aliyun_push_appkey"
            )
            val configuredAppSecret = readMetaDataString(
                application,
                "com.alibaba.app.appsecret",
                "aliyun_push_appsecret"
            )
            // Debug is true only when the stored text equals "true" in any letter case. A missing
            // key gives false.
            val configuredDebug = readMetaDataString(
                application,
                "aliyun_push_debug",
                "com.alibaba.push.debug"
            )?.equals("true", ignoreCase = true) == true

            // Returning here leaves pushFactoryInitialized false, so a later init() performs the
            // full factory setup from its own options.
            if (configuredAppKey.isNullOrEmpty() || configuredAppSecret.isNullOrEmpty()) {
                Log.i(TAG, "未配置阿里云推送 manifest meta-data，跳过 Application 阶段初始化")
                return
            }

            // The credentials are recorded after the factory starts. A later initPushFactory call
            // with the same pair can then take its early-return branch instead of initializing the
            // factory a second time.
            PushServiceFactory.init(application)
            cloudPushService = PushServiceFactory.getCloudPushService()
            appKey = configuredAppKey
            appSecret = configuredAppSecret
            pushFactoryInitialized = true
        } catch (e: Exception) {
            // Any failure, such as from getApplicationInfo, is logged and swallowed so that
            // application startup continues.
            Log.e(TAG, "" + e.message, e)
        }
    }

    /**
     * 初始化阿里云推送服务
     *
     * @param options 初始化参数
     *   - appKey: String 必填，阿里云推送应用 AppKey
     *   - appSecret: String 必填，阿里云推送应用 AppSecret
     *   - debug: Boolean 可选，是否开启调试日志
     * @param callback 初始化回调
     *   - success: Boolean 是否成功
     *   - data: UTSJSONObject? 成功时包含 { deviceId: String }
     *   - error: String? 失败时包含错误信息
     */
    fun init(options: UTSJSONObject?, callback: (success: Boolean, data: UTSJSONObject?, error: String?) -> Unit) {
        try {
            // Fails synchronously. The result object repeats success=false and the error text that
            // is also passed as the third argument.
            if (options == null) {
                val errorMsg = "初始化参数不能为空"
                Log.e(TAG,errorMsg)
                
                val errorResult = UTSJSONObject()
                errorResult.set("success", false)
                errorResult.set("error", errorMsg)
                callback(false, errorResult, errorMsg)
                return
            }

            val appContext = UTSAndroid.getAppContext()
            if (appContext == null) {
                val errorMsg = ""
                Log.e(TAG,errorMsg)
                
                val errorResult = UTSJSONObject()
                errorResult.set("success", false)
                errorResult.set("error", errorMsg)
                callback(false, errorResult, errorMsg)
                return
            }

            // A value that is not a String becomes null through as? and is then rejected by the
            // empty check below. A missing or non-Boolean "debug" value gives false.
            appKey = options.get("appKey") as? String
            appSecret = options.get("appSecret") as? String
            isDebug = (options.get("debug") as? Boolean) ?: false

            // 记录初始化参数
            console.log("${appKey}")

            if (appKey.isNullOrEmpty() || appSecret.isNullOrEmpty()) {
                val errorMsg = ""
                Log.e(TAG,errorMsg)
                
                val errorResult = UTSJSONObject()
                errorResult.set("success", false)
                errorResult.set("error", errorMsg)
                callback(false, errorResult, errorMsg)
                return
            }
            // Keeps the caller's callback in a field. The result is actually delivered through the
            // callback argument passed down to retryGetDeviceId.
            initCallback = callback
            // The !! relies on the null check above. The cast assumes the application context is
            // an Application subclass; a mismatch throws and falls into the catch below.
            val application = UTSAndroid.getAppContext()!!.applicationContext as Application
            // Because appKey and appSecret were just assigned from the options, the credential
            // comparison inside initPushFactory always matches here, so the skip depends only on
            // pushFactoryInitialized.
            initPushFactory(
                application,
                appKey ?: "",
                appSecret ?: "",
                isDebug,
                "start"
            )

            console.log("${appKey}")

            // 获取CloudPushService实例
            cloudPushService = PushServiceFactory.getCloudPushService()

            if (cloudPushService == null) {
                val errorMsg = "CloudPushService获取失败"
                Log.e(TAG,errorMsg)
                
                val errorResult = UTSJSONObject()
                errorResult.set("success", false)
                errorResult.set("error", errorMsg)
                callback(false, errorResult, errorMsg)
                return
            }
            
            console.log("CloudPushService获取成功，开始注册...")

            // Registration is asynchronous. The init callback is never called from onSuccess
            // itself; it is called later from retryGetDeviceId once a device ID has been polled.
            cloudPushService?.register(application, object : CommonCallback {
                override fun onSuccess(response: String?) {
                    isInitialized = true
                    console.log("推送注册成功: ${response}")

                    // 开始重试获取deviceId
                    retryGetDeviceId(callback, response, 0)
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    // 服务端已注册时按初始化可用处理，复用现有注册状态继续后续能力初始化
                    if (errorCode == "PUSH_20110") {
                        isInitialized = true
                        console.log("推送服务已注册，复用当前注册状态")

                        retryGetDeviceId(callback, "already registered", 0)
                        return
                    }

                    // Builds "code - message" through string templates, so a null part prints as
                    // "null". For example, code "E1" with a null message gives "E1 - null", while
                    // the errorMessage field receives "".
                    val errorMsg = "${errorCode} - ${errorMessage}"
                    console.log(errorMsg)

                    val errorResult = UTSJSONObject()
                    errorResult.set("success", false)
                    errorResult.set("error", errorMsg)
                    errorResult.set("errorCode", errorCode ?: "")
                    errorResult.set("errorMessage", errorMessage ?: "")
                    callback(false, errorResult, errorMsg)
                }
            })

        } catch (error: Exception) {
            // Covers synchronous failures only, such as the Application cast or a failure in
            // PushServiceFactory.init. The message text may be "null", and the exception's simple
            // class name is added to the result.
            val errorMsg = "${error.message}"
            
            if (isDebug) {
                Log.e(TAG,errorMsg, error)
            }
            
            val errorResult = UTSJSONObject()
            errorResult.set("success", false)
            errorResult.set("error", errorMsg)
            errorResult.set("exception", error.javaClass.getSimpleName())
            callback(false, errorResult, errorMsg)
        }
    }

    /**
     * Starts PushServiceFactory from a PushInitConfig built with the given credentials, unless
     * they are empty or the factory already runs with the same pair. The source argument appears
     * only in log lines.
     */
    private fun initPushFactory(
        application: Application,
        targetAppKey: String,
        targetAppSecret: String,
        debug: Boolean,
        source: String
    ) {
        // Empty credentials leave cloudPushService and the flags untouched.
        if (targetAppKey.isEmpty() || targetAppSecret.isEmpty()) {
            Log.w(TAG, "$source 初始化参数为空，跳过 PushServiceFactory.init")
            return
        }

        // Already set up with identical credentials, so only the service reference is refreshed.
        if (pushFactoryInitialized && appKey == targetAppKey && appSecret == targetAppSecret) {
            if (debug || isDebug) {
                Log.d(TAG, "PushServiceFactory 已初始化，来源: $source")
            }
            cloudPushService = PushServiceFactory.getCloudPushService()
            return
        }

        // The credentials and debug flag are stored before the config is built, so the next call
        // with the same pair takes the early return above.
        appKey = targetAppKey
        appSecret = targetAppSecret
        isDebug = debug

        val config = PushInitConfig.Builder()
            .application(application)
            .appKey(targetAppKey)
            .appSecret(targetAppSecret)
            .build()

        PushServiceFactory.init(config)
        pushFactoryInitialized = true
        cloudPushService = PushServiceFactory.getCloudPushService()
        Log.i(TAG, "PushServiceFactory 初始化完成，来源: $source")
    }

    /**
     * Looks up manifest meta-data for several alternative key names and returns the first
     * non-empty value, or null.
     */
    private fun readMetaDataString(application: Application, vararg names: String): String? {
        val applicationInfo = application.packageManager.getApplicationInfo(
            application.packageName,
            PackageManager.GET_META_DATA
        )
        // An application without any meta-data bundle gives null for every name.
        val metaData = applicationInfo.metaData ?: return null

        for (name in names) {
            // Meta-data values are not always strings: Android stores a purely numeric
            // android:value such as "12345" as an Integer. The value is therefore converted to
            // text rather than cast to String.
            val value = metaData.get(name)?.toString_number_nullable(10)
            if (!value.isNullOrEmpty()) {
                return value
            }
        }
        return null
    }
    
    /**
     * 获取当前设备的推送ID
     *
     * @return String 设备推送ID，获取失败返回空字符串
     */
    fun getDeviceId(): String {
        // Tries the cached service first and then a fresh one from PushServiceFactory. If neither
        // yields a valid ID, it returns "" when not initialized and a temporary ID otherwise. Any
        // exception gives "".
        try {
            if (isDebug) {
                Log.d(TAG,"${isInitialized}")
            }

            // 方法1：直接使用当前实例获取deviceId
            var deviceId: String? = null
            try {
                deviceId = cloudPushService?.getDeviceId()
                if (isDebug) {
                    Log.d(TAG,"方法1 cloudPushService.deviceId: ${deviceId}")
                }
            } catch (error: Exception) {
                if (isDebug) {
                    Log.w(TAG,"方法1获取设备ID失败: ${error.message}")
                }
            }
            // 方法2：使用静态方法原生SDK获取设备ID
            if (deviceId.isNullOrEmpty()) {
                try {
                    deviceId = PushServiceFactory.getCloudPushService()?.getDeviceId()
                    if (isDebug) {
                        Log.d(TAG,"方法2 PushServiceFactory.getCloudPushService().deviceId: ${deviceId}")
                    }
                } catch (error: Exception) {
                    if (isDebug) {
                        Log.w(TAG,"方法2获取设备ID失败: ${error.message}")
                    }
                }
            }

            // 验证获取到的deviceId是否有效
            if (!deviceId.isNullOrEmpty() && isValidDeviceId(deviceId)) {
                if (isDebug) {
                    Log.d(TAG,"获取到有效设备ID: ${deviceId}")
                }
                return deviceId
            }

            // 如果获取到的deviceId无效
            if (isDebug) {
                Log.w(TAG,"设备ID无效或为空: ${deviceId}，可能SDK未完全初始化")
            }

            // 如果SDK未初始化，返回空字符串
            if (!isInitialized) {
                if (isDebug) {
                    Log.w(TAG,"")
                }
                return ""
            }

            // 临时方案：返回一个基于时间戳的临时ID
            val tempDeviceId = generateTempDeviceId()
            if (isDebug) {
                Log.w(TAG,"${tempDeviceId}")
            }

            return tempDeviceId

        } catch (error: Exception) {
            if (isDebug) {
                Log.e(TAG,"", error)
            }
            return ""
        }
    }
    
    /**
     * 复制文本到剪贴板
     */
    fun copyText(text: String): Boolean {
        // Prefers the current Activity and falls back to the app context. Empty text or no context
        // returns false without touching the clipboard.
        return try {
            val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()
            if (context == null || text.isEmpty()) return false

            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "deviceId" is only the clip's label; the clip content is the text argument.
            val clip = ClipData.newPlainText("deviceId", text)
            clipboard.setPrimaryClip(clip)
            true
        } catch (e: Exception) {
            Log.e(TAG, "复制文本失败", e)
            false
        }
    }

    /**
     * 验证设备ID是否有效
     */
    private fun isValidDeviceId(deviceId: String): Boolean {
        // Regex.matches requires the whole string to match. For example, "abc123" passes, while
        // "temp_x_1" fails because of the underscores.
        val deviceIdPattern = Regex("[0-9A-Za-z]+")
        return deviceIdPattern.matches(deviceId)
    }
    
    /**
     * 重试获取设备ID（适用于SDK异步初始化场景）
     */
    internal fun retryGetDeviceId(
        callback: (Boolean, UTSJSONObject?, String?) -> Unit,
        response: String?,
        retryCount: Int
    ) {
        // Allows 5 attempts in total. Delays grow with the attempt number (1 s, 2 s, 3 s, 4 s, 5
        // s), so the last check runs about 15 s after registration.
        val maxRetries = 5
        val delayMs = (retryCount + 1) * 1000L // 递增的延迟：1秒、2秒、3秒、4秒、5秒
        
        // Each attempt is posted to the main looper, so the init callback always runs on the main
        // thread.
        Handler(Looper.getMainLooper()).postDelayed({
            val deviceId = getDeviceId()
            
            if (isDebug) {
                Log.d(TAG,"${retryCount + 1}${deviceId}")
            }
            
            // The deviceId.isNullOrEmpty() check is redundant because getDeviceId never returns
            // null; validity is what actually decides the branch.
            if (!deviceId.isNullOrEmpty() && isValidDeviceId(deviceId)) {
                // 成功获取到有效的设备ID
                if (isDebug) {
                    Log.d(TAG,"成功获取有效设备ID: ${deviceId}")
                }
                
                val resultData = UTSJSONObject()
                resultData.set("success", true)
                resultData.set("deviceId", deviceId)
                resultData.set("message", "")
                resultData.set("response", response ?: "")
                resultData.set("retryCount", retryCount)
                
                // The callback fires exactly once, on the first attempt that yields a valid ID.
                callback.invoke(true, resultData, null)
            } else if (retryCount < maxRetries - 1) {
                // 继续重试
                if (isDebug) {
                    Log.w(TAG,"${delayMs / 1000}${retryCount + 2}")
                }
                // Retries are scheduled while retryCount is 0 to 3. When retryCount is 4, the
                // final branch runs instead.
                retryGetDeviceId(callback, response, retryCount + 1)
            } else {
                // 超过最大重试次数，返回警告信息
                if (isDebug) {
                    Log.e(TAG,"${maxRetries}${deviceId}")
                }
                
                // After the last attempt, success is still reported as true. The deviceId may be
                // "" or a temporary ID, and a warning is added.
                val warningData = UTSJSONObject()
                warningData.set("success", true)
                warningData.set("deviceId", deviceId)
                warningData.set("message", "初始化成功，但设备ID可能无效")
                warningData.set("response", response ?: "")
                warningData.set("retryCount", retryCount)
                warningData.set("warning", "设备ID格式可能不正确")
                
                callback.invoke(true, warningData, null)
            }
        }, delayMs)
    }
    
    /**
     * 生成临时设备ID（作为备用方案）
     */
    private fun generateTempDeviceId(): String {
        // Produces "temp_<ANDROID_ID>_<millis>" when a context exists. Otherwise, or on any
        // exception, it produces "temp_fallback_<millis>_<0..9999>".
        return try {
            // 使用Android设备信息生成临时ID
            val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()
            if (context != null) {
                // A null ANDROID_ID is replaced with "unknown".
                val androidId = android.provider.Settings.Secure.getString(
                    context.contentResolver,
                    android.provider.Settings.Secure.ANDROID_ID
                ) ?: "unknown"
                "temp_${androidId}_${System.currentTimeMillis()}"
            } else {
                "temp_fallback_${System.currentTimeMillis()}_${(Math.random() * 10000).toInt()}"
            }
        } catch (error: Exception) {
            // 最后的备用方案
            "temp_fallback_${System.currentTimeMillis()}_${(Math.random() * 10000).toInt()}"
        }
    }

    // ─── 账号管理 ──────────────────────────────────────

    /**
     * 绑定账号
     *
     * @param account 账号名称
     * @param callback 绑定结果回调
     */
    fun bindAccount(account: String, callback: UTSJSONObject) {
        // The callback object is expected to hold functions under "onSuccess" and "onFailed".
        // Because of type erasure, as? checks only the function's arity: a missing entry or an
        // entry of the wrong arity is silently skipped, while wrong parameter types would fail
        // only when invoked.
        val pushCallback = object : CommonCallback {
            override fun onSuccess(response: String?) {
                // The local account is updated only after the server confirms the binding.
                currentAccount = account
                val onSuccess = callback.get("onSuccess") as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback.get("onFailed") as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }

        // If the service is null, nothing happens and neither callback is called.
        cloudPushService?.bindAccount(account, pushCallback)
    }

    /**
     * 解绑账号
     *
     * @param callback 解绑结果回调
     */
    fun unbindAccount(callback: UTSJSONObject) {
        val pushCallback = object : CommonCallback {
            override fun onSuccess(response: String?) {
                // The local account is cleared only after the server confirms the unbinding.
                currentAccount = null
                val onSuccess = callback.get("onSuccess") as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback.get("onFailed") as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }

        cloudPushService?.unbindAccount(pushCallback)
    }

    // ─── 别名管理 ──────────────────────────────────────

    /**
     * 添加别名
     *
     * @param alias 别名
     * @param callback 添加结果回调
     */
    fun addAlias(alias: String, callback: UTSJSONObject) {
        // Uses the same callback lookup as bindAccount but keeps no local state, so the bound
        // aliases are known only through listAliases.
        val pushCallback = object : CommonCallback {
            override fun onSuccess(response: String?) {
                val onSuccess = callback.get("onSuccess") as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback.get("onFailed") as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }

        cloudPushService?.addAlias(alias, pushCallback)
    }

    /**
     * 移除别名
     *
     * @param alias 别名
     * @param callback 移除结果回调
     */
    fun removeAlias(alias: String, callback: UTSJSONObject) {
        // Follows the same pattern as addAlias. Success or failure is reported only through the
        // callback object's functions.
        val pushCallback = object : CommonCallback {
            override fun onSuccess(response: String?) {
                val onSuccess = callback.get("onSuccess") as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback.get("onFailed") as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }

        cloudPushService?.removeAlias(alias, pushCallback)
    }

    // ─── 标签管理 ──────────────────────────────────────

    /**
     * 绑定标签
     *
     * @param target 标签目标范围
     * @param tags 标签列表
     * @param alias 别名
     * @param callback 绑定结果回调
     */
    fun bindTag(target: Int, tags: Any, alias: String?, callback: UTSJSONObject) {
        // Converts whatever UTS passed (an array, a list or a single value) into the String array
        // the SDK expects.
        val tagsArray = toStringArray(tags)

        val pushCallback = object : CommonCallback {
            override fun onSuccess(response: String?) {
                val onSuccess = callback.get("onSuccess") as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback.get("onFailed") as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }

        // The target and alias are passed to the SDK unchanged. This file does not check them.
        cloudPushService?.bindTag(target, tagsArray, alias, pushCallback)
    }

    /**
     * 解绑标签
     *
     * @param target 标签目标范围
     * @param tags 标签列表
     * @param alias 别名
     * @param callback 解绑结果回调
     */
    fun unbindTag(target: Int, tags: Any, alias: String?, callback: UTSJSONObject) {
        // Uses the same conversion and callback routing as bindTag.
        val tagsArray = toStringArray(tags)

        val pushCallback = object : CommonCallback {
            override fun onSuccess(response: String?) {
                val onSuccess = callback.get("onSuccess") as? ((String) -> Unit)
                onSuccess?.invoke(response ?: "")
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
                val onFailed = callback.get("onFailed") as? ((String, String) -> Unit)
                onFailed?.invoke(errorCode ?: "", errorMessage ?: "")
            }
        }

        cloudPushService?.unbindTag(target, tagsArray, alias, pushCallback)
    }

    // ─── Android 特有：通知通道 ─────────────────────────

    /**
     * 创建通知通道
     *
     * @param options 通道配置
     */
    fun createChannel(options: UTSJSONObject): Boolean {
        // Builds a channel from the options and registers it. Any exception, including a missing
        // or non-String id, name or desc, is caught and returns false.
        try {
            val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()
            if (context == null) {
                if (isDebug) {
                    Log.e(TAG,"无法获取Context，创建通知通道失败")
                }
                return false
            }
            
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channelId = options["id"] as String
            val channelName = options["name"] as String
            val channelDesc = options["desc"] as String
            // Any numeric type is accepted and truncated to Int. A missing value gives
            // IMPORTANCE_DEFAULT.
            val importance = (options["importance"] as? Number)?.toInt() ?: NotificationManager.IMPORTANCE_DEFAULT

            val channel = NotificationChannel(channelId, channelName, importance)
            channel.setDescription(channelDesc)

            // Bubble settings exist only from Android 10 (Q) onward, so the option is ignored on
            // older versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                options["allowBubbles"]?.let { channel.setAllowBubbles(it as Boolean) }
            }

            // 配置通道属性（使用 ?.let 处理可能为 null 的值）
            options["light"]?.let { channel.enableLights(it as Boolean) }
            // A color string that cannot be parsed becomes Color.BLUE rather than failing.
            options["lightColor"]?.let { channel.lightColor = parseColor(it as String) }
            options["showBadge"]?.let { channel.setShowBadge(it as Boolean) }
            options["vibration"]?.let { channel.enableVibration(it as Boolean) }
            options["vibrationPattern"]?.let {
                // Expects a list of numbers, for example [0, 200, 100, 200], which is converted to
                // a LongArray of milliseconds.
                val pattern = (it as List<Number>).map { n -> n.toLong() }.toLongArray()
                channel.vibrationPattern = pattern
            }

            // If a channel with this ID already exists, Android keeps most of its settings and
            // applies only a few fields, such as name and description.
            notificationManager.createNotificationChannel(channel)
            return true
        } catch (error: Exception) {
            if (isDebug) {
                Log.e(TAG,"创建通知通道异常", error)
            }
            return false
        }
    }

    /**
     * 检查通知是否可用
     *
     * @param channelId 可选，指定通道ID检查。不传则检查 App 级通知开关
     * @return true=已开启, false=未开启
     */
    fun isNotificationEnabled(channelId: String? = null): Boolean {
        // Without a channel ID it reports the app-level switch. With a channel ID it also requires
        // that the channel exists and is not set to IMPORTANCE_NONE. Any failure gives false.
        try {
            val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()
            if (context == null) {
                if (isDebug) {
                    Log.e(TAG,"")
                }
                return false
            }

            val notificationManagerCompat = NotificationManagerCompat.from(context)
            
            if (channelId != null) {
                // 检查指定通道的通知状态
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = notificationManager.getNotificationChannel(channelId)
                // A channel is on only while the app's notifications are on and the channel exists
                // and is not blocked.
                return notificationManagerCompat.areNotificationsEnabled() && channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
            }

            // 检查 App 级别通知开关
            return notificationManagerCompat.areNotificationsEnabled()
            
        } catch (error: Exception) {
            if (isDebug) {
                Log.e(TAG,"", error)
            }
            return false
        }
    }

    /**
     * 跳转通知设置页面
     *
     * @param channelId 可选，跳转到指定通道的设置页面。不传则跳转到 App 级通知设置页面
     */
    fun goNotificationSettings(channelId: String? = null) {
        // Opens the channel settings page when an ID is given, otherwise the app's notification
        // settings page. Failures are only logged in debug mode.
        try {
            val context = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()
            if (context != null) {
                val intent: Intent
                if (channelId != null) {
                    // 跳转到指定通道的设置页面
                    intent = Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
                    intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId)
                } else {
                    // 跳转到 App 级别的通知设置页面
                    intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
                }
                
                // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
                // without it, startActivity throws.
                if (context is Activity) {
                    context.startActivity(intent)
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            } else {
                if (isDebug) {
                    Log.e(TAG,"")
                }
            }
        } catch (error: Exception) {
            if (isDebug) {
                Log.e(TAG,"", error)
            }
        }
    }

    /**
     * 获取当前绑定的别名列表
     *
     * @param callback (success, aliases[], error)
     */
    fun listAliases(callback: (success: Boolean, aliases: UTSArray<String>, error: String?) -> Unit) {
        try {
            // With a null service, the callback is never called. Parse errors inside onSuccess
            // report failure with an empty array.
            cloudPushService?.listAliases(object : CommonCallback {
                override fun onSuccess(response: String?) {
                    try {
                        Log.i(TAG, "listAliases raw response: ${response ?: "null"}")
                        val parsedAliases = parseAliasesFromResponse(response)

                        // 转换为 UTSArray（Kotlin 版本）
                        val aliases = UTSArray<String>()
                        parsedAliases.forEach { alias -> aliases.add(alias) }
                        callback(true, aliases, null)
                    } catch (error: Exception) {
                        callback(false, UTSArray<String>(), "" + error.message)
                    }
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    callback(false, UTSArray<String>(), "" + errorCode + " - " + errorMessage)
                }
            })
        } catch (error: Exception) {
            callback(false, UTSArray<String>(), "" + error.message)
        }
    }

    /**
     * 获取当前绑定的账号
     *
     * @param callback (success, account, error)
     */
    fun listAccount(callback: (success: Boolean, account: String?, error: String?) -> Unit) {
        // Answers synchronously from the locally recorded account, which is null until bindAccount
        // has succeeded.
        try {
            // 返回本地记录的当前账号
            callback(true, currentAccount, null)
        } catch (error: Exception) {
            callback(false, null, "" + error.message)
        }
    }

    /**
     * 获取标签列表
     *
     * @param target 标签范围
     * @param alias 别名
     * @param callback (success, tags[], error)
     */
    fun listTags(target: Int, alias: String?, callback: (success: Boolean, tags: UTSArray<String>, error: String?) -> Unit) {
        try {
            // Only target is handed to the SDK's listTags. Results are parsed and reported the
            // same way as in listAliases.
            cloudPushService?.listTags(target, object : CommonCallback {
                override fun onSuccess(response: String?) {
                    try {
                        Log.i(TAG, "listTags raw response: ${response ?: "null"}")
                        val parsedTags = parseTagsFromResponse(response)

                        // 转换为 UTSArray（Kotlin 版本）
                        val tags = UTSArray<String>()
                        parsedTags.forEach { tag -> tags.add(tag) }
                        callback(true, tags, null)
                    } catch (error: Exception) {
                        callback(false, UTSArray<String>(), "" + error.message)
                    }
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    callback(false, UTSArray<String>(), "" + errorCode + " - " + errorMessage)
                }
            })
        } catch (error: Exception) {
            callback(false, UTSArray<String>(), "" + error.message)
        }
    }

    /**
     * An empty response or any parse exception yields an empty array. The keys are tried in the
     * order listed.
     */
    internal fun parseAliasesFromResponse(response: String?): Array<String> {
        return try {
            if (response.isNullOrEmpty()) {
                emptyArray()
            } else {
                parseStringArrayResponse(
                    response,
                    listOf("aliases", "alias", "aliasList", "alias_list", "data")
                )
            }
        } catch (error: Exception) {
            if (isDebug) {
                Log.e(TAG, "", error)
            }
            emptyArray()
        }
    }

    internal fun parseTagsFromResponse(response: String?): Array<String> {
        return try {
            if (response.isNullOrEmpty()) {
                emptyArray()
            } else {
                parseStringArrayResponse(
                    response,
                    listOf("tags", "tag", "tagList", "tag_list", "data")
                )
            }
        } catch (error: Exception) {
            if (isDebug) {
                Log.e(TAG, "", error)
            }
            emptyArray()
        }
    }

    /**
     * Accepts three response shapes: a JSON array, a JSON object holding a list under one of the
     * keys, or plain comma-separated text. For example, ["a","","b"] gives [a, b], {"aliases":"a,
     * b"} gives [a, b], and "x,y" gives [x, y].
     */
    private fun parseStringArrayResponse(response: String?, keys: List<String>): Array<String> {
        if (response.isNullOrBlank()) {
            return emptyArray()
        }

        val trimmed = response.trim()
        // Non-string elements become their text form through optString, and empty strings are
        // removed.
        if (trimmed.startsWith("[")) {
            val array = org.json.JSONArray(trimmed)
            return Array(array.length()) { index -> array.optString(index) }
                .filter { it.isNotEmpty() }
                .toTypedArray()
        }

        if (trimmed.startsWith("{")) {
            val jsonObject = org.json.JSONObject(trimmed)
            // Keys are checked in order, with the array form before the string form. The first key
            // that hits returns its result, even when filtering leaves it empty.
            for (key in keys) {
                val nestedArray = jsonObject.optJSONArray(key)
                if (nestedArray != null) {
                    return Array(nestedArray.length()) { index -> nestedArray.optString(index) }
                        .filter { it.isNotEmpty() }
                        .toTypedArray()
                }
                val value = jsonObject.optString(key, "")
                if (value.isNotEmpty()) {
                    return parsePlainStringList(value)
                }
            }
            // An object containing none of the keys yields an empty array.
            return emptyArray()
        }

        // Anything that is neither a JSON array nor a JSON object is treated as comma-separated
        // text.
        return parsePlainStringList(trimmed)
    }

    /**
     * Trims the text, treats the literal "null" or "[]" as empty, and splits on commas, dropping
     * blanks. For example, " a , ,b " gives [a, b].
     */
    private fun parsePlainStringList(value: String): Array<String> {
        val normalized = value.trim()
        if (normalized.isEmpty() || normalized == "null" || normalized == "[]") {
            return emptyArray()
        }
        return normalized.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toTypedArray()
    }

    /**
     * 将 UTS 传入的数组转换为字符串数组
     */
    private fun toStringArray(values: Any): Array<String> {
        // Each element of an array or list is turned into text, so a null element becomes "null".
        // Any other single value becomes a one-element array.
        return when (values) {
            is Array<*> -> values.map { it.toString() }.toTypedArray()
            is List<*> -> values.map { it.toString() }.toTypedArray()
            else -> arrayOf(values.toString(10))
        }
    }

    // ─── 消息监听 ──────────────────────────────────────

    /**
     * 设置消息监听器
     */
    fun setMessageListener() {
        // Registers nothing; it only writes a debug log line.
        try {
            // 注意：消息监听需要在AndroidManifest.xml中配置
            // 这里只记录日志
            if (isDebug) {
                Log.d(TAG,"消息监听器已通过AndroidManifest.xml注册")
            }
        } catch (error: Exception) {
            if (isDebug) {
                Log.e(TAG,"", error)
            }
        }
    }

    /**
     * 初始化三方通道（应用级）
     */
    fun initVendorChannel(channelType: String, options: UTSJSONObject?) {
        // Resolves the Application from the app context and hands it to VendorChannelConfig
        // together with the channel type and options. Failures are logged with the channel type as
        // the message.
        try {
            val appContext = UTSAndroid.getAppContext()
            if (appContext == null) {
                Log.e(TAG, "无法获取Application Context")
                return
            }
            // 获取正确的 Application 上下文
            val application = appContext.applicationContext as Application
            
            // 使用 VendorChannelConfig 简化初始化逻辑
            VendorChannelConfig.initSingleVendorChannel(application, channelType, options)
        } catch (error: Exception) {
            Log.e(TAG, channelType, error)
        }
    }

    /**
     * Accepts the formats android.graphics.Color.parseColor understands, such as "#RRGGBB",
     * "#AARRGGBB" or a color name. Anything else gives Color.BLUE.
     */
    private fun parseColor(colorString: String): Int {
        return try {
            android.graphics.Color.parseColor(colorString)
        } catch (e: Exception) {
            android.graphics.Color.BLUE
        }
    }
}
