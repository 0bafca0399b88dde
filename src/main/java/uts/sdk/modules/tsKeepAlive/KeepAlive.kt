/*
 * Wraps the top-level keep-alive functions in an open class so they can be called as instance
 * methods. Each method forwards its argument unchanged and keeps no state of its own.
 */
package uts.sdk.modules.tsKeepAlive

/**
 * 保活服务类
 */
open class KeepAlive {

    /**
     * 启动保活服务
     */
    open fun start(options: StartKeepAliveOptions?) {
        startKeepAlive(options)
    }

    /**
     * 停止保活服务
     */
    open fun stop(options: StopKeepAliveOptions?) {
        stopKeepAlive(options)
    }

    /**
     * 更新通知内容
     */
    open fun update(options: UpdateNotificationOptions?) {
        updateNotification(options)
    }

    /**
     * 检查服务状态
     */
    open fun isActive(): Boolean {
        return isKeepAliveActive()
    }
}
