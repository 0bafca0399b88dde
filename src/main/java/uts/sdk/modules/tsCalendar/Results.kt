/*
 * Holds a numeric code, a message and an optional string payload for callback results.
 */
package uts.sdk.modules.tsCalendar

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class Results (
    @JsonNotNull
    var code: Number,
    var data: String? = null,
    @JsonNotNull
    var msg: String
): UTSObject()
