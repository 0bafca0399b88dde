/*
 * Converts loosely typed JSON file records into RecordingDebugFile values, and forwards
 * recording-state queries and a forced stop to RecordManager. Each entry is read field by field
 * through the two readers, which turn missing keys into an empty string or zero.
 */
package uts.sdk.modules.tsRecord

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.compareTo
import io.dcloud.uts.get
import io.dcloud.uts.inc
import io.dcloud.uts.isNaN
import io.dcloud.uts.parseFloat
import io.dcloud.uts.toString_number_nullable

val readDebugFileString = fun(json: UTSJSONObject, key: String): String {
  val value = json[key] ?: return ""
  // Strings pass through unchanged; any other value is turned into text in radix 10, so the number
  // 12 becomes "12".
  return if (UTSAndroid.`typeof`(value) == "string") {
    value as String
  } else {
    value.toString_number_nullable(10)
  }
}

val readDebugFileNumber = fun(json: UTSJSONObject, key: String): Number {
  val value = json[key] ?: return 0
  if (UTSAndroid.`typeof`(value) == "number") {
    return value as Number
  }
  // Non-number values are parsed as text, so a size of "1024" gives 1024, while "abc" parses to
  // NaN and becomes 0.
  val parsed = parseFloat(value.toString_number_nullable(10))
  return if (isNaN(parsed)) 0 else parsed
}

val normalizeRecordingDebugFiles = fun(files: UTSArray<UTSJSONObject>): UTSArray<RecordingDebugFile> {
  val result = UTSArray<RecordingDebugFile>()
  var index: Number = 0
  // The output keeps the input order, with exactly one entry per input object.
  while (index < files.length) {
    val file = files[index]
    result.push(
      RecordingDebugFile(
        name = readDebugFileString(file, "name"),
        path = readDebugFileString(file, "path"),
        ext = readDebugFileString(file, "ext"),
        size = readDebugFileNumber(file, "size"),
        createdAt = readDebugFileNumber(file, "createdAt"),
        recordedAt = readDebugFileNumber(file, "recordedAt")
      )
    )
    index++
  }
  return result
}

/**
 * These three functions only delegate to RecordManager.
 */
fun isNativeRecordingActive(): Boolean {
  return RecordManager.isNativeRecordingActive()
}

fun isPersistedRecordingSessionActive(): Boolean {
  return RecordManager.isPersistedRecordingSessionActive()
}

fun forceStopNativeRecordingSession() {
  RecordManager.forceStopNativeRecordingSession()
}
