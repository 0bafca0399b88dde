package uts.sdk.modules.utsOpenSchema

import android.content.Intent
import android.net.Uri

import com.dordevex.tinrec.R
import com.dordevex.tinrec.WechatCustomerServiceNative

import io.dcloud.uts.UTSAndroid

private fun viewIntent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

/**
 * Opens the URL in the app that handles it, from the host's activity. False when there is no
 * activity or nothing installed handles the URL.
 */
fun openSchema(url: String): Boolean {
	val activity = UTSAndroid.getUniActivity() ?: return false
	val intent = viewIntent(url)
	if (intent.resolveActivity(activity.packageManager) == null) return false
	activity.startActivity(intent)
	return true
}

fun openAppURL(url: String, callback: (Boolean) -> Unit) {
	callback(openSchema(url))
}

/** Whether an installed activity handles the URL. */
fun canOpenURL(url: String): Boolean {
	val context = UTSAndroid.getAppContext() ?: return false
	return viewIntent(url).resolveActivity(context.packageManager) != null
}

/** Opens a WeChat customer service chat under the app id that the app ships. */
fun openWechatCustomerService(corpId: String, url: String, extInfo: String, callback: (OpenWechatCustomerServiceResult) -> Unit) {
	val appId = UTSAndroid.getAppContext()?.getString(R.string.wechat_app_id) ?: ""
	WechatCustomerServiceNative.open(appId, corpId, url) { success, message ->
		callback(OpenWechatCustomerServiceResult(success = success, message = message))
	}
}
