/*
 * Holds three required reminder settings; the shown reminder functions never read them.
 */
package uts.sdk.modules.tsVibrate

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class StartRecordingReminderOptions (
    @JsonNotNull
    var intervalMs: Number,
    @JsonNotNull
    var locale: String,
    @JsonNotNull
    var initialElapsedSeconds: Number
) : UTSObject()
