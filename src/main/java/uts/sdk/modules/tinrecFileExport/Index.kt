/*
 * Lets the user pick a destination through the system create-document screen, copies the local
 * file there and reports "saved", "failed" or "cancelled" to the callback. The module-level saving
 * flag admits one export at a time. The result listener is registered before the picker opens and
 * removed on its matching result. Copying runs on the "io" dispatcher, and the outcome comes back
 * on "main".
 */
package uts.sdk.modules.tinrecFileExport

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.plus
import io.dcloud.uts.substring
import io.dcloud.uts.toLowerCase
import java.io.FileInputStream

var saving: Boolean = false
val requestCode: Int = 4927

val savePreviewFile = fun(path: String, fileName: String, callback: (result: String) -> Unit) {
	val activity = UTSAndroid.getUniActivity()
	if (activity == null || saving) {
		callback("failed")
		return
	}
	saving = true
	// Clears the busy flag before reporting the result
	val finish = fun(result: String) {
		saving = false
		callback(result)
	}
	var onResult: ((Int, Int, Intent?) -> Unit)? = null
	onResult = fun(code: Int, resultCode: Int, data: Intent?) {
		// Results with another request code belong to other screens, so the listener stays
		// registered until ours arrives.
		if (code != requestCode) {
			return
		}
		UTSAndroid.offAppActivityResult(onResult)
		val uri = data?.data
		if (resultCode == Activity.RESULT_OK && uri != null) {
			UTSAndroid.getDispatcher("io").async({ _ ->
				var result = "saved"
				try {
					val output = activity.contentResolver.openOutputStream(uri, "w")
					if (output == null) {
						result = "failed"
					} else {
						try {
							val input = FileInputStream(UTSAndroid.convert2AbsFullPath(path))
							try {
								input.copyTo(output)
							} finally {
								input.close()
							}
						} finally {
							output.close()
						}
					}
				} catch (_: Throwable) {
					result = "failed"
				}
				UTSAndroid.getDispatcher("main").async({ _ -> finish(result) }, null)
			}, null)
			return
		}
		finish("cancelled")
	}
	try {
		// For "Report.PDF" this yields "pdf"; with no dot, lastIndexOf gives -1, so the whole
		// lowercased name is looked up.
		val extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase()
		val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
		val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		intent.type = mimeType ?: "application/octet-stream"
		intent.putExtra(Intent.EXTRA_TITLE, fileName)
		UTSAndroid.onAppActivityResult(onResult!!)
		activity.startActivityForResult(intent, requestCode)
	} catch (_: Throwable) {
		UTSAndroid.offAppActivityResult(onResult)
		finish("failed")
	}
}
