/*
 * Event fields for addEvent: dtstart and dtend are millisecond times, and reminder is minutes of
 * advance alert. Location and notes may be null.
 */
package uts.sdk.modules.tsCalendar

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AddParams (
    @JsonNotNull
    open var name: String,
    @JsonNotNull
    open var title: String,
    open var location: String? = null,
    open var notes: String? = null,
    @JsonNotNull
    open var dtstart: Number,
    @JsonNotNull
    open var dtend: Number,
    @JsonNotNull
    open var reminder: Number
) : UTSObject()
