/*
 * Logs that the capture loop is starting, then passes the record, target file and loop version to
 * RecorderManager.writeLoop.
 */
package com.dordevex.tinrec

import android.media.AudioRecord
import io.dcloud.uts.console
import java.io.File

internal suspend fun launchCaptureLoop(record: AudioRecord, targetFile: File, loopVersion: Int) {
    console.log("RecorderManager: 录音循环开始启动")
    RecorderManager.writeLoop(record, targetFile, loopVersion)
}
