/*
 * Pairs the DeleteParams of an event deletion with success, fail and complete callbacks.
 */
package uts.sdk.modules.tsCalendar

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DeleteOptions (
    @JsonNotNull
    open var params: DeleteParams,
    open var success: (res: Results) -> Unit,
    open var fail: (res: Results) -> Unit,
    open var complete: () -> Unit
) : UTSObject()
