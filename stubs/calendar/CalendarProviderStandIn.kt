// Stands in for the device's calendar provider (authority com.android.calendar), which Robolectric
// lacks: calendars, events and reminders kept in SQLite for the CalendarContract URIs the app uses.
package calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders

class CalendarProviderStandIn : ContentProvider() {
    private val tables = arrayOf("Calendars", "Events", "Events", "Reminders")
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(CalendarContract.AUTHORITY, "calendars", 0)
        addURI(CalendarContract.AUTHORITY, "events", 1)
        addURI(CalendarContract.AUTHORITY, "events/#", 2)
        addURI(CalendarContract.AUTHORITY, "reminders", 3)
    }
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, "calendar.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, ${Calendars.NAME} TEXT, " +
                    "${Calendars.ACCOUNT_NAME} TEXT, ${Calendars.ACCOUNT_TYPE} TEXT, ${Calendars.CALENDAR_DISPLAY_NAME} TEXT, " +
                    "${Calendars.VISIBLE} INTEGER, ${Calendars.CALENDAR_COLOR} INTEGER, ${Calendars.CALENDAR_ACCESS_LEVEL} INTEGER, " +
                    "${Calendars.SYNC_EVENTS} INTEGER, ${Calendars.CALENDAR_TIME_ZONE} TEXT, ${Calendars.OWNER_ACCOUNT} TEXT, " +
                    "${Calendars.CAN_ORGANIZER_RESPOND} INTEGER)")
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, ${Events.CALENDAR_ID} INTEGER, " +
                    "${Events.TITLE} TEXT, ${Events.EVENT_LOCATION} TEXT, ${Events.DESCRIPTION} TEXT, ${Events.DTSTART} INTEGER, " +
                    "${Events.DTEND} INTEGER, ${Events.HAS_ALARM} INTEGER, ${Events.EVENT_TIMEZONE} TEXT)")
                db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, ${Reminders.EVENT_ID} INTEGER, " +
                    "${Reminders.MINUTES} INTEGER, ${Reminders.METHOD} INTEGER)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
        // The previous start's database is let go, so that none is left open for the collector to find.
        last?.close()
        last = db
        return true
    }

    private fun match(uri: Uri): Int = matcher.match(uri).also { require(it >= 0) { "Unknown URI $uri" } }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val code = match(uri)
        // A single event's URI is read here by its id alone, and the selection and arguments
        // passed in are dropped. The platform's calendar provider applies them together with the
        // id.
        if (code == 2) return db.query("Events", projection, "_id = ?", arrayOf(uri.lastPathSegment), null, null, sortOrder)
        return db.query(tables[code], projection, selection, selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = db.insert(tables[match(uri)], null, values)
        return if (id < 0) null else ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val code = match(uri)
        if (code != 2) return db.delete(tables[code], selection, selectionArgs)
        // An event's reminders go with it.
        db.delete("Reminders", "${Reminders.EVENT_ID} = ?", arrayOf(uri.lastPathSegment))
        return db.delete("Events", "_id = ?", arrayOf(uri.lastPathSegment))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        db.update(tables[match(uri)], values, selection, selectionArgs)

    override fun getType(uri: Uri): String? = null

    companion object {
        private var last: SQLiteDatabase? = null
    }
}
