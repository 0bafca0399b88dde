/*
 * Acts as a short-lived trampoline Activity for vendor-channel notification taps delivered through
 * the push SDK's popup base class. onSysNoticeOpened turns the title, summary and extras into a
 * UTSJSONObject, then passes it to the callback held in AliyunPushNative or parks it in
 * msgBeforeCallback. Only after that does it navigate to the app, a URL or a named Activity,
 * according to openType. Every callback shown here ends in finish(), so nothing stays on screen.
 */
package io.dcloud.uniplugin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.alibaba.sdk.android.push.AndroidPopupActivity

import io.dcloud.uts.UTSJSONObject

/**
 * 阿里云推送辅助弹窗Activity
 * 
 * 注意：此Activity继承AndroidPopupActivity，用于处理厂商通道的通知点击
 * 厂商通道的通知点击通过onSysNoticeOpened回调
 */
class AliyunPushPopupActivity : AndroidPopupActivity() {
    
    companion object {
        private const val TAG = "AliyunPushPopupActivity"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "辅助弹窗Activity创建")
    }
    
    /**
     * 处理厂商通道通知点击事件
     * 处理完成后关闭Activity
     */
    override fun onSysNoticeOpened(title: String, summary: String, extMap: Map<String, String>) {
        // The try/finally makes finish() run even when building the payload or launching the
        // target throws, so a failed click cannot leave this blank Activity open.
        try {
            Log.d(TAG, "厂商通道通知被点击: title=$title, summary=$summary, extMap=$extMap")
            
            // 提取打开类型和目标
            val openUrl = extMap["openUrl"]
            val openActivity = extMap["openActivity"]
            // A missing or non-numeric value falls back to 1. For example, "abc" gives 1, "2"
            // gives 2, and "0" gives 0, which handleNotificationClick later treats as an unknown
            // type.
            val openType = extMap["openType"]?.toIntOrNull() ?: 1 // 默认为1（打开应用）
            
            // 构建点击事件对象并触发回调
            val clickResult = buildClickResult(title, summary, extMap, openType, "vendor")
            // Dispatch comes before navigation, so the click payload is delivered or cached even
            // if the launch below fails.
            dispatchClickResult(clickResult)
            
            // 处理点击逻辑（打开应用、URL或Activity）
            handleNotificationClick(openType, openUrl, openActivity, extMap)
        } catch (e: Exception) {
            Log.e(TAG, "处理厂商通道通知点击异常", e)
        } finally {
            finish()
        }
    }
    
    /**
     * 处理非推送数据，直接关闭Activity
     */
    override fun onNotPushData(intent: Intent) {
        Log.w(TAG, "收到非推送数据，关闭Activity")
        // The base handler runs before finish(), so this override only adds logging and closing.
        super.onNotPushData(intent)
        finish()
    }
    
    /**
     * 处理解密失败
     */
    override fun onParseFailed(intent: Intent) {
        Log.e(TAG, "推送数据解密失败，关闭Activity")
        super.onParseFailed(intent)
        finish()
    }
    
    /**
     * 构建点击事件对象
     * 
     * @param title 标题
     * @param summary 内容
     * @param extMap 扩展参数
     * @param openType 打开类型
     * @param channel 通道类型
     * @return 点击事件对象
     */
    private fun buildClickResult(
        title: String,
        summary: String,
        extMap: Map<String, String>,
        openType: Int,
        channel: String
    ): UTSJSONObject {
        val openUrl = extMap["openUrl"]
        val openActivity = extMap["openActivity"]
        
        // 提取消息ID
        val messageId = firstNonEmpty(
            extMap["messageId"],
            extMap["_ALIYUN_NOTIFICATION_MSG_ID_"],
            extMap["msg_id"],
            extMap["task_id"]
        ) ?: ""
        
        // messageId is the first non-null, non-empty value of the four keys, or "" if none
        // qualifies. For example, messageId="" with msg_id="42" yields "42". These five keys are
        // always set.
        val result = UTSJSONObject()
        result.set("messageId", messageId)
        result.set("title", title)
        result.set("content", summary)
        result.set("openType", openType)
        result.set("channel", channel)
        
        // 添加可选字段
        if (openUrl != null) {
            // These are null checks only, so an empty-string openUrl or openActivity is still
            // copied, unlike in the messageId lookup.
            result.set("openUrl", openUrl)
        }
        if (openActivity != null) {
            result.set("openActivity", openActivity)
        }
        
        // 添加扩展参数
        if (extMap.isNotEmpty()) {
            // extra repeats every extMap entry, including openUrl, openActivity and the ID keys.
            // It is left out entirely when extMap is empty.
            val extraObj = UTSJSONObject()
            extMap.forEach { (key, value) ->
                extraObj.set(key, value)
            }
            result.set("extra", extraObj)
        }
        
        return result
    }
    
    /**
     * 分发点击事件结果
     * 如果回调未设置，则缓存到msgBeforeCallback；否则直接触发回调
     */
    private fun dispatchClickResult(clickResult: UTSJSONObject) {
        // AliyunPushNative is state shared with the rest of the plugin. msgBeforeCallback is a
        // single slot, so a second click before a callback is set overwrites the first.
        val callback = AliyunPushNative.onNotificationClickCallback
        if (callback == null) {
            AliyunPushNative.msgBeforeCallback = clickResult
        } else {
            callback.invoke(clickResult)
        }
    }
    
    /**
     * Returns null when every argument is null or empty, or when there are no arguments.
     */
    private fun firstNonEmpty(vararg values: String?): String? {
        for (value in values) {
            if (!value.isNullOrEmpty()) {
                return value
            }
        }
        return null
    }
    
    /**
     * 处理通知点击事件
     * 根据openType执行相应的操作：打开应用、URL或Activity
     * 
     * @param openType 打开类型（1=应用，2=URL，3=Activity）
     * @param openUrl 要打开的URL（openType=2时使用）
     * @param openActivity 要打开的Activity全类名（openType=3时使用）
     * @param extMap 扩展参数，将传递给目标页面
     */
    private fun handleNotificationClick(
        openType: Int,
        openUrl: String?,
        openActivity: String?,
        extMap: Map<String, String>
    ) {
        try {
            when (openType) {
                1 -> {
                    // 打开应用（默认行为）
                    Log.d(TAG, "打开应用主页面")
                    // getLaunchIntentForPackage can return null, in which case intent?.apply skips
                    // the launch and the tap does nothing.
                    val intent = packageManager.getLaunchIntentForPackage(packageName)
                    intent?.apply {
                        // CLEAR_TOP brings an already-running launch Activity forward and closes
                        // the Activities stacked above it.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(this)
                    }
                }
                2 -> {
                    // 打开URL
                    if (!openUrl.isNullOrEmpty()) {
                        Log.d(TAG, "打开URL: $openUrl")
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(openUrl))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // If no app handles the URI, startActivity throws and the outer catch logs
                        // it. There is no fallback to opening the app here.
                        startActivity(intent)
                    } else {
                        Log.w(TAG, "openUrl为空，无法打开URL")
                    }
                }
                3 -> {
                    // 打开自定义Activity
                    if (!openActivity.isNullOrEmpty()) {
                        Log.d(TAG, "打开Activity: $openActivity")
                        try {
                            val intent = Intent()
                            // The class name is resolved inside this app's own package, and each
                            // extMap entry is passed as a String extra.
                            intent.setClassName(this, openActivity)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // 传递扩展参数给目标Activity
                            extMap.forEach { (key, value) ->
                                intent.putExtra(key, value)
                            }
                            startActivity(intent)
                        } catch (e: Exception) {
                            Log.e(TAG, "打开Activity失败: $openActivity", e)
                            // 如果打开Activity失败，降级为打开应用
                            handleNotificationClick(1, null, null, extMap)
                        }
                    } else {
                        Log.w(TAG, "openActivity为空，无法打开指定Activity")
                        handleNotificationClick(1, null, null, extMap)
                    }
                }
                else -> {
                    // 其他类型，默认打开应用
                    Log.w(TAG, "未知的openType: $openType，默认打开应用主页面")
                    // Any type other than 1–3, such as 0 or 5, opens the app's main page.
                    handleNotificationClick(1, null, null, extMap)
                }
            }
        } catch (e: Exception) {
            // This catch swallows failures from every branch, and the caller's finally still
            // closes the Activity.
            Log.e(TAG, "处理通知点击逻辑异常", e)
        }
    }
}
