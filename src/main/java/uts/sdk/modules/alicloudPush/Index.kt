/*
 * Wraps a native push module (AliyunPushNative) and a badge helper as top-level functions for an
 * Android plugin. Most functions take optional success and fail callbacks. They turn native
 * outcomes into Response or result objects, or into an IUniError built by createPushError with a
 * code from AliyunPushErrorCode. Exceptions thrown while a native call is being made are caught
 * and sent to fail, or only logged where there is no fail callback. setCallbacks stores event
 * listeners on static fields of AliyunPushNative and replays a notification click that was cached
 * before any listener existed, so it should be called once the caller can handle a click.
 */
package uts.sdk.modules.alicloudPush

import com.dordevex.tinrec.AppBadgeHelper
import io.dcloud.uniapp.IUniError
import io.dcloud.uniplugin.AliyunPushNative
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.console

// ================================
// 常量定义
// ================================

val ForegroundNoticeMode: UTSJSONObject = _uO(
    "CALLBACK_ONLY" to 0,
    "SHOW_ONLY" to 1,
    "SHOW_AND_CALLBACK" to 2
)

// ================================
// 错误类型定义
// ================================

// 定义子域常量与错误码映射
val UniErrorSubject: String = "aliyun-push"

/**
 * Codes are grouped by their leading digit: 1xxxx for setup and parameters, 2xxxx for network,
 * 3xxxx for permissions, 4xxxx for platform and vendor, and 5xxxx for binding. Each number is also
 * a key in AliyunPushErrors, with the same numbers in the same order.
 */
val AliyunPushErrorCode: UTSJSONObject = _uO(
    "INIT_FAILED" to 10001,
    "INVALID_PARAMS" to 10002,
    "SDK_NOT_INITIALIZED" to 10003,
    "NETWORK_ERROR" to 20001,
    "SERVER_ERROR" to 20002,
    "TIMEOUT_ERROR" to 20003,
    "PERMISSION_DENIED" to 30001,
    "NOTIFICATION_DISABLED" to 30002,
    "PLATFORM_NOT_SUPPORTED" to 40001,
    "VENDOR_CHANNEL_ERROR" to 40002,
    "ACCOUNT_BIND_FAILED" to 50001,
    "TAG_BIND_FAILED" to 50002,
    "ALIAS_ADD_FAILED" to 50003
)

// 错误消息映射
val AliyunPushErrors: Map<Number, String> = Map(_uA(
    _uA(10001, "推送初始化失败"),
    _uA(10002, "参数无效"),
    _uA(10003, "SDK未初始化"),
    _uA(20001, "网络连接失败"),
    _uA(20002, "服务器错误"),
    _uA(20003, "请求超时"),
    _uA(30001, "权限被拒绝"),
    _uA(30002, "通知权限未开启"),
    _uA(40001, "平台不支持"),
    _uA(40002, "厂商通道错误"),
    _uA(50001, "账号绑定失败"),
    _uA(50002, "标签绑定失败"),
    _uA(50003, "别名添加失败")
))

// ================================
// 错误处理函数
// ================================

fun createPushError(errCode: Any?, errMsg: String?, data: UTSJSONObject? = null): IUniError {
    // A missing data argument becomes an empty object, so PushErrorImpl always receives a non-null
    // object.
    val errorData = data ?: _uO()
    // Callers pass values read from AliyunPushErrorCode, whose type is Any?; the cast requires a
    // non-null Number, so a key absent from that map yields null and this cast throws.
    return PushErrorImpl(errCode as Number, errMsg, errorData)
}


// ================================
// 初始化方法
// ================================

/**
 * 初始化推送
 */
fun start(
    appKey: String,
    appSecret: String,
    success: ((result: PushInitResult) -> Unit)?,
    fail: ((err: IUniError) -> Unit)?
) {
    // The catch only sees exceptions raised while init is being called; a failure that native
    // reports through the callback takes the else branch instead, and both paths use INIT_FAILED.
    try {
        console.log("开始Android推送初始化", _uO("appKey" to appKey))

        // 调用原生Android推送初始化
        val initParam = _uO("appKey" to appKey, "appSecret" to appSecret)
        console.log("开始初始化", _uO("appKey" to appKey))
        // The result arrives through the callback, not as a return value. Either success or fail
        // is invoked from there.
        AliyunPushNative.init(
            initParam,
            { ok: Boolean, data: UTSJSONObject?, errorMsg: String? ->
                // 返回 PushInitResult 对象，包含 deviceId 和 success 信息
                if (ok) {
                    // If data is null or has no deviceId, this cast throws; whether the
                    // surrounding catch sees that depends on whether init runs the callback before
                    // it returns.
                    val deviceId = data?.get("deviceId") as String
                    val okResponse = PushInitResult(deviceId = deviceId, success = true)
                    console.info("Android推送初始化成功", _uO("deviceId" to deviceId))
                    success?.invoke(okResponse)
                } else {
                    // When native supplies no errorMsg, the fixed fallback message is used so fail
                    // always gets text.
                    val err = createPushError(
                        AliyunPushErrorCode["INIT_FAILED"],
                        errorMsg ?: "初始化失败"
                    )
                    fail?.invoke(err)
                }
            }
        )
    } catch (e: Throwable) {
        // The message embeds the Throwable's toString, so the exception class and its message
        // reach the caller.
        val err = createPushError(
            AliyunPushErrorCode["INIT_FAILED"],
            "Android推送初始化失败: $e"
        )
        fail?.invoke(err)
    }
}

/**
 * 初始化厂商通道
 */
fun initVendorChannel(channelType: String, options: UTSJSONObject?) {
    // There is no success or fail callback, so the caller gets no result; a failure appears only
    // in the log.
    try {
        console.log("开始初始化厂商通道", _uO(
            "channelType" to channelType,
            "hasOptions" to (options != null)
        ))

        AliyunPushNative.initVendorChannel(channelType, options)
    } catch (e: Throwable) {
        console.error("厂商通道初始化失败: $e")
    }
}


// ================================
// 设备管理
// ================================



/**
 * 获取设备ID
 */
fun getDeviceId(): String {
    // An empty string means the lookup threw, so callers should treat "" as no device id.
    return try {
        AliyunPushNative.getInstance().getDeviceId()
    } catch (e: Throwable) {
        console.error("获取设备ID失败: $e")
        ""
    }
}

/**
 * 复制文本，空文本返回 false
 */
fun copyText(text: String): Boolean {
    return try {
        // This return inside try skips the native call, so empty text always yields false.
        if (text.isEmpty()) return false
        AliyunPushNative.copyText(text)
    } catch (e: Throwable) {
        console.error("复制文本失败: $e")
        false
    }
}

// ================================
// 账号绑定
// ================================

/**
 * 绑定账号
 */
fun bindAccount(account: String, success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // The native call receives the two handlers inside an object under onSuccess and onFailed;
    // success takes one String, and failure takes a code and a message, which are joined into one
    // text under ACCOUNT_BIND_FAILED.
    try {
        // 调用原生Android账号绑定
        AliyunPushNative.bindAccount(account, _uO(
            "onSuccess" to { response: String ->
                success?.invoke(Response(
                    response
                ))
            },
            "onFailed" to { errorCode: String, errorMessage: String ->
                val error = createPushError(
                    AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
                    "账号绑定失败: $errorCode - $errorMessage"
                )
                fail?.invoke(error)
            }
        ))

    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
            "账号绑定失败: $e"
        )
        fail?.invoke(error)
    }
}

/**
 * 解绑账号
 */
fun unbindAccount(success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // Unbinding reports ACCOUNT_BIND_FAILED as well, so only the message text tells an unbind
    // failure from a bind failure.
    try {
        // 调用原生Android账号解绑
        AliyunPushNative.unbindAccount(_uO(
            "onSuccess" to { response: String ->
                success?.invoke(Response(
                    response
                ))
            },
            "onFailed" to { errorCode: String, errorMessage: String ->
                val error = createPushError(
                    AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
                    "账号解绑失败: $errorCode - $errorMessage"
                )
                fail?.invoke(error)
            }
        ))

    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
            "账号解绑失败: $e"
        )
        fail?.invoke(error)
    }
}

// ================================
// 别名管理
// ================================

/**
 * 添加别名
 */
fun addAlias(alias: String, success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // Same handler-object pattern as bindAccount, with errors under ALIAS_ADD_FAILED.
    try {
        // 调用原生Android别名添加
        AliyunPushNative.addAlias(alias, _uO(
            "onSuccess" to { response: String ->
                success?.invoke(Response(
                    response
                ))
            },
            "onFailed" to { errorCode: String, errorMessage: String ->
                val error = createPushError(
                    AliyunPushErrorCode["ALIAS_ADD_FAILED"],
                    "别名添加失败: $errorCode - $errorMessage"
                )
                fail?.invoke(error)
            }
        ))

    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["ALIAS_ADD_FAILED"],
            "别名添加失败: $e"
        )
        fail?.invoke(error)
    }
}

/**
 * 移除别名
 */
fun removeAlias(alias: String, success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // Removal reuses ALIAS_ADD_FAILED, so callers must read the message to tell removal from
    // addition.
    try {
        // 调用原生Android别名移除
        AliyunPushNative.removeAlias(alias, _uO(
            "onSuccess" to { response: String ->
                success?.invoke(Response(
                    response
                ))
            },
            "onFailed" to { errorCode: String, errorMessage: String ->
                val error = createPushError(
                    AliyunPushErrorCode["ALIAS_ADD_FAILED"],
                    "别名移除失败: $errorCode - $errorMessage"
                )
                fail?.invoke(error)
            }
        ))

    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["ALIAS_ADD_FAILED"],
            "别名移除失败: $e"
        )
        fail?.invoke(error)
    }
}

// ================================
// 标签管理
// ================================

/**
 * 批量设置绑定的标签
 */
fun bindTag(tags: UTSArray<String>, target: Number, alias: String?, success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // target as Int succeeds only when the runtime Number is an Int; a Double such as 1.0 throws
    // ClassCastException, which the catch reports as TAG_BIND_FAILED.
    try {
        // Copies the UTSArray into the list form passed to native; an empty array is forwarded as
        // an empty list.
        val tagList = tags.map { tag -> tag as String }
        // 调用原生Android标签绑定
        AliyunPushNative.bindTag(
            target as Int,
            tagList,
            alias,
            _uO(
                "onSuccess" to { response: String ->
                    success?.invoke(Response(
                        response
                    ))
                },
                "onFailed" to { errorCode: String, errorMessage: String ->
                    val error = createPushError(
                        AliyunPushErrorCode["TAG_BIND_FAILED"],
                        "标签绑定失败: $errorCode - $errorMessage"
                    )
                    fail?.invoke(error)
                }
            )
        )
    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["TAG_BIND_FAILED"],
            "标签绑定失败: $e"
        )
        fail?.invoke(error)
    }
}

/**
 * 绑定设备级标签（便捷方法）
 */
fun bindDeviceTag(tags: UTSArray<String>, success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // Fixes target 1, which listTags' doc comment names the device target, with no alias.
    bindTag(tags, 1, null, success, fail)
}

/**
 * 解绑标签
 */
fun unbindTag(tags: UTSArray<String>, target: Number, alias: String?, success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // The same Int cast on target applies here, and unbind failures share TAG_BIND_FAILED with
    // bind failures.
    try {
        val tagList = tags.map { tag -> tag as String }

        // 调用原生Android标签解绑
        AliyunPushNative.unbindTag(
            target as Int,
            tagList,
            alias,
            _uO(
                "onSuccess" to { response: String ->
                    success?.invoke(Response(
                        response
                    ))
                },
                "onFailed" to { errorCode: String, errorMessage: String ->
                    val error = createPushError(
                        AliyunPushErrorCode["TAG_BIND_FAILED"],
                        "标签解绑失败: $errorCode - $errorMessage"
                    )
                    fail?.invoke(error)
                }
            )
        )

    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["TAG_BIND_FAILED"],
            "标签解绑失败: $e"
        )
        fail?.invoke(error)
    }
}

/**
 * 解绑设备级标签（便捷方法）
 */
fun unbindDeviceTag(tags: UTSArray<String>, success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // Uses the same device target 1 and null alias as bindDeviceTag.
    unbindTag(tags, 1, null, success, fail)
}

// ================================
// 角标管理
// ================================

/**
 * 设置角标数值
 */
fun setBadgeNum(badgeNum: Number, success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // AppBadgeHelper.setBadge receives badgeNum.toInt(), which truncates, so 3.7 becomes 3; a
    // false return is reported before success can run.
    try {

        // 角标即应用的一条静默通知上的数字；通知未开启时设置不了
        if (!AppBadgeHelper.setBadge(UTSAndroid.getAppContext(), badgeNum.toInt())) {
            // A false return from setBadge is reported as INVALID_PARAMS with the
            // notification-disabled text, not as NOTIFICATION_DISABLED.
            fail?.invoke(createPushError(AliyunPushErrorCode["INVALID_PARAMS"], "角标设置失败: 通知未开启"))
            // Without this return, success would also be invoked after fail.
            return
        }
        // Success carries a Response built with no argument, unlike the native-backed calls, which
        // pass the native response string.
        success?.invoke(Response())

    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["INVALID_PARAMS"],
            "角标设置失败: $e"
        )
        fail?.invoke(error)
    }
}

/**
 * 同步角标
 */
fun syncBadgeNum(badgeNum: Number, success: ((res: Response) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // 与设置角标逻辑一致
    setBadgeNum(badgeNum, success, fail)
}

// ================================
// Android通道管理
// ================================

/**
 * Android通道创建
 */
fun createChannel(
    id: String,
    name: String,
    desc: String,
    importance: Number,
    allowBubbles: Boolean?,
    light: Boolean?,
    lightColor: String?,
    showBadge: Boolean?,
    soundPath: String?,
    soundUsage: Number?,
    soundContentType: Number?,
    soundFlag: Number?,
    vibration: Boolean?,
    vibrationPattern: UTSArray<Number>?,
    success: ((res: Response) -> Unit)?,
    fail: ((err: IUniError) -> Unit)?
) {
    try {

        // Every option is put into the object as given, including nulls, so native decides
        // defaults for absent values.
        val param = _uO(
            "id" to id,
            "name" to name,
            "desc" to desc,
            "importance" to importance,
            "allowBubbles" to allowBubbles,
            "light" to light,
            "lightColor" to lightColor,
            "showBadge" to showBadge,
            "soundPath" to soundPath,
            "soundUsage" to soundUsage,
            "soundContentType" to soundContentType,
            "soundFlag" to soundFlag,
            "vibration" to vibration,
            "vibrationPattern" to vibrationPattern
        )

        // 调用原生Android通道创建
        val created = AliyunPushNative.createChannel(param)
        // createChannel answers synchronously with a Boolean; false becomes a
        // PLATFORM_NOT_SUPPORTED error, and true yields a Response holding "success".
        if (created) {
            success?.invoke(Response("success"))
        } else {
            // 底层未成功，返回明确错误
            val error = createPushError(
                AliyunPushErrorCode["PLATFORM_NOT_SUPPORTED"],
                "通知通道创建失败"
            )
            fail?.invoke(error)
        }

    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["PLATFORM_NOT_SUPPORTED"],
            "通知通道创建失败: $e"
        )
        fail?.invoke(error)
    }
}

// ================================
// 通知管理
// ================================

/**
 * 获取通知权限是否开启
 */
fun isNotificationEnabled(channelId: String?): Boolean {
    // 委派到原生实现，传入可选 channelId
    return try {
        // 调用原生实现判断通知通道是否开启
        AliyunPushNative.isNotificationEnabled(channelId)
    } catch (e: Throwable) {
        // An exception is reported as false, so false means either that notifications are off or
        // that the check itself failed.
        false
    }
}

/**
 * 根据通知通道ID跳转系统设置页面
 */
fun goNotificationSettings(channelId: String?) {
    // 委派到原生实现以打开系统设置页面
    try {
        // Failure to open settings is only logged; the caller gets no result.
        AliyunPushNative.goNotificationSettings(channelId)
    } catch (e: Throwable) {
        console.error("跳转通知设置失败: $e")
    }
}

// ================================
// 高级功能
// ================================

/**
 * 获取 App Hook 代理状态（所有 App 生命周期是否被拦截）
 */
fun getHookProxyStatus(): Any {
    // iOS特定功能，在Android上返回默认状态
    return _uO(
        "didFinishLaunching" to false,
        "didRegisterAPNs" to false,
        "didReceiveRemote" to false,
        "supported" to false,
        "platform" to "android"
    )
}

/**
 * 是否被拦截
 */
fun isHookProxyWorking(): Boolean {
    // iOS特定功能，在Android上返回false
    return false
}

/**
 * 点击通知事件
 */
fun handleClickNotification(want: Any) {
    // Android平台无需处理，仅输出日志
    console.log("[Android] 平台不需要处理通知点击")
}

// ================================
// 回调设置方法
// ================================

/**
 * 设置推送回调函数
 * 扁平签名直接接收回调函数，顺序均为可选：
 * 1) onMessage - 消息回调
 * 2) onNotification - 通知调用回调（设备收到推送可视化通知时触发）
 * 3) onNotificationClick - 通知选中回调（点击通知栏的消息时触发）
 * 4) onNotificationRemove - 通知移除回调（通知被移除时触发）
 */

fun setCallbacks(
    onMessage: ((message: Any) -> Unit)?,
    onNotification: ((notification: Any) -> Unit)?,
    onNotificationClick: ((notification: Any) -> Unit)?,
    onNotificationRemove: ((messageId: String) -> Unit)?
){
    PushCallbacks(onMessage, onNotification, onNotificationClick, onNotificationRemove)
    try {

        // 设置原生Android回调
        if (onMessage != null) {
            // A native listener is replaced only when the matching argument is non-null, so
            // passing null leaves any listener set earlier in place.
            AliyunPushNative.onMessageCallback = { message: Any ->
                onMessage(message)
            }
        }

        if (onNotification != null) {
            AliyunPushNative.onNotificationCallback = { notification: Any ->
                onNotification(notification)
            }
        }

        // The click listener is installed before the cached click is replayed, so later clicks and
        // the replayed one reach the same handler.
        if (onNotificationClick != null) {
            AliyunPushNative.onNotificationClickCallback = { notification: Any ->
                onNotificationClick(notification)
            }
            // 冷启动补发机制：如果有待处理的通知点击事件，立即回调
            val pendingMsg = AliyunPushNative.msgBeforeCallback
            // msgBeforeCallback holds a click that arrived while no click listener existed; it is
            // delivered synchronously here, exactly once.
            if (pendingMsg != null) {
                onNotificationClick(pendingMsg)
                // Clearing happens after delivery; if onNotificationClick throws, the catch logs
                // it, the cache stays set, and the next setCallbacks call with a click handler
                // replays the same click.
                AliyunPushNative.msgBeforeCallback = null // 清空缓存
            }
        }

        if (onNotificationRemove != null) {
            AliyunPushNative.onNotificationRemoveCallback = { messageId: String ->
                onNotificationRemove(messageId)
            }
        }

        // Logs the onMessage reference itself, which may be null.
        console.log("回调函数设置成功", onMessage)
    } catch (e: Throwable) {
        console.error("设置回调函数失败: $e")
    }
}



/**
 * 显示/隐藏前台通知
 */
fun showNoticeWhenForeground(mode: Number) {
    // Android上不做处理
}

// ================================
// 别名、账号与标签查询
// ================================

/**
 * 查询已添加的别名列表
 */
fun listAliases(success: ((res: ListAliasResult) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    try {
        // The native query answers through a callback with a flag, an alias array and an optional
        // message; on success the array is wrapped in ListAliasResult with true.
        AliyunPushNative.getInstance().listAliases { ok: Boolean, aliases: UTSArray<String>, errorMsg: String? ->
            if (ok) {
                val result = ListAliasResult(
                    aliases,
                    true
                )
                success?.invoke(result)
            } else {
                // Query failures reuse ALIAS_ADD_FAILED, with the query text or native message to
                // tell them apart.
                val error = createPushError(
                    AliyunPushErrorCode["ALIAS_ADD_FAILED"],
                    errorMsg ?: "别名查询失败"
                )
                fail?.invoke(error)
            }
        }
    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["ALIAS_ADD_FAILED"],
            "别名查询失败: $e"
        )
        fail?.invoke(error)
    }
}

/**
 * 查询已绑定的账号
 */
fun listAccount(success: ((res: ListAccountResult) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    try {
        // The account may be null on success and is passed through unchanged to ListAccountResult.
        AliyunPushNative.getInstance().listAccount { ok: Boolean, account: String?, errorMsg: String? ->
            if (ok) {
                val result = ListAccountResult(account, true)
                success?.invoke(result)
            } else {
                // Query failures reuse ACCOUNT_BIND_FAILED, and native's message is preferred over
                // the fixed text.
                val error = createPushError(
                    AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
                    errorMsg ?: "账号查询失败"
                )
                fail?.invoke(error)
            }
        }
    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["ACCOUNT_BIND_FAILED"],
            "账号查询失败: $e"
        )
        fail?.invoke(error)
    }
}

/**
 * 查询绑定的标签
 * - target: 1 设备标签
 * - alias: 可选别名，随结果一并返回
 */
fun listTags(target: Number, alias: String?, success: ((res: ListTagsResult) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    try {
        // The same Int-only cast on target applies as in bindTag; a non-Int Number throws and is
        // reported as TAG_BIND_FAILED.
        AliyunPushNative.getInstance().listTags(target as Int, alias) { ok: Boolean, tags: UTSArray<String>, errorMsg: String? ->
            if (ok) {
                // The result echoes the caller's target and alias back alongside the tags, so
                // callers can match replies to requests.
                val result = ListTagsResult(
                    tags,
                    target,
                    alias,
                    true
                )
                success?.invoke(result)
            } else {
                val error = createPushError(
                    AliyunPushErrorCode["TAG_BIND_FAILED"],
                    errorMsg ?: "标签查询失败"
                )
                fail?.invoke(error)
            }
        }
    } catch (e: Throwable) {
        val error = createPushError(
            AliyunPushErrorCode["TAG_BIND_FAILED"],
            "标签查询失败: $e"
        )
        fail?.invoke(error)
    }
}

/**
 * 查询设备标签（便捷方法）
 */
fun listDeviceTags(success: ((res: ListTagsResult) -> Unit)?, fail: ((err: IUniError) -> Unit)?) {
    // Queries target 1 with no alias, the same pair used by bindDeviceTag and unbindDeviceTag.
    listTags(1, null, success, fail)
}
