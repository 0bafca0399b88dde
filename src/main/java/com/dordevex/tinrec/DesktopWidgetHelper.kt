/*
 * Drives two home-screen widgets, a record widget and an import widget, and passes a widget tap on
 * to the app. Image URLs and the pending launch target and scheme all live in one private
 * SharedPreferences file. When no URL is stored, a default one is built from the saved base URL
 * plus a locale suffix. A refresh looks up the provider's widget ids and pushes RemoteViews that
 * carry only click handlers when there is no URL or the download fails; otherwise it downloads and
 * downsamples the image on one background thread and posts the result to the main thread. A tap
 * opens WidgetLaunchTrampolineActivity with the target as an extra; the peek methods read it
 * without consuming it, and the getAndClear methods hand an extra out once per process until
 * clearLaunchScheme or clearWidgetLaunchReturned resets the flag.
 */
package com.dordevex.tinrec

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import io.dcloud.uts.UTSAndroid
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 桌面小组件工具类
 * - 未设置图片 URL 时，按当前语言拼接默认图片 URL：{baseUrl}floating/{prefix}_{locale}.png
 * - 支持自定义图片 URL，通过 saveImageUrl / updateImageUrlAndRefresh 更新并刷新小组件
 * - 点击跳转：经由 WidgetLaunchTrampolineActivity，以 Intent extra 传递跳转目标
 */
object DesktopWidgetHelper {

	/**
	 * Every method opens this same file, so targets, schemes and image URLs share one store.
	 */
	private const val PREFS_NAME = "ts_desktop_widget"
	private const val KEY_IMAGE_URL = "image_url"
	/**
	 * buildDefaultImageUrl appends "floating/" straight after this value, so the saved base needs
	 * its own trailing separator.
	 */
	private const val KEY_IMAGE_BASE_URL = "image_base_url"
	/** 导入插件小部件当前图片 URL */
	private const val KEY_IMAGE_URL_IMPORT = "image_url_import"
	/** 当前进程内是否已通过 getIntent 返回过 launch_target，避免重复返回导致再次进界面 */
	@Volatile
	private var intentExtraReturnedInThisProcess = false
	/** 跳转目标 key（record / import），供 launch_target 与 Intent extra 使用 */
	const val KEY_LAUNCH_TARGET = "launch_target"
	/** Scheme URL key（mtapp://widget/...），供应用层监听与解析 */
	const val KEY_LAUNCH_SCHEME = "launch_scheme"
	private const val KEY_LAUNCH_RETURNED = "widget_launch_returned"
	/** 透明页以 Intent extra 传递跳转目标 */
	const val EXTRA_WIDGET_LAUNCH_TARGET = "widget_launch_target"

	// 图片最大边长（像素）
	private const val IMAGE_MAX_SIZE = 320

	/**
	 * Both connections in loadBitmapFromUrl use these limits, so one load can wait through two
	 * connects and two reads.
	 */
	private const val CONNECT_TIMEOUT_MS = 15000
	private const val READ_TIMEOUT_MS = 15000

	/**
	 * A single thread runs the downloads one at a time in submission order, so the last refresh
	 * submitted is the last to post its views.
	 */
	private val executor: ExecutorService = Executors.newSingleThreadExecutor()
	/**
	 * RemoteViews results from the executor are posted here so that updateAppWidget runs on the
	 * main thread.
	 */
	private val mainHandler = Handler(Looper.getMainLooper())

	// =====================
	// 配置
	// =====================

	fun saveImageBaseUrl(context: Context, url: String) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.edit().putString(KEY_IMAGE_BASE_URL, url).apply()
	}

	/**
	 * Passing null removes the key, which makes getImageUrl fall back to the locale default again.
	 */
	fun saveImageUrl(context: Context, url: String?) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.edit().putString(KEY_IMAGE_URL, url).apply()
	}

	/** 获取当前小组件图片 URL（无则返回按语言拼接的默认地址） */
	fun getImageUrl(context: Context): String? {
		// Only a missing key falls back to the default. A stored empty string is returned as is
		// and later treated as "no image". The result is null when neither a URL nor a base URL is
		// saved.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.getString(KEY_IMAGE_URL, null)
			?: buildDefaultImageUrl(context, "widget_preview_recording")
	}

	/** 保存导入插件小部件图片 URL */
	fun saveImageUrlForImport(context: Context, url: String?) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.edit().putString(KEY_IMAGE_URL_IMPORT, url).apply()
	}

	/** 获取导入插件小部件图片 URL（无则返回按语言拼接的默认地址 widget_preview_import） */
	fun getImageUrlForImport(context: Context): String? {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.getString(KEY_IMAGE_URL_IMPORT, null)
			?: buildDefaultImageUrl(context, "widget_preview_import")
	}

	/** 设置小组件点击跳转目标（record / import），null 或空时不生成 scheme */
	fun setLaunchTarget(context: Context, target: String?) {
		val scheme = if (target.isNullOrBlank()) null else "mtapp://widget/$target"
		// commit writes synchronously, so the target is persisted before this call returns.
		context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.edit()
			.putString(KEY_LAUNCH_TARGET, target)
			.putString(KEY_LAUNCH_SCHEME, scheme)
			.commit()
	}

	/** 清除「本次已返回」标记以便后续 getAndClearLaunchTarget 再次返回 */
	fun clearWidgetLaunchReturned(context: Context) {
		// Resetting the in-memory flag lets the next getAndClear call hand out an Intent extra
		// again.
		intentExtraReturnedInThisProcess = false
		context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.edit().putBoolean(KEY_LAUNCH_RETURNED, false).apply()
	}

	/** 仅读取当前待跳转目标（不清除）；优先 Activity Intent 再 SharedPreferences */
	fun peekLaunchTarget(context: Context): String? {
		val activity = UTSAndroid.getUniActivity()
		// A non-blank extra wins over the stored target; a blank extra falls through to
		// SharedPreferences.
		activity?.intent?.getStringExtra(DesktopWidgetHelper.EXTRA_WIDGET_LAUNCH_TARGET)?.let {
			if (it.isNotBlank()) return it
		}
		val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
		return prefs.getString(KEY_LAUNCH_TARGET, null)
	}

	/** 仅读取当前待跳转 Scheme（不清除）。也兼容 Intent 中的 EXTRA_WIDGET_LAUNCH_TARGET */
	fun peekLaunchScheme(context: Context): String? {
		val activity = UTSAndroid.getUniActivity()
		activity?.intent?.dataString?.let { data ->
			if (data.isNotBlank() && data.startsWith("mtapp://")) return data
		}
		// Intent 未携带 data 时，回退到 EXTRA_WIDGET_LAUNCH_TARGET
		activity?.intent?.getStringExtra(DesktopWidgetHelper.EXTRA_WIDGET_LAUNCH_TARGET)?.let { target ->
			if (target.isNotBlank()) return "mtapp://widget/$target"
		}
		val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
		return prefs.getString(KEY_LAUNCH_SCHEME, null)
	}

	/** 取出并清除当前待跳转目标。优先从当前 Activity 的 Intent 取，否则从 SharedPreferences 取。 */
	fun getAndClearLaunchTarget(context: Context): String? {
		val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
		val activity = UTSAndroid.getUniActivity()

		// 优先：当前进程首次从 getIntent() 取到时立即返回，避免重复返回导致再次进界面
		var fromIntent = activity?.intent?.getStringExtra(DesktopWidgetHelper.EXTRA_WIDGET_LAUNCH_TARGET)
		// An extra is handed out at most once per process. The extra is removed and the stored
		// target and scheme dropped so a later call falls through to SharedPreferences instead of
		// opening the same screen again.
		if (!fromIntent.isNullOrBlank() && !intentExtraReturnedInThisProcess) {
			// The flag is set before returning, so a second call in this process skips the extra
			// even if removeExtra had no effect.
			intentExtraReturnedInThisProcess = true
			activity?.intent?.removeExtra(DesktopWidgetHelper.EXTRA_WIDGET_LAUNCH_TARGET)
			prefs.edit().remove(KEY_LAUNCH_SCHEME).remove(KEY_LAUNCH_TARGET).commit()
			return fromIntent
		}

		// Reading from storage consumes the value. Both keys are dropped so peekLaunchScheme stops
		// reporting the matching scheme.
		val value = prefs.getString(KEY_LAUNCH_TARGET, null)
		if (value != null) prefs.edit().remove(KEY_LAUNCH_SCHEME).remove(KEY_LAUNCH_TARGET).commit()
		return value
	}

	/** 取出并清除当前待跳转 Scheme（mtapp://widget/...）。优先从 Intent data 取，回退到 extra，再回退到 SharedPreferences。立即取 + 取完删除，避免双重处理。 */
	fun getAndClearLaunchScheme(context: Context): String? {
		val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
		val activity = UTSAndroid.getUniActivity()

		// 优先：Intent data（mtapp:// 开头）
		activity?.intent?.dataString?.let { data ->
			if (data.isNotBlank() && data.startsWith("mtapp://")) {
				// Clearing the data keeps the next call from returning the same URI. This branch
				// is not gated by the per-process flag.
				activity?.intent?.data = null
				prefs.edit().remove(KEY_LAUNCH_SCHEME).remove(KEY_LAUNCH_TARGET).commit()
				return data
			}
		}

		// 回退：extra 中 target（当前进程仅返回一次）
		val fromExtra = activity?.intent?.getStringExtra(DesktopWidgetHelper.EXTRA_WIDGET_LAUNCH_TARGET)
		if (!fromExtra.isNullOrBlank() && !intentExtraReturnedInThisProcess) {
			intentExtraReturnedInThisProcess = true
			activity?.intent?.removeExtra(DesktopWidgetHelper.EXTRA_WIDGET_LAUNCH_TARGET)
			prefs.edit().remove(KEY_LAUNCH_SCHEME).remove(KEY_LAUNCH_TARGET).commit()
			return "mtapp://widget/$fromExtra"
		}

		// 回退：SharedPreferences
		val value = prefs.getString(KEY_LAUNCH_SCHEME, null)
		// The stored scheme is consumed together with its target, so the two never go out of step.
		if (value != null) prefs.edit().remove(KEY_LAUNCH_SCHEME).remove(KEY_LAUNCH_TARGET).commit()
		return value
	}

	/** 使 getAndClearLaunchScheme / getAndClearLaunchTarget 可再次返回（清除 SharedPreferences 中的值与返回标记） */
	fun clearLaunchScheme(context: Context) {
		// Resets both the per-process flag and the stored pair. After this, only a fresh extra or
		// a new setLaunchTarget yields a value.
		intentExtraReturnedInThisProcess = false
		context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.edit()
			.remove(KEY_LAUNCH_SCHEME)
			.remove(KEY_LAUNCH_TARGET)
			.putBoolean(KEY_LAUNCH_RETURNED, false)
			.apply()
	}

	// =====================
	// 刷新图片（自定义 URL）
	// =====================

	/** 刷新所有桌面小组件 */
	fun refreshAllWidgets(context: Context) {
		val appWidgetManager = AppWidgetManager.getInstance(context)
		val component = ComponentName(context, DesktopWidgetProvider::class.java)
		val appWidgetIds = appWidgetManager.getAppWidgetIds(component)
		// With no widget of this provider on the home screen, there is nothing to update and no
		// download starts.
		if (appWidgetIds.isEmpty()) return

		updateWidgetsWithViews(context, appWidgetManager, appWidgetIds, getImageUrl(context))
	}

	/** 更新图片 URL 并刷新 */
	fun updateImageUrlAndRefresh(context: Context, url: String) {
		// apply updates the in-memory preferences at once, so refreshAllWidgets already reads the
		// new URL.
		saveImageUrl(context, url)
		refreshAllWidgets(context)
	}

	/** 刷新所有导入插件小部件 */
	fun refreshAllImportWidgets(context: Context) {
		val appWidgetManager = AppWidgetManager.getInstance(context)
		val component = ComponentName(context, DesktopWidgetImportProvider::class.java)
		val appWidgetIds = appWidgetManager.getAppWidgetIds(component)
		if (appWidgetIds.isEmpty()) return

		updateImportWidgetsWithViews(context, appWidgetManager, appWidgetIds, getImageUrlForImport(context))
	}

	/** 更新导入插件图片 URL 并刷新 */
	fun updateImportImageUrlAndRefresh(context: Context, url: String) {
		saveImageUrlForImport(context, url)
		refreshAllImportWidgets(context)
	}

	/** 按小组件类型拼默认图（文件前缀 + 语言后缀） */
	private fun buildDefaultImageUrl(context: Context, imageNamePrefix: String): String? {
		val baseUrl = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.getString(KEY_IMAGE_BASE_URL, null)
		// With no base URL there is no default, and the widget shows its layout without a
		// downloaded image.
		return if (baseUrl.isNullOrBlank()) {
			null
		} else {
			// For example, base "B/", prefix "widget_preview_import" and a Japanese locale give
			// "B/floating/widget_preview_import_ja.png".
			buildString {
				append(baseUrl)
				append("floating/")
				append(imageNamePrefix)
				append("_")
				append(getLocaleSuffix(context))
				append(".png")
			}
		}
	}

	// =====================
	// 国际化（语言后缀）
	// =====================

	/** 根据系统当前主语言识别后缀：cn/tw/en/ja（默认 en） */
	private fun getLocaleSuffix(context: Context): String {
		val primary = getPrimaryLocale(context)
		val lang = primary.language.lowercase(Locale.ROOT)
		val script = primary.script.lowercase(Locale.ROOT)
		val country = primary.country.uppercase(Locale.ROOT)

		// Chinese is split by script first and by country second; Japanese gives "ja", and every
		// other language, English included, gives "en".
		return when (lang) {
			"zh" -> when {
				script == "hans" -> "cn"
				script == "hant" -> "tw"
				// With no script: zh-CN and zh-SG give "cn", while zh-HK, zh-TW or zh with no
				// country give "tw".
				country == "CN" || country == "SG" -> "cn"
				else -> "tw"
			}
			"ja" -> "ja"
			"en" -> "en"
			else -> "en"
		}
	}

	private fun getPrimaryLocale(context: Context): Locale {
		// Takes the first entry in the configuration's locale list, which is the user's top
		// language preference.
		return context.resources.configuration.locales[0]
	}

	// =====================
	// 更新 UI（异步加载图片）
	// =====================

	fun updateWidgetsWithViews(
		context: Context,
		appWidgetManager: AppWidgetManager,
		appWidgetIds: IntArray,
		imageUrl: String?
	) {
		val pkg = context.packageName
		// Resources are looked up by name, and getIdentifier returns 0 when a name is absent. In
		// that case the method returns without touching any widget.
		val layoutId = context.resources.getIdentifier("widget_desktop", "layout", pkg)
		if (layoutId == 0) return

		val rootId = context.resources.getIdentifier("widget_root", "id", pkg)
		val imageViewId = context.resources.getIdentifier("widget_image", "id", pkg)
		if (rootId == 0 || imageViewId == 0) return

		val views = RemoteViews(pkg, layoutId)
		val launchIntent = Intent(context, WidgetLaunchTrampolineActivity::class.java).apply {
			// NEW_TASK is set because the launch comes from the home screen, outside any task of
			// this app.
			flags = Intent.FLAG_ACTIVITY_NEW_TASK
			putExtra(EXTRA_WIDGET_LAUNCH_TARGET, "record")
		}
		val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		// Request code 0 (the import widget uses 1) keeps the two PendingIntents apart. Extras do
		// not count toward PendingIntent identity, so a shared code would let FLAG_UPDATE_CURRENT
		// overwrite one widget's target with the other's.
		val launchPending = PendingIntent.getActivity(context, 0, launchIntent, flags)
		// Attaching the intent to both the root and the image makes a tap anywhere on the widget
		// launch.
		views.setOnClickPendingIntent(rootId, launchPending)
		views.setOnClickPendingIntent(imageViewId, launchPending)

		if (imageUrl.isNullOrBlank()) {
			// With no URL, every widget gets the click-only views at once, and no background work
			// is queued.
			appWidgetIds.forEach { id -> appWidgetManager.updateAppWidget(id, views) }
			return
		}

		executor.execute {
			try {
				val bitmap = loadBitmapFromUrl(imageUrl)
				if (bitmap != null) {
					// A fresh RemoteViews is built so that the fallback views never carry the
					// bitmap; the click handlers must be set again on the new instance.
					val bitmapViews = RemoteViews(pkg, layoutId)
					bitmapViews.setOnClickPendingIntent(rootId, launchPending)
					bitmapViews.setOnClickPendingIntent(imageViewId, launchPending)
					bitmapViews.setImageViewBitmap(imageViewId, bitmap)
					// The same bitmap views are applied to every id of this provider.
					mainHandler.post {
						appWidgetIds.forEach { id -> appWidgetManager.updateAppWidget(id, bitmapViews) }
					}
				} else {
					mainHandler.post {
						appWidgetIds.forEach { id -> appWidgetManager.updateAppWidget(id, views) }
					}
				}
			} catch (e: Exception) {
				// Any failure while loading or building the views falls back to the click-only
				// layout, so widgets are still updated and stay tappable.
				mainHandler.post {
					appWidgetIds.forEach { id -> appWidgetManager.updateAppWidget(id, views) }
				}
			}
		}
	}

	fun updateImportWidgetsWithViews(
		context: Context,
		appWidgetManager: AppWidgetManager,
		appWidgetIds: IntArray,
		imageUrl: String?
	) {
		val pkg = context.packageName
		val layoutId = context.resources.getIdentifier("widget_desktop_import", "layout", pkg)
		if (layoutId == 0) return

		val rootId = context.resources.getIdentifier("widget_import_root", "id", pkg)
		val imageViewId = context.resources.getIdentifier("widget_import_image", "id", pkg)
		// The text view is optional: only the root and image ids are required, and the text gets a
		// click handler only when it exists.
		val textId = context.resources.getIdentifier("widget_import_text", "id", pkg)
		if (rootId == 0 || imageViewId == 0) return

		val views = RemoteViews(pkg, layoutId)
		val launchIntent = Intent(context, WidgetLaunchTrampolineActivity::class.java).apply {
			flags = Intent.FLAG_ACTIVITY_NEW_TASK
			putExtra(EXTRA_WIDGET_LAUNCH_TARGET, "import")
		}
		val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		// Request code 1 separates this "import" PendingIntent from the record widget's code 0.
		val launchPending = PendingIntent.getActivity(context, 1, launchIntent, flags)
		views.setOnClickPendingIntent(rootId, launchPending)
		views.setOnClickPendingIntent(imageViewId, launchPending)
		if (textId != 0) views.setOnClickPendingIntent(textId, launchPending)

		if (imageUrl.isNullOrBlank()) {
			appWidgetIds.forEach { id -> appWidgetManager.updateAppWidget(id, views) }
			return
		}

		executor.execute {
			try {
				val bitmap = loadBitmapFromUrl(imageUrl)
				if (bitmap != null) {
					val bitmapViews = RemoteViews(pkg, layoutId)
					bitmapViews.setOnClickPendingIntent(rootId, launchPending)
					bitmapViews.setOnClickPendingIntent(imageViewId, launchPending)
					if (textId != 0) bitmapViews.setOnClickPendingIntent(textId, launchPending)
					bitmapViews.setImageViewBitmap(imageViewId, bitmap)
					mainHandler.post {
						appWidgetIds.forEach { id -> appWidgetManager.updateAppWidget(id, bitmapViews) }
					}
				} else {
					mainHandler.post {
						appWidgetIds.forEach { id -> appWidgetManager.updateAppWidget(id, views) }
					}
				}
			} catch (e: Exception) {
				mainHandler.post {
					appWidgetIds.forEach { id -> appWidgetManager.updateAppWidget(id, views) }
				}
			}
		}
	}

	// =====================
	// 位图加载（采样解码）
	// =====================

	private fun loadBitmapFromUrl(urlString: String): Bitmap? {
		var connection: HttpURLConnection? = null
		return try {
			val url = URL(urlString)
			connection = url.openConnection() as HttpURLConnection
			connection.connectTimeout = CONNECT_TIMEOUT_MS
			connection.readTimeout = READ_TIMEOUT_MS
			connection.doInput = true
			connection.useCaches = true
			connection.connect()

			// A non-200 response gives null, which the caller turns into the click-only views.
			if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
			val input: InputStream = connection.inputStream ?: return null

			// 只获取尺寸，不分配像素内存
			val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
			// This bounds-only pass reads and closes the first stream, so the pixels need a second
			// request.
			input.use { BitmapFactory.decodeStream(it, null, options) }

			val srcWidth = options.outWidth
			val srcHeight = options.outHeight
			// Non-positive dimensions mean the data could not be decoded as an image.
			if (srcWidth <= 0 || srcHeight <= 0) return null

			// 计算采样率，尽量不加载原图尺寸
			var inSampleSize = calculateInSampleSize(srcWidth, srcHeight, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE)

			// 重新连接并按 inSampleSize 解码
			connection.disconnect()
			// The second request has useCaches left at its default; its connection is closed by
			// the finally block.
			connection = url.openConnection() as HttpURLConnection
			connection.connectTimeout = CONNECT_TIMEOUT_MS
			connection.readTimeout = READ_TIMEOUT_MS
			connection.doInput = true
			connection.connect()
			if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
			val pixelInput: InputStream = connection.inputStream

			val decodeOptions = BitmapFactory.Options().apply {
				this.inSampleSize = inSampleSize
				inJustDecodeBounds = false
			}
			// A null decode returns null, like any other load failure.
			val raw: Bitmap = pixelInput.use { BitmapFactory.decodeStream(it, null, decodeOptions) } ?: return null

			// 仍有可能大于上限，进行一次温和缩放
			val maxWH = maxOf(raw.width, raw.height)
			if (maxWH > IMAGE_MAX_SIZE) {
				// For example, a 640x480 decode gives scale = min(320/640, 320/480) = 0.5, so the
				// bitmap becomes 320x240 and keeps its aspect ratio.
				val scale = minOf(
					IMAGE_MAX_SIZE / raw.width.toFloat(),
					IMAGE_MAX_SIZE / raw.height.toFloat()
				)
				// coerceAtLeast(1) keeps a very thin image from scaling to a zero-pixel side.
				val newW = (raw.width * scale).toInt().coerceAtLeast(1)
				val newH = (raw.height * scale).toInt().coerceAtLeast(1)
				Bitmap.createScaledBitmap(raw, newW, newH, true)
			} else raw
		} catch (e: Exception) {
			null
		} finally {
			connection?.disconnect()
		}
	}

	/**
	 * Returns the largest power of two that keeps both halved sides at or above the request. For
	 * example, 1280x960 at 320: halves 640x480 pass with 1, then 240 < 320 stops at 2, which gives
	 * a 640x480 decode.
	 */
	private fun calculateInSampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
		var inSampleSize = 1
		if (height > reqHeight || width > reqWidth) {
			val halfHeight = height / 2
			val halfWidth = width / 2
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2
			}
		}
		return inSampleSize
	}
}
