package com.dordevex.tinrec

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import java.io.File

/**
 * Receives files shared to the app (ACTION_SEND, ACTION_SEND_MULTIPLE), copies them into the app's
 * storage, keeps the last share for ts-shareReceiver and brings the host's page forward.
 */
class ShareReceiverActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val uris = when (intent?.action) {
      Intent.ACTION_SEND -> listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
      Intent.ACTION_SEND_MULTIPLE -> intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM).orEmpty()
      else -> emptyList()
    }
    val paths = uris.mapNotNull { copyIntoApp(it) }
    if (paths.isNotEmpty()) {
      val editor = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear()
      if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
        editor.putString("filePaths", paths.joinToString("|||"))
      } else {
        editor.putString("filePath", paths[0])
      }
      editor.commit()
    }

    val launchIntent =
      packageManager.getLaunchIntentForPackage(packageName)
        ?: Intent(Intent.ACTION_MAIN).apply {
          addCategory(Intent.CATEGORY_LAUNCHER)
          setPackage(packageName)
        }
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivity(launchIntent)
    finish()
  }

  /** Copies one shared file into files/shared under its display name; null when it can't be read. */
  private fun copyIntoApp(uri: Uri): String? {
    return try {
      var name = uri.lastPathSegment ?: "shared"
      contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
      }
      val dest = File(File(filesDir, "shared"), File(name).name)
      dest.parentFile?.mkdirs()
      val input = contentResolver.openInputStream(uri) ?: return null
      input.use { src -> dest.outputStream().use { src.copyTo(it) } }
      dest.absolutePath
    } catch (e: Exception) {
      null
    }
  }

  companion object {
    private const val PREFS = "share_receiver"

    /** The last share: "filePath" for one file, "filePaths" joined by "|||" for several; null if none. */
    @JvmStatic
    fun getLastSharedFile(context: Context): Map<String, String>? {
      val all = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
      val share = all.filterValues { it is String }.mapValues { it.value as String }
      return share.ifEmpty { null }
    }

    @JvmStatic
    fun clearLastSharedFile(context: Context) {
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit()
    }
  }
}
