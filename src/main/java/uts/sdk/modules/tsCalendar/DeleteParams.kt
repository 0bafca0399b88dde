/*
 * Holds the exact event title that deleteEvent matches.
 */
package uts.sdk.modules.tsCalendar

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DeleteParams (
    @JsonNotNull
    open var title: String
) : UTSObject()
