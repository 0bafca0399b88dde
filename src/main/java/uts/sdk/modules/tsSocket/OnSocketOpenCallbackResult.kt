/*
 * Carries the header object handed to a socket open listener.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class OnSocketOpenCallbackResult(
    @field:JsonNotNull
    var header: UTSJSONObject
) : UTSObject() {
}
