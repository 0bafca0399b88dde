/*
 * Turns callbacks from the Aliyun push SDK into UTSJSONObject payloads and passes them to the
 * static callback fields on AliyunPushNative. Received notifications, pass-through messages and
 * clicks each get a payload of their own shape. Removals pass only the bare message id string.
 * Every handler goes through callUTSCallback, which sends each payload to the matching callback,
 * or drops it if that callback is not set. The one exception is clicks, which are held in
 * AliyunPushNative.msgBeforeCallback until a click callback exists. Each handler catches its own
 * exceptions and logs them, so a failure never reaches the SDK.
 */
package io.dcloud.uniplugin

import android.content.Context
import android.util.Log

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

import org.json.JSONObject

/**
 * Keeps no state of its own, so the SDK can create instances freely; every value it shares lives
 * on AliyunPushNative.
 */
class AliyunPushReceiver : MessageReceiver() {

    companion object {
        private const val TAG = "AliyunPushReceiver"
    }

    /**
     * 接收到通知回调
     * @param context 上下文
     * @param title 消息标题
     * @param summary 消息内容
     * @param extraMap 扩展字段
     */
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?) {
        try {
            Log.d(TAG, "收到通知: title=$title, summary=$summary, extraMap=$extraMap")

            // 解析messageId，适配多种阿里云字段来源
            val messageId = getMessageId(extraMap)
            // Receive payloads always carry messageType and channel; click payloads built further
            // down carry neither.
            val data = UTSJSONObject()
            data["messageId"] = messageId
            data["title"] = title ?: ""
            data["content"] = summary ?: ""
            data["messageType"] = "notification"
            data["channel"] = "aliyun"

            // 设置extra字段
            if (!extraMap.isNullOrEmpty()) {
                val extra = UTSJSONObject()
                // The extra values stay the SDK's strings; they are copied as they are, not
                // parsed.
                for ((key, value) in extraMap) {
                    extra[key] = value
                }
                data["extra"] = extra
            }

            callUTSCallback("onNotificationReceived", data)
        } catch (e: Exception) {
            Log.e(TAG, "处理通知消息异常", e)
        }
    }

    /**
     * 接收到推送消息回调（透传消息）
     * @param context 上下文
     * @param cPushMessage 阿里云推送消息对象
     */
    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {
        try {
            // A null cPushMessage is logged here but produces no callback, because the whole
            // payload is built inside the null check below.
            console.log("收到透传消息: ${cPushMessage?.content}")

            if (cPushMessage != null) {
                val data = UTSJSONObject()
                data["messageId"] = cPushMessage.messageId ?: ""
                data["title"] = cPushMessage.title ?: ""
                data["content"] = cPushMessage.content ?: ""
                data["messageType"] = "message"
                data["channel"] = "aliyun"

                // 尝试从透传消息中解析额外字段
                if (!cPushMessage.content.isNullOrEmpty()) {
                    try {
                        // Only a top-level JSON object is accepted; a JSON array or plain text
                        // throws here and the message is still delivered, just without extra.
                        val contentJson = JSONObject(cPushMessage.content)
                        if (contentJson.length() > 0) {
                            val extra = UTSJSONObject()
                            val keys = contentJson.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                // Values are copied as org.json returns them, so a nested object
                                // or array stays a JSONObject or JSONArray rather than a
                                // UTSJSONObject.
                                extra[key] = contentJson.get(key)
                            }
                            data["extra"] = extra
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "透传消息content不是JSON格式: ${cPushMessage.content}")
                    }
                }

                callUTSCallback("onMessageReceived", data)
            }
        } catch (e: Exception) {
            Log.e(TAG, "处理透传消息异常", e)
        }
    }

    /**
     * 通知打开回调
     * @param context 上下文
     * @param title 消息标题
     * @param summary 消息内容
     * @param extraMap 扩展字段
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        try {
            Log.d(TAG, "通知被点击: title=$title, summary=$summary, extraMap=$extraMap")

            // 解析extraMap中的数据 (阿里云传递的是JSON字符串)
            var messageId = extraMap ?: ""
            // A missing or unparsable openType falls back to 1 here, while the no-action handler
            // falls back to 0.
            var openType = 1
            var openActivity: String? = null
            var openUrl: String? = null
            var extraMapParsed: Map<String, String>? = null

            if (!extraMap.isNullOrEmpty()) {
                try {
                    // 解析JSON字符串为Map
                    val jsonObj = JSONObject(extraMap)
                    val map = mutableMapOf<String, String>()
                    val keys = jsonObj.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // If getString throws part-way through, the outer catch leaves the raw
                        // string as messageId and extraMapParsed null. Any openType, openActivity
                        // or openUrl read from earlier keys is still kept.
                        val value = jsonObj.getString(key)
                        map[key] = value

                        // 特殊处理推送相关的关键字段
                        when (key) {
                            "openType" -> {
                                try {
                                    openType = Integer.parseInt(value)
                                } catch (e: Exception) {
                                    openType = 1
                                }
                            }
                            "openActivity" -> openActivity = value
                            "openUrl" -> openUrl = value
                        }
                    }

                    // 将解析后的map作为extraMapParsed，并使用getMessageId获取正确的messageId
                    extraMapParsed = map
                    // Once parsing succeeds the raw-string fallback is gone. For
                    // {"openType":"2","msg_id":"abc"} the id becomes "abc" and openType becomes 2;
                    // with no known id key it becomes "".
                    messageId = getMessageId(map)
                } catch (e: Exception) {
                    // JSON解析失败，保持原始值
                    Log.w(TAG, "解析extraMap JSON失败: $extraMap", e)
                }
            }

            val data = UTSJSONObject()
            data["messageId"] = messageId
            data["title"] = title ?: ""
            data["content"] = summary ?: ""
            data["openType"] = openType

            // 添加特殊字段如果存在
            if (openUrl != null) {
                data["openUrl"] = openUrl
            }
            if (openActivity != null) {
                data["openActivity"] = openActivity
            }

            // An empty JSON object "{}" parses into an empty map, so no extra field is added.
            if (extraMapParsed != null && extraMapParsed.isNotEmpty()) {
                val extra = UTSJSONObject()
                for ((key, value) in extraMapParsed) {
                    extra[key] = value
                }
                data["extra"] = extra
            }

            // Goes through the click path, so it is cached instead of delivered if no click
            // callback is registered yet.
            callUTSCallback("onNotificationClicked", data)
        } catch (e: Exception) {
            Log.e(TAG, "处理通知点击异常", e)
        }
    }

    /**
     * 通知打开回调 - 无动作
     * @param context 上下文
     * @param title 消息标题
     * @param summary 消息内容
     * @param extraMap 扩展字段
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        try {
            Log.d(TAG, "通知被点击(无动作): title=$title, summary=$summary, extraMap=$extraMap")

            // 解析extraMap中的数据 (阿里云传递的是JSON字符串)
            var messageId = extraMap ?: ""
            // Apart from this default and the one in the catch below, this handler matches
            // onNotificationOpened step for step, so a change to one usually belongs in both.
            var openType = 0 // 无动作默认为0
            var openActivity: String? = null
            var openUrl: String? = null
            var extraMapParsed: Map<String, String>? = null

            if (!extraMap.isNullOrEmpty()) {
                try {
                    // 解析JSON字符串为Map
                    val jsonObj = JSONObject(extraMap)
                    val map = mutableMapOf<String, String>()
                    val keys = jsonObj.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val value = jsonObj.getString(key)
                        map[key] = value

                        // 特殊处理推送相关的关键字段
                        when (key) {
                            "openType" -> {
                                try {
                                    openType = Integer.parseInt(value)
                                } catch (e: Exception) {
                                    openType = 0
                                }
                            }
                            "openActivity" -> openActivity = value
                            "openUrl" -> openUrl = value
                        }
                    }

                    // 将解析后的map作为extraMapParsed，并使用getMessageId获取正确的messageId
                    extraMapParsed = map
                    messageId = getMessageId(map)
                } catch (e: Exception) {
                    // JSON解析失败，保持原始值
                    Log.w(TAG, "解析extraMap JSON失败: $extraMap", e)
                }
            }

            val data = UTSJSONObject()
            data["messageId"] = messageId
            data["title"] = title ?: ""
            data["content"] = summary ?: ""
            data["openType"] = openType

            // 添加特殊字段如果存在
            if (openUrl != null) {
                data["openUrl"] = openUrl
            }
            if (openActivity != null) {
                data["openActivity"] = openActivity
            }

            if (extraMapParsed != null && extraMapParsed.isNotEmpty()) {
                val extra = UTSJSONObject()
                for ((key, value) in extraMapParsed) {
                    extra[key] = value
                }
                data["extra"] = extra
            }

            // Uses the same callback name as an opened notification; receivers can tell the two
            // apart only by openType, which is 0 by default here.
            callUTSCallback("onNotificationClicked", data)
        } catch (e: Exception) {
            Log.e(TAG, "处理通知点击(无动作)异常", e)
        }
    }

    /**
     * 通知删除回调
     * @param context 上下文
     * @param messageId 消息ID
     */
    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        try {
            Log.d(TAG, "通知被移除: messageId=$messageId")

            // 只传递messageId字符串
            if (!messageId.isNullOrEmpty()) {
                callUTSCallback("onNotificationRemoved", messageId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "处理通知移除异常", e)
        }
    }

    /**
     * 应用处于前台时的通知接收回调
     * @param context 上下文
     * @param title 消息标题
     * @param summary 消息内容
     * @param extraMap 扩展字段
     * @param openType 打开方式
     * @param openActivity 指定打开的activity
     * @param openUrl 打开的url
     */
    override fun onNotificationReceivedInApp(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
        try {
            Log.d(TAG, "应用内收到通知: title=$title, summary=$summary, extraMap=$extraMap, openType=$openType, openActivity=$openActivity, openUrl=$openUrl")

            // 解析messageId，适配多种阿里云字段来源
            val messageId = getMessageId(extraMap)
            val data = UTSJSONObject()
            data["messageId"] = messageId
            data["title"] = title ?: ""
            data["content"] = summary ?: ""
            data["messageType"] = "notification"
            data["channel"] = "aliyun"
            // Unlike onNotification, the SDK supplies openType, openActivity and openUrl directly
            // here, so no JSON parsing is needed.
            data["openType"] = openType

            // 添加特殊字段如果存在
            if (openUrl != null) {
                data["openUrl"] = openUrl
            }
            if (openActivity != null) {
                data["openActivity"] = openActivity
            }

            // 设置extra字段
            if (!extraMap.isNullOrEmpty()) {
                val extra = UTSJSONObject()
                for ((key, value) in extraMap) {
                    extra[key] = value
                }
                // The payload is then flagged with receivedInApp = true and sent through the same
                // callback as onNotification, so that flag is the only way to tell the two apart.
                data["extra"] = extra
            }

            // 标记这是应用内收到的消息
            data["receivedInApp"] = true

            // 使用相同的回调，但可以通过标记区分是否在前台
            callUTSCallback("onNotificationReceived", data)
        } catch (e: Exception) {
            Log.e(TAG, "处理应用内通知异常", e)
        }
    }

    /**
     * 控制是否展示通知
     * @param context 上下文
     * @param map 扩展参数
     * @return true 展示通知, false 不展示通知
     */
    override fun showNotificationNow(context: Context?, map: Map<String, String>?): Boolean {
        return try {
            Log.d(TAG, "控制通知显示: map=$map")

            // 根据map中的字段决定是否展示通知
            if (map != null) {
                // The comparison is exact and case-sensitive; "False" or "0" still lets the
                // notification show.
                val showNotification = map["showNotification"]
                if (showNotification == "false") {
                    Log.d(TAG, "根据showNotification字段决定不显示通知")
                    return false
                }

                // 检查messageType字段
                val messageType = map["messageType"]
                // Checked only after showNotification, and either rule alone is enough to suppress
                // display.
                if (messageType == "silent") {
                    Log.d(TAG, "静默消息，不显示通知")
                    return false
                }
            }

            // 默认展示通知
            true
        } catch (e: Exception) {
            // Showing by default on error means a malformed map never silently hides a
            // notification.
            Log.e(TAG, "控制通知显示异常", e)
            // 出现异常时，默认展示通知
            true
        }
    }

    /**
     * 从可能的字段里选择第一个非空值
     */
    private fun firstNonEmpty(vararg values: String?): String? {
        // Empty strings are skipped like nulls. For ("", null, "42") the result is "42"; if every
        // value is null or empty the result is null.
        for (value in values) {
            if (!value.isNullOrEmpty()) return value
        }
        return null
    }

    /**
     * 统一提取消息标识：兼容阿里云不同字段命名
     */
    private fun getMessageId(extraMap: Map<String, String>?): String {
        // The order sets priority: an explicit messageId wins over the SDK's internal id, then
        // msg_id, then task_id. A null map gives "".
        return firstNonEmpty(
            extraMap?.get("messageId"),
            extraMap?.get("_ALIYUN_NOTIFICATION_MSG_ID_"),
            extraMap?.get("msg_id"),
            extraMap?.get("task_id")
        ) ?: ""
    }

    /**
     * 调用UTS回调函数
     * @param functionName 回调函数名称
     * @param data 回调数据
     */
    private fun callUTSCallback(functionName: String, data: Any) {
        try {
            when (functionName) {
                "onNotificationReceived" -> {
                    // If no callback is registered the payload is dropped; only click payloads are
                    // held back.
                    AliyunPushNative.onNotificationCallback?.invoke(data)
                }
                "onMessageReceived" -> {
                    AliyunPushNative.onMessageCallback?.invoke(data)
                }
                "onNotificationClicked" -> {
                    // 点击回调尚未注册时先缓存消息
                    if (AliyunPushNative.onNotificationClickCallback == null && data is UTSJSONObject) {
                        AliyunPushNative.msgBeforeCallback = data
                        return
                    }
                    // Runs only when a callback is present; otherwise a non-UTSJSONObject payload
                    // is dropped here.
                    AliyunPushNative.onNotificationClickCallback?.invoke(data)
                }
                "onNotificationRemoved" -> {
                    // Assumes a String payload, which only onNotificationRemoved sends; any other
                    // type would throw and be logged below.
                    AliyunPushNative.onNotificationRemoveCallback?.invoke(data as String)
                }
                else -> {
                    // 未知回调，忽略
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown inside a registered callback are also caught and logged here, so
            // they never reach the handler that called this method.
            Log.e(TAG, "调用UTS回调异常: $functionName", e)
        }
    }
}
