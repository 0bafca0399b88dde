/*
 * Checks a video path, works out an .m4a output path when none is given, and confirms the source
 * file exists and is not empty. It then hands extraction to VideoAudioExtractor. Results come back
 * through the success or failure callback, and success is reported only after the output file
 * itself is checked.
 */
package uts.sdk.modules.tsVideoProcess

import com.tsvideoprocess.VideoAudioExtractor
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import java.io.File

fun extractAudioFromVideoAsync(videoPath: String, successCallback: (Boolean, String, String) -> Unit, failCallback: (String) -> Unit, outputPath: String? = null): Unit {
	if (videoPath == "") {
		failCallback("视频路径为空")
		return
	}
	var targetPath = ""
	if (outputPath != null && UTSAndroid.`typeof`(outputPath) == "string" && outputPath.length > 0) {
		targetPath = outputPath
	}
	else {
		// Default output: same directory and base name as the video, with an .m4a extension
		val slash = videoPath.lastIndexOf("/")
		val baseName = when {
			slash >= 0 -> videoPath.substring(slash + 1)
			else -> videoPath
		}
		val dot = baseName.lastIndexOf(".")
		// Requiring dot >= 1 means a name that starts with its only dot keeps its full name, e.g.
		// "/v/clip.mp4" gives "/v/clip.m4a" but "/v/.mp4" gives "/v/.mp4.m4a".
		if (dot >= 1) {
			val stem = baseName.substring(0, dot)
			val dir = when {
				slash >= 0 -> videoPath.substring(0, slash + 1)
				else -> ""
			}
			targetPath = dir + stem + ".m4a"
		}
		else {
			targetPath = videoPath + ".m4a"
		}
	}
	try {
		val src = java.io.File(videoPath)
		// A zero-length source is rejected here, so the extractor is never called for it.
		if (!src.exists() || src.length() == 0L) {
			failCallback("视频文件不存在或为空")
			return
		}
		console.log("[ts-videoProcess] extract audio:", videoPath, "->", targetPath)
		// The success flag alone is not enough: the output file must also exist and be non-empty
		// before successCallback fires.
		VideoAudioExtractor.extractAudioFromVideoAsync(videoPath, targetPath, fun(success: Boolean){
			try {
				if (success) {
					val out = java.io.File(targetPath)
					if (out.exists() && out.length() > 0L) {
						successCallback(true, targetPath, "")
						return
					}
					failCallback("提取完成但输出文件无效")
				}
				else {
					failCallback("提取音频失败")
				}
			}
			catch (e: Throwable) {
				failCallback("提取结果校验异常")
			}
		})
	}
	catch (e: Throwable) {
		console.log("[ts-videoProcess] extractAudioFromVideoAsync error", e)
		failCallback("提取初始化失败")
	}
}
