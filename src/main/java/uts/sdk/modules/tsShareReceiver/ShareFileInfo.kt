/*
 * Per-file entry serialized by getLastSharedFiles; only fileURL is optional, defaulting to null.
 */
package uts.sdk.modules.tsShareReceiver

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareFileInfo(
    @JsonNotNull
    var filePath: String,
    @JsonNotNull
    var fileName: String,
    @JsonNotNull
    var size: Number,
    var fileURL: String? = null
    ) : UTSObject()
