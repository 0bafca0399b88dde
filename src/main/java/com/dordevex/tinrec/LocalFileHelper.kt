/*
 * Copies and deletes files by path and reports the app's private files directory through
 * UTSAndroid's context. Copy and delete failures are logged to the UTS console and returned as
 * false instead of thrown.
 */
package com.dordevex.tinrec

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object LocalFileHelper {

    @JvmStatic
    fun getFilesDirAbsolutePath(): String {
        // Returns an empty string when no app context is available yet.
        val ctx = UTSAndroid.appContext ?: return ""
        return ctx.filesDir.absolutePath
    }

    @JvmStatic
    fun copyFile(srcPath: String, destPath: String): Boolean {
        return try {
            val src = File(srcPath)
            val dest = File(destPath)
            // A missing source, or one that is a directory, returns false without touching the
            // destination.
            if (!src.exists() || !src.isFile) return false
            dest.parentFile?.mkdirs()
            FileInputStream(src).use { input ->
                FileOutputStream(dest).use { output ->
                    input.copyTo(output)
                }
            }
            // Success also requires a non-empty destination, so copying an empty source reports
            // false.
            dest.exists() && dest.length() > 0L
        } catch (e: Exception) {
            console.log("LocalFileHelper: copy failed: " + e.message)
            false
        }
    }

    @JvmStatic
    fun deleteFile(path: String): Boolean {
        return try {
            val f = File(path)
            // A path that does not exist counts as already deleted.
            if (!f.exists()) return true
            f.delete()
        } catch (e: Exception) {
            console.log("LocalFileHelper: delete failed: " + e.message)
            false
        }
    }
}
