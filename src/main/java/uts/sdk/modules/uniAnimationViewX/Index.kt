/*
 * Holds the module's error codes and factories, the Android path rules and the entry point
 * loadAnimation. Native load failures go through createNativeLoadError, which maps the
 * invalid_path kind to 1100601 and every other kind to 1100602 with the raw text as cause.
 * Messages fall back to the UniAnimationViewUniErrors table. loadAnimation builds an instance,
 * settles the action and repeatMode defaults, then starts the load.
 */
package uts.sdk.modules.uniAnimationViewX

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

val UniAnimationViewErrorSubject = "uni-animation-view"

// 错误码
val UNI_ANIMATION_VIEW_ERR_INVALID_PATH: Number = 1100601
val UNI_ANIMATION_VIEW_ERR_LOTTIE_FAILED: Number = 1100602

// 错误码对应的默认错误消息
val UniAnimationViewUniErrors: Map<Number, String> = Map(
    _uA(
        _uA(UNI_ANIMATION_VIEW_ERR_INVALID_PATH, "animation-view:fail invalid path"),
        _uA(UNI_ANIMATION_VIEW_ERR_LOTTIE_FAILED, "animation-view:fail lottie load failed")
    )
)

/**
 * A non-empty errMsg wins; otherwise it returns the table text for errCode, or an empty string for
 * an unknown code.
 */
fun normalizeMessage(errCode: Number, errMsg: String?): String {
    if (errMsg != null && errMsg.length > 0) {
        return errMsg
    }
    return UniAnimationViewUniErrors[errCode] ?: ""
}

// 1100601 表示路径为空或无法解析
fun createAnimationViewInvalidPathError(errMsg: String? = null): AnimationViewFailImpl {
    val errCode = UNI_ANIMATION_VIEW_ERR_INVALID_PATH
    return AnimationViewFailImpl(errCode).apply {
        setErrMsg(normalizeMessage(errCode, errMsg))
    }
}

// 1100602 表示 lottie 加载失败，原始信息通过 cause 传递
fun createAnimationViewLottieError(sourceMessage: String): AnimationViewFailImpl {
    val errCode = UNI_ANIMATION_VIEW_ERR_LOTTIE_FAILED
    // errMsg is always the table default; the lottie text is kept only in the cause, with subject
    // lottie.
    return AnimationViewFailImpl(errCode).apply {
        setErrMsg(normalizeMessage(errCode, null))
        setCause(AnimationViewSourceError(sourceMessage, "lottie"))
    }
}

// Android 本地文件统一识别为 uni 绝对路径或系统文件路径
fun isAndroidFilePath(path: String): Boolean {
    return (
        path.startsWith("unifile://")
            || path.startsWith("file://")
            || path.startsWith("/storage/")
            || path.startsWith("/sdcard/")
            || path.startsWith("/data/")
    )
}

// 只接受网络地址、asset 路径、本地绝对路径和资源相对路径
fun resolveAndroidAnimationPath(path: String): String? {
    // Checks run in order: network and asset paths pass through unchanged, content URIs are
    // rejected, file-like paths go through convert2AbsFullPath and anything else through
    // getResourcePath. A thrown exception or an empty result yields null, which _initLottieView
    // reports as an invalid path. Example: " static/a.json " is trimmed, then resolved by
    // getResourcePath.
    val trimmedPath = path.trim()
    if (trimmedPath.length == 0) {
        return null
    }
    if (trimmedPath.startsWith("http://") || trimmedPath.startsWith("https://")) {
        return trimmedPath
    }
    if (trimmedPath.startsWith("content://")) {
        return null
    }
    if (trimmedPath.startsWith("file:///android_asset/")
        || trimmedPath.startsWith("/android_asset/")
    ) {
        return trimmedPath
    }
    try {
        val resolvedPath = if (isAndroidFilePath(trimmedPath)) {
            UTSAndroid.convert2AbsFullPath(trimmedPath)
        } else {
            UTSAndroid.getResourcePath(trimmedPath)
        }
        if (resolvedPath != null && resolvedPath.length > 0) {
            return resolvedPath
        }
    } catch (_: Throwable) {
    }
    return null
}

// Android 当前只有 invalid_path 需要单独映射成 uni errorcode
fun isInvalidPathErrorKind(kind: String): Boolean {
    return kind == "invalid_path"
}

fun normalizeNativeErrorMessage(message: String): String {
    return if (message.length > 0) message else "lottie load failed"
}

fun createNativeLoadError(kind: String, message: String): UniError {
    // For invalid_path the native message is dropped and the error carries the default invalid
    // path text.
    if (isInvalidPathErrorKind(kind)) {
        return createAnimationViewInvalidPathError()
    }
    return createAnimationViewLottieError(normalizeNativeErrorMessage(message))
}

// 按 options 创建并初始化动画实例
fun loadAnimation(options: LoadAnimationOptions): AnimationInstanceImpl {
    val instance = AnimationInstanceImpl(options.container, options.loop)
    // action 优先，未显式传入时退回到 autoplay 的旧语义
    val action = options.action ?: (if (options.autoplay) "play" else "stop")
    val repeatMode = options.repeatMode ?: "RESTART"
    // Options are set before the load starts, so _handleDataReady sees the final autoplay, action
    // and repeatMode.
    instance.setOptions(options.loop, options.autoplay, action, repeatMode)
    instance._initLottieView(options.path, options.width, options.height)
    return instance
}
