/*
 * Exposes desktop-widget operations to script callers: pinning two widget kinds through
 * AppWidgetManager, pushing image URLs to them, and reading or clearing launch data. The four
 * callback functions share one pattern. Each resolves the app context, does its work, then invokes
 * success or fail followed by complete with the same object, and any Throwable becomes a 9010002
 * error. Errors are DesktopWidgetFailImpl objects built from codes in DesktopWidgetErrors, with
 * errMsg then replaced by call-specific text. Launch-data functions return null or do nothing when
 * no context is available.
 */
package uts.sdk.modules.tsDesktop

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import com.dordevex.tinrec.DesktopWidgetHelper

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console

/**
 * Set as errSubject on every DesktopWidgetFailImpl.
 */
public val UniErrorSubject: String = "ts-desktop"
/**
 * Default messages keyed by error code. Each call site below overwrites errMsg with its own text
 * after construction.
 */
public val DesktopWidgetErrors: Map<Number, String> = Map<Number, String>(_uA(
	_uA(9010001, "不支持固定小组件，请从桌面长按添加小组件"),
	_uA(9010002, "更新小组件失败"),
	_uA(9010003, "参数错误")
))
/**
 * Preference file and keys that clearLaunchScheme edits directly, in addition to the helper call.
 */
val DESKTOP_WIDGET_PREFS_NAME = "ts_desktop_widget"
val DESKTOP_WIDGET_KEY_LAUNCH_TARGET = "launch_target"
val DESKTOP_WIDGET_KEY_LAUNCH_SCHEME = "launch_scheme"
val DESKTOP_WIDGET_KEY_LAUNCH_RETURNED = "widget_launch_returned"

/**
 * A null message becomes an empty string, so results never carry null text.
 */
fun buildAddResult(success: Boolean, message: String?): AddWidgetResult {
	return AddWidgetResult(
		success = success,
		message = message ?: ""
	)
}

fun buildUpdateResult(success: Boolean, message: String?): UpdateWidgetImageResult {
	return UpdateWidgetImageResult(
		success = success,
		message = message ?: ""
	)
}

/**
 * 添加桌面小组件
 * @param options 配置选项
 * @param options.success 成功回调
 * @param options.fail 失败回调
 * @param options.complete 完成回调（无论成功失败都会调用）
 * 
 * 注意：
 * Android 桌面小组件需要系统 Launcher 支持，部分系统可能需要手动从桌面添加
 */
val addWidget = fun(options: AddWidgetOptions?) {
	try {
		val context = UTSAndroid.getAppContext()
		// Without a context no widget manager can be obtained, so this path reuses code 9010003
		// with its message replaced.
		if (context == null) {
			val err = DesktopWidgetFailImpl(9010003)
			err.errMsg = "无法获取应用上下文"
			options?.fail?.invoke(err)
			options?.complete?.invoke(err)
			return
		}

		val appWidgetManager = AppWidgetManager.getInstance(context)
		val provider = ComponentName(context, "com.dordevex.tinrec.DesktopWidgetProvider")
		
		// 检查是否支持固定小组件
		if (appWidgetManager.isRequestPinAppWidgetSupported()) {
			// 请求固定小组件
			// 注意：这会弹出系统对话框让用户确认
			appWidgetManager.requestPinAppWidget(provider, null, null)
			
			// Success here means only that the pin request was issued. The user confirms in a
			// system dialog afterwards, so success does not mean the widget was placed.
			val result = buildAddResult(
				true,
				"已请求添加小组件到桌面"
			)
			// The same result object goes to success and then to complete. The failure paths
			// likewise pass one error to both fail and complete.
			options?.success?.invoke(result)
			options?.complete?.invoke(result)
		} else {
			val err = DesktopWidgetFailImpl(9010001)
			err.errMsg = "当前桌面不支持固定小组件，请从桌面长按添加小组件"
			options?.fail?.invoke(err)
			options?.complete?.invoke(err)
		}
	} catch (e: Throwable) {
		// Any Throwable raised in the try block ends up here as code 9010002, with the exception
		// text appended to the message.
		val err = DesktopWidgetFailImpl(9010002)
		err.errMsg = "添加小组件失败: ${ e }"
		options?.fail?.invoke(err)
		options?.complete?.invoke(err)
	}
}

/**
 * 更新桌面小组件图片
 * @param options 配置选项
 * @param options.imageUrl 图片 URL
 * @param options.success 成功回调
 * @param options.fail 失败回调
 * @param options.complete 完成回调（无论成功失败都会调用）
 * 
 * 使用示例：
 * updateWidgetImage({
 *   imageUrl: "https://example.com/image.png",
 *   success: (res) => console.log("更新成功"),
 *   fail: (err) => console.error("更新失败", err)
 * })
 */
val updateWidgetImage = fun(options: UpdateWidgetImageOptions?) {
	try {
		// A null or empty imageUrl is rejected before any context lookup. With null options there
		// is no callback to reach, so the call just returns.
		if (options == null || options.imageUrl.isNullOrEmpty()) {
			val err = DesktopWidgetFailImpl(9010003)
			err.errMsg = "请提供 imageUrl 参数"
			options?.fail?.invoke(err)
			options?.complete?.invoke(err)
			return
		}

		val context = UTSAndroid.getAppContext()
		if (context == null) {
			val err = DesktopWidgetFailImpl(9010003)
			err.errMsg = "无法获取应用上下文"
			options.fail?.invoke(err)
			options.complete?.invoke(err)
			return
		}

		// 直接一次性更新，更新小组件
		DesktopWidgetHelper.updateImageUrlAndRefresh(context, options.imageUrl)
		
		// The result is built only after the helper returns without throwing.
		val result = buildUpdateResult(
			true,
			"已更新小组件图片"
		)
		options.success?.invoke(result)
		options.complete?.invoke(result)
	} catch (e: Throwable) {
		val err = DesktopWidgetFailImpl(9010002)
		err.errMsg = "更新小组件失败: ${ e }"
		options?.fail?.invoke(err)
		options?.complete?.invoke(err)
	}
}

/**
 * 更新导入小组件图片
 */
val updateImportWidgetImage = fun(options: UpdateImportWidgetImageOptions?) {
	try {
		if (options == null || options.imageUrl.isNullOrEmpty()) {
			val err = DesktopWidgetFailImpl(9010003)
			err.errMsg = "请提供 imageUrl 参数"
			options?.fail?.invoke(err)
			options?.complete?.invoke(err)
			return
		}

		val context = UTSAndroid.getAppContext()
		if (context == null) {
			val err = DesktopWidgetFailImpl(9010003)
			err.errMsg = "无法获取应用上下文"
			options.fail?.invoke(err)
			options.complete?.invoke(err)
			return
		}

		// Same flow as updateWidgetImage, but the URL goes to the import widget through a separate
		// helper method.
		DesktopWidgetHelper.updateImportImageUrlAndRefresh(context, options.imageUrl)

		val result = buildUpdateResult(
			true,
			"已更新导入小组件图片"
		)
		options.success?.invoke(result)
		options.complete?.invoke(result)
	} catch (e: Throwable) {
		val err = DesktopWidgetFailImpl(9010002)
		err.errMsg = "更新导入小组件失败: ${ e }"
		options?.fail?.invoke(err)
		options?.complete?.invoke(err)
	}
}

/**
 * 添加导入小组件
 */
val addImportWidget = fun(options: AddWidgetOptions?) {
	try {
		val context = UTSAndroid.getAppContext()
		if (context == null) {
			val err = DesktopWidgetFailImpl(9010003)
			err.errMsg = "无法获取应用上下文"
			options?.fail?.invoke(err)
			options?.complete?.invoke(err)
			return
		}

		val appWidgetManager = AppWidgetManager.getInstance(context)
		// Same flow as addWidget but pins the import provider class, reusing the same failure
		// codes and messages.
		val provider = ComponentName(context, "com.dordevex.tinrec.DesktopWidgetImportProvider")

		if (appWidgetManager.isRequestPinAppWidgetSupported()) {
			appWidgetManager.requestPinAppWidget(provider, null, null)

			val result = buildAddResult(
				true,
				"已请求添加导入小组件到桌面"
			)
			options?.success?.invoke(result)
			options?.complete?.invoke(result)
		} else {
			val err = DesktopWidgetFailImpl(9010001)
			err.errMsg = "当前桌面不支持固定小组件，请从桌面长按添加小组件"
			options?.fail?.invoke(err)
			options?.complete?.invoke(err)
		}
	} catch (e: Throwable) {
		val err = DesktopWidgetFailImpl(9010002)
		err.errMsg = "添加小组件失败: ${ e }"
		options?.fail?.invoke(err)
		options?.complete?.invoke(err)
	}
}

val peekWidgetLaunchTarget = fun(): String? {
	// Every launch-data accessor returns null, or does nothing, when no app context exists,
	// without calling the helper.
	val context = UTSAndroid.getAppContext() ?: return null
	return DesktopWidgetHelper.peekLaunchTarget(context)
}

val getWidgetLaunchTarget = fun(): String? {
	val context = UTSAndroid.getAppContext() ?: return null
	// Uses the helper's getAndClear variant, whereas peekWidgetLaunchTarget uses its peek variant.
	return DesktopWidgetHelper.getAndClearLaunchTarget(context)
}

val clearWidgetLaunchReturned = fun() {
	val context = UTSAndroid.getAppContext() ?: return
	DesktopWidgetHelper.clearWidgetLaunchReturned(context)
}

val peekLaunchScheme = fun(): String? {
	val context = UTSAndroid.getAppContext() ?: return null
	return DesktopWidgetHelper.peekLaunchScheme(context)
}

val getLaunchScheme = fun(): String? {
	val context = UTSAndroid.getAppContext() ?: return null
	return DesktopWidgetHelper.getAndClearLaunchScheme(context)
}

val clearLaunchScheme = fun() {
	val context = UTSAndroid.getAppContext() ?: return
	// The two try blocks are separate, so the storage cleanup still runs if the helper call
	// throws. Failures are only logged and never reported to the caller.
	try {
		// 使用helper方法清理
		DesktopWidgetHelper.clearWidgetLaunchReturned(context)
	} catch (e: Throwable) {
		console.log("[DesktopWidget][Android] clearWidgetLaunchReturned failed:", e)
	}
	try {
		// Removes both launch keys and writes false for the returned flag. apply() commits
		// asynchronously, so a read right after may still race the write.
		val prefs = context.applicationContext.getSharedPreferences(DESKTOP_WIDGET_PREFS_NAME, Context.MODE_PRIVATE)
		prefs.edit()
			.remove(DESKTOP_WIDGET_KEY_LAUNCH_SCHEME)
			.remove(DESKTOP_WIDGET_KEY_LAUNCH_TARGET)
			.putBoolean(DESKTOP_WIDGET_KEY_LAUNCH_RETURNED, false)
			.apply()
	} catch (e: Throwable) {
		console.log("[DesktopWidget][Android] clearLaunchScheme storage failed:", e)
	}
}

val refreshWidgetClickBindings = fun(imageBaseUrl: String?) {
	val context = UTSAndroid.getAppContext() ?: return
	// The base URL is saved only when it is non-null and non-empty, so passing null or "" keeps
	// the previously stored value. Both widget kinds are refreshed in either case.
	if (imageBaseUrl != null && imageBaseUrl.length > 0) {
		DesktopWidgetHelper.saveImageBaseUrl(context, imageBaseUrl)
	}
	DesktopWidgetHelper.refreshAllWidgets(context)
	DesktopWidgetHelper.refreshAllImportWidgets(context)
}
