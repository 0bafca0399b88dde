/*
 * Exposes start, stop, update and status calls for a keep-alive service by handing the application
 * context to KeepAliveManager. The three calls that take options report back through optional
 * callbacks. success gets a KeepAliveResult, and fail gets a KeepAliveFailImpl with that
 * operation's code. complete then receives the same object. A missing context, a false return from
 * the manager or a thrown Throwable all take the fail path with the same code but different
 * messages. isKeepAliveActive queries the manager directly, without callbacks.
 */
package uts.sdk.modules.tsKeepAlive

import com.dordevex.tinrec.KeepAliveManager

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

/**
 * Marks every error built by KeepAliveFailImpl as coming from this module.
 */
val UniErrorSubject = "ts-keepAlive"

/**
 * Default messages keyed by error code. KeepAliveFailImpl looks its code up here, and each caller
 * below then overwrites that message with a more specific one.
 */
val KeepAliveErrors: Map<Number, String> = Map<Number, String>(
    _uA(
        _uA(9010001, "服务启动失败"),
        _uA(9010002, "服务停止失败"),
        _uA(9010003, "更新通知失败"),
        _uA(9010004, "参数错误"),
    )
)

/**
 * 启动保活服务
 * 
 * @param options 可选配置参数
 */
fun startKeepAlive(options: StartKeepAliveOptions?){
    try {
        val context = UTSAndroid.getAppContext()
        // Without a context the manager cannot be called, so this returns early on the fail path.
        // With null options nothing is reported at all.
        if (context == null) {
            val error = KeepAliveFailImpl(9010001);
            error.errMsg = "无法获取应用上下文";
            options?.fail?.invoke(error)
            options?.complete?.invoke(error)
            return
        }
        
        // Each option field is passed through as given, so null options hand the manager null for
        // every setting.
        val success = KeepAliveManager.startKeepAlive(
            context,
            options?.title,
            options?.content,
            options?.channelId,
            options?.channelName,
            options?.smallIcon,
            options?.enableSound
        )
        if (success) {
            val result = KeepAliveResult(true, "保活服务已启动")
            options?.success?.invoke(result)
            options?.complete?.invoke(result)
        } else {
            val error = KeepAliveFailImpl(9010001);
            error.errMsg = "启动保活服务失败";
            options?.fail?.invoke(error)
            options?.complete?.invoke(error)
        }
    } catch (e: Throwable) {
        // The thrown value's string form is appended to the message, so the caller sees the
        // exception type and text.
        val error = KeepAliveFailImpl(9010001);
        error.errMsg = "启动保活服务失败: ${e}";
        options?.fail?.invoke(error)
        options?.complete?.invoke(error)
    }
}

/**
 * 停止保活服务
 * 
 * @param options 可选配置参数
 */
fun stopKeepAlive(options: StopKeepAliveOptions?){
    try {
        val context = UTSAndroid.getAppContext()
        if (context == null) {
            val error = KeepAliveFailImpl(9010002);
            error.errMsg = "无法获取应用上下文";
            options?.fail?.invoke(error)
            options?.complete?.invoke(error)
            return
        }
        
        val success = KeepAliveManager.stopKeepAlive(context)
        if (success) {
            val result = KeepAliveResult(true, "保活服务已停止")
            options?.success?.invoke(result)
            options?.complete?.invoke(result)
        } else {
            val error = KeepAliveFailImpl(9010002);
            error.errMsg = "停止保活服务失败";
            options?.fail?.invoke(error)
            options?.complete?.invoke(error)
        }
    } catch (e: Throwable) {
        val error = KeepAliveFailImpl(9010002);
        error.errMsg = "停止保活服务失败: ${e}";
        options?.fail?.invoke(error)
        options?.complete?.invoke(error)
    }
}

/**
 * 更新通知内容
 * 
 * @param options 可选配置参数
 */
fun updateNotification(options: UpdateNotificationOptions?){
    try {
        val context = UTSAndroid.getAppContext()
        if (context == null) {
            val error = KeepAliveFailImpl(9010003);
            error.errMsg = "无法获取应用上下文";
            options?.fail?.invoke(error)
            options?.complete?.invoke(error)
            return
        }
        
        val success = KeepAliveManager.updateNotification(
            context,
            options?.title,
            options?.content
        )
        if (success) {
            val result = KeepAliveResult(true, "通知已更新")
            options?.success?.invoke(result)
            options?.complete?.invoke(result)
        } else {
            val error = KeepAliveFailImpl(9010003);
            // A false return from the manager is reported with a message saying the service must
            // already be running.
            error.errMsg = "更新通知失败，请确保保活服务已启动";
            options?.fail?.invoke(error)
            options?.complete?.invoke(error)
        }
    } catch (e: Throwable) {
        val error = KeepAliveFailImpl(9010003);
        error.errMsg = "更新通知失败: ${e}";
        options?.fail?.invoke(error)
        options?.complete?.invoke(error)
    }
}

/**
 * 检查保活服务状态
 * 
 * @returns 返回服务运行状态
 */
fun isKeepAliveActive(): Boolean {
    // Unlike the other entry points this needs no context, and any exception from the manager
    // reaches the caller.
    return KeepAliveManager.isKeepAliveActive()
}
