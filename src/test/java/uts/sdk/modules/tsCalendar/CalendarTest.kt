/*
 * Tests of the calendar module's add (method 0) and delete (method 1) against Robolectric's
 * calendar provider. Each call takes an options object whose success, fail and complete callbacks
 * append lines to answers, and the test then waits briefly before it reads anything. Results are
 * read back from the provider as strings, ordered by _id, so expected rows can be written as plain
 * lists. The calendar permissions are granted through the host, and without them both methods
 * fail.
 */
package uts.sdk.modules.tsCalendar

import android.Manifest
import android.content.ContentValues
import android.net.Uri
import android.provider.CalendarContract
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private val host = Host()
    private val resolver = host.application.contentResolver
    private val answers = ArrayList<String>()

    /**
     * success records the code and msg, and fail records the code and data; complete follows
     * either one, so each expected outcome is paired with "complete".
     */
    private fun options(params: Map<String, Any?>) = UTSJSONObject(mapOf(
        "params" to UTSJSONObject(params),
        "success" to UTSCallback { answers += "success ${(it[0] as Results).code} ${(it[0] as Results).msg}" },
        "fail" to UTSCallback { answers += "fail ${(it[0] as Results).code} ${(it[0] as Results).data}" },
        "complete" to UTSCallback { answers += "complete" }))

    /**
     * The defaults give a four-million-millisecond event with a 15-minute reminder; notes is null,
     * and it is read back as an empty description.
     */
    private fun add(title: String, start: Long = 1_000_000, end: Long = 5_000_000) {
        host.call("ts-calendar", 0, options(mapOf("name" to "n", "title" to title, "location" to "Room 1", "notes" to null,
            "dtstart" to start, "dtend" to end, "reminder" to 15)))
        host.waitFor(10)
    }

    private fun delete(title: String) {
        host.call("ts-calendar", 1, options(mapOf("title" to title)))
        host.waitFor(10)
    }

    /**
     * Every column is read with getString, so numbers compare as text; the sequence ends when the
     * cursor has no more rows.
     */
    private fun rows(uri: Uri, vararg columns: String): List<List<String?>> = resolver.query(uri, null, null, null, "_id").use { c ->
        generateSequence { if (c!!.moveToNext()) columns.map { c.getString(c.getColumnIndexOrThrow(it)) } else null }.toList()
    }

    private fun grant() = host.grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /** A calendar that the device already holds, for [account] with that access level. */
    private fun deviceCalendar(account: String, accessLevel: Int) = resolver.insert(CalendarContract.Calendars.CONTENT_URI, ContentValues().apply {
        put(CalendarContract.Calendars.ACCOUNT_NAME, account)
        // The access level decides whether add may write to this calendar: an owner calendar is
        // used, and a read-only one is passed over.
        put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel)
    })

    @Test
    fun calendarAddWritesTheEventAndItsReminderToTheDevicesCalendar() {
        grant()
        // The owner calendar takes _id 1, so the event must carry calendar_id 1.
        deviceCalendar("me@home", CalendarContract.Calendars.CAL_ACCESS_OWNER)
        add("Standup")
        assertEquals(listOf("success 0 calendarAdd:ok", "complete"), answers)
        assertEquals(listOf(listOf("1", "me@home")), rows(CalendarContract.Calendars.CONTENT_URI, "_id", "account_name"))
        assertEquals(listOf(listOf("1", "1", "Standup", "Room 1", "", "1000000", "5000000")),
            rows(CalendarContract.Events.CONTENT_URI, "_id", "calendar_id", "title", "eventLocation", "description", "dtstart", "dtend"))
        // The reminder points at event 1 with 15 minutes and method 1, which is CalendarContract's
        // alert method.
        assertEquals(listOf(listOf("1", "15", "1")), rows(CalendarContract.Reminders.CONTENT_URI, "event_id", "minutes", "method"))
    }

    @Test
    fun calendarAddCreatesTheAppsAccountWhenThereIsNoneAndMendsAnEndBeforeTheStart() {
        grant()
        // Start and end are equal; the stored dtend 2800000 is the start plus 1800000 ms, so a
        // 30-minute event.
        add("Review", start = 1_000_000, end = 1_000_000)
        // With no calendar on the device, add creates a local one for the app and puts the event
        // in it.
        assertEquals(listOf(listOf("tinrec", CalendarContract.ACCOUNT_TYPE_LOCAL, "tinrec")),
            rows(CalendarContract.Calendars.CONTENT_URI, "account_name", "account_type", "calendar_displayName"))
        assertEquals(listOf(listOf("1", "2800000")), rows(CalendarContract.Events.CONTENT_URI, "calendar_id", "dtend"))
    }

    @Test
    fun calendarAddPassesOverAReadOnlyCalendar() {
        grant()
        deviceCalendar("holidays", CalendarContract.Calendars.CAL_ACCESS_READ)
        add("Standup")
        // drop(1) skips the read-only calendar, which is _id 1; the app's calendar becomes _id 2
        // and receives the event.
        assertEquals(listOf(listOf("2", "tinrec")), rows(CalendarContract.Calendars.CONTENT_URI, "_id", "account_name").drop(1))
        assertEquals(listOf(listOf("2", "Standup")), rows(CalendarContract.Events.CONTENT_URI, "calendar_id", "title"))
    }

    @Test
    fun calendarDeleteRemovesEveryEventWithTheTitleAndNothingForAnUnknownOne() {
        grant()
        add("A")
        add("B")
        add("A")
        delete("A")
        assertEquals(listOf(listOf("B")), rows(CalendarContract.Events.CONTENT_URI, "title"))
        // The three adds make events 1, 2 and 3. Deleting "A" removes events 1 and 3 together with
        // their reminders, so only event 2's reminder is left.
        assertEquals(listOf(listOf("2")), rows(CalendarContract.Reminders.CONTENT_URI, "event_id"))
        answers.clear()
        // An unknown title still reports success and leaves the remaining event in place.
        delete("Nobody")
        assertEquals(listOf("success 0 calendarDelete:ok", "complete"), answers)
        assertEquals(listOf(listOf("B")), rows(CalendarContract.Events.CONTENT_URI, "title"))
    }

    @Test
    fun calendarDeleteGoesPastAnEventWithoutATitle() {
        grant()
        add("A")
        // An event with a null title is placed between the two "A" events; delete must go past it,
        // and it is the only row left.
        resolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply { put(CalendarContract.Events.CALENDAR_ID, 1) })
        add("A")
        answers.clear()
        delete("A")
        assertEquals(listOf("success 0 calendarDelete:ok", "complete"), answers)
        assertEquals(listOf(listOf(null)), rows(CalendarContract.Events.CONTENT_URI, "title"))
    }

    @Test
    fun withoutCalendarPermissionsBothFailAndWriteNothing() {
        add("Standup")
        delete("Standup")
        // The fail data lists both missing permissions, joined by a comma, with code -1.
        val denied = "android.permission.READ_CALENDAR,android.permission.WRITE_CALENDAR"
        assertEquals(listOf("fail -1 $denied", "complete", "fail -1 $denied", "complete"), answers)
        // No calendar is created when permission is missing.
        assertEquals(emptyList<List<String?>>(), rows(CalendarContract.Calendars.CONTENT_URI, "_id"))
    }
}
