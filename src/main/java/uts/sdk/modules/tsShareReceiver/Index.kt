/*
 * Reads the app's last received share as a JSON array of ShareFileInfo, copies a shared file into
 * the app's files directory, and clears the stored share. The stored record's filePaths entry
 * takes precedence over filePath; with no context or no record the result is "[]".
 */
package uts.sdk.modules.tsShareReceiver

import com.dordevex.tinrec.ShareReceiverActivity
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.split

fun getLastSharedFiles(): String {
    val context = UTSAndroid.getAppContext()
    if (context == null) {
        return "[]"
    }

    val lastSharedFile = ShareReceiverActivity.getLastSharedFile(context)
    if (lastSharedFile != null) {
        var fileInfoListArr = UTSArray<ShareFileInfo>()
        if (lastSharedFile["filePaths"] != null) {
            // 处理多文件分享的情况
            val filePaths = lastSharedFile["filePaths"] as String
            // Several paths are joined with the separator |||, so a|||b yields two entries, a and
            // b.
            val paths = filePaths.split("|||")
            for (path in paths) {
                val fileInfo = ShareFileInfo(
                    filePath = path,
                    fileName = "",
                    size = 0
                )
                fileInfoListArr.push(fileInfo)
            }
        } else if (lastSharedFile["filePath"] != null) {
            // 处理单文件分享的情况
            val fileInfo = ShareFileInfo(
                filePath = lastSharedFile["filePath"] as String,
                fileName = "",
                size = 0
            )
            fileInfoListArr.push(fileInfo)
        }
        return JSON.stringify(fileInfoListArr)
    }
    
    return "[]"
}

fun copyFileToAppDirectory(sourcePath: String, fileName: String): String {
    val context = UTSAndroid.getAppContext() ?: return ""
    return try {
        // An existing file with the same name is replaced; any failure, such as a missing source,
        // returns an empty string.
        java.io.File(sourcePath).copyTo(java.io.File(context.filesDir, fileName), overwrite = true).absolutePath
    } catch (e: Exception) {
        ""
    }
}

fun clearLastSharedFiles() {
    val context = UTSAndroid.getAppContext() ?: return
    ShareReceiverActivity.clearLastSharedFile(context)
}
