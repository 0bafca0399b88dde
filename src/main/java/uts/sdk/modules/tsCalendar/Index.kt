package uts.sdk.modules.tsCalendar

import android.provider.CalendarContract
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

/** The calendar provider's tables that CalendarUtils reads and writes. */
val CALENDER_URL: String = CalendarContract.Calendars.CONTENT_URI.toString()
val CALENDER_EVENT_URL: String = CalendarContract.Events.CONTENT_URI.toString()
val CALENDER_REMINDER_URL: String = CalendarContract.Reminders.CONTENT_URI.toString()

/** The app's own local calendar account, created when the device has no calendar. */
val CALENDARS_NAME: String = "tinrec"
val CALENDARS_ACCOUNT_NAME: String = "tinrec"
val CALENDARS_ACCOUNT_TYPE: String = CalendarContract.ACCOUNT_TYPE_LOCAL
val CALENDARS_DISPLAY_NAME: String = "tinrec"

/**
 * Runs the job once the user has granted reading and writing the calendar, then answers through
 * success or fail, and complete in either case.
 */
private fun withCalendarPermission(name: String, success: (Results) -> Unit, fail: (Results) -> Unit, complete: () -> Unit, job: () -> Unit) {
    UTSAndroid.requestSystemPermission(
        UTSAndroid.getUniActivity()!!,
        _uA("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"),
        { _, _ ->
            try {
                job()
                success(Results(0, null, "$name:ok"))
            } catch (e: Throwable) {
                fail(Results(-1, null, "$name:fail " + (e.message ?: e.toString())))
            }
            complete()
        },
        { _, denied ->
            fail(Results(-1, denied.joinToString(","), "$name:fail permission denied"))
            complete()
        }
    )
}

fun calendarAdd(options: AddOptions) {
    withCalendarPermission("calendarAdd", options.success, options.fail, options.complete) {
        CalendarUtils().addEvent(options.params)
    }
}

fun calendarDelete(options: DeleteOptions) {
    withCalendarPermission("calendarDelete", options.success, options.fail, options.complete) {
        CalendarUtils().deleteEvent(options.params.title)
    }
}
