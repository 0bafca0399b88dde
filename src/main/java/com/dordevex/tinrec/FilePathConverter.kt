package com.dordevex.tinrec

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import io.dcloud.uts.UTSAndroid
import java.io.File
import java.io.FileOutputStream

/**
 * 路径转换工具类
 * 
 * content:// URI 会先复制到应用私有目录（filesDir/pick_image）再返回相对路径，
 * 其他路径通过 UTSAndroid.convert2AbsFullPath 转换为绝对路径。
 */
object FilePathConverter {
    private const val TAG = "FilePathConverter"
    private const val PICK_DIR = "pick_image"

    /**
     * 默认转换入口
     *
     * @param filePath 文件路径（可以是 content://、file://、相对路径、绝对路径）
     * @return content:// 复制成功时返回 "pick_image/..." 相对路径，其他路径返回转换后的绝对路径；失败时返回原路径
     */
    @JvmStatic
    fun convertToAbsolutePath(filePath: String): String {
        // 如果是 content:// URI，先复制到应用可访问的目录
        if (filePath.startsWith("content://")) {
            try {
                val uri = Uri.parse(filePath)
                val context = UTSAndroid.getAppContext()

                if (context == null) {
                    Log.e(TAG, "无法获取 Context")
                    return filePath
                }

                // 获取文件名
                val name = getFileName(context, uri) ?: "file.jpg"
                // Every character outside ASCII letters, digits, dot, underscore and hyphen
                // becomes "_", so "my photo(1).jpg" becomes "my_photo_1_.jpg", and each non-ASCII
                // character also turns into one "_".
                val safeName = name.replace("[^A-Za-z0-9._-]".toRegex(), "_")
                // The millisecond timestamp prefix gives picks made in different milliseconds
                // different names, even when the source names match.
                val fileName = "pick_${System.currentTimeMillis()}_$safeName"

                // 创建目标目录
                val dir = File(context.filesDir, PICK_DIR)
                if (!dir.exists()) {
                    // mkdirs returning false means the directory could not be created, so the copy
                    // is abandoned before any stream is opened.
                    if (!dir.mkdirs()) {
                        Log.e(TAG, "无法创建 $PICK_DIR 目录: ${dir.absolutePath}")
                        return filePath
                    }
                }

                // 将纯文件名合并为绝对路径
                val outFile = File(dir, fileName)

                // The content resolver may return null instead of throwing when the provider
                // cannot supply a stream, so both outcomes end in returning the original URI.
                val input = context.contentResolver.openInputStream(uri)
                if (input == null) {
                    Log.e(TAG, "无法打开输入流")
                    return filePath
                }

                // 复制文件
                input.use { inputStream ->
                    FileOutputStream(outFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }

                // A zero-length copy counts as failure, and the empty file is left in pick_image.
                if (outFile.exists() && outFile.length() > 0) {
                    // The path is relative to filesDir, for example "pick_image/pick_123_a.jpg",
                    // not an absolute path.
                    val relPath = "$PICK_DIR/$fileName"
                    Log.d(TAG, "content:// 转换成功: $filePath -> abs=${outFile.absolutePath}, rel=$relPath")
                    return relPath
                } else {
                    Log.e(TAG, "文件复制失败或文件为空")
                    return filePath
                }
            } catch (e: Exception) {
                // This catch also covers permission errors from the resolver and I/O errors thrown
                // during copyTo.
                Log.e(TAG, "转换 content:// URI 失败: ${e.message}", e)
                return filePath
            }
        }

        // 使用 UTSAndroid.convert2AbsFullPath 转换为绝对路径
        return try {
            UTSAndroid.convert2AbsFullPath(filePath)
        } catch (e: Exception) {
            Log.e(TAG, "转换路径失败: ${e.message}", e)
            // 如果转换失败，返回原路径
            filePath
        }
    }

    /**
     * 获取 URI 对应的文件名
     *
     * 优先读取 DISPLAY_NAME 列，否则取 URI 路径的最后一段
     */
    private fun getFileName(context: Context, uri: Uri): String? {
        return try {
            // A null projection asks the provider for all of its columns.
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index != -1) {
                        val displayName = it.getString(index)
                        if (displayName != null) {
                            // Because use is inline, this return leaves getFileName directly, and
                            // the cursor is still closed on the way out.
                            return displayName
                        }
                    }
                }
            }
            // 如果无法获取文件名，尝试从 URI 路径中提取
            uri.path?.substringAfterLast('/')
        } catch (e: Exception) {
            Log.e(TAG, "获取文件名失败: ${e.message}", e)
            uri.path?.substringAfterLast('/')
        }
    }
}
