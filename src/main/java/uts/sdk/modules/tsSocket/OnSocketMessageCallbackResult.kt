/*
 * Carries a received message, whose data holds either text or an ArrayBuffer.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OnSocketMessageCallbackResult(
    @field:JsonNotNull
    var data: Any
) : UTSObject() {
}
