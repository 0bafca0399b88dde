/*
 * Adds events to and deletes them from the Android calendar provider. addEvent first calls
 * checkAndAddAccount, which takes the first writable calendar from checkAccount or creates one
 * through addAccount and then queries again. It inserts the event and, only when that insert
 * returns a URI, a reminder row tied to the new event id. deleteEvent scans every event row and
 * deletes those whose title equals the one given. Both event methods get their context from the
 * current uni activity, so they throw if there is none.
 */
package uts.sdk.modules.tsCalendar

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.toString
import java.util.TimeZone

open class CalendarUtils {

    /**
     * 检查是否存在账户，没有就创建
     */
    open fun checkAndAddAccount(context: Context): Number {
        // Returns the first writable calendar id found, creating a calendar only when none exists,
        // or -1 if creation fails.
        var oldId: Number = checkAccount(context);
        // A non-negative id means a usable calendar already exists, so nothing is created.
        if (oldId >= 0) {
            return oldId;
        } else {
            if (addAccount(context) >= 0) {
                // The query runs again instead of using the id that addAccount returns, so the
                // result passes the same access-level filter. The new calendar has owner access,
                // so it matches.
                return checkAccount(context);
            } else {
                return -1;
            }
        }
    }

    open fun checkAccount(context: Context): Number {
        var id: Number = -1;
        // The first calendar of any account on the device that takes events is used; read-only
        // ones, such as a subscribed holiday calendar, are passed over. An empty result or null
        // cursor gives -1.
        var cursor: Cursor? = context.getContentResolver().query(Uri.parse(CALENDER_URL), null, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?", arrayOf("" + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR), null);
        try {
            if (cursor == null) {
                return id;
            }
            val count: Number = cursor.getCount()
            if (count > 0) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * 添加账户
     */
    open fun addAccount(context: Context): Number {
        val timeZone = TimeZone.getDefault();
        val value: ContentValues = ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, "1");
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, "" + Color.BLUE);
        // Owner access sits above the contributor threshold in checkAccount, so the calendar made
        // here is found by the next query.
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, "1");
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, "0");

        var calendarUri: Uri = Uri.parse(CALENDER_URL);
        // The calendar provider accepts new calendar rows only from sync adapters, so the URI
        // marks the caller as one and names the account the row belongs to.
        calendarUri = calendarUri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
            .build();

        val result: Uri? = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the new row id from the end of the returned URI; a null insert result
        // becomes -1.
        return if (result == null) -1L else ContentUris.parseId(result);
    }

    /**
     * 添加日历事件
     */
    open fun addEvent(params: AddParams) {

        // 准备数据
        val title: String = params.title;
        // A null notes or location value is stored as an empty string.
        val description: String = "" + (params.notes ?: "");
        val reminder: Number = params.reminder;
        val location: String = "" + (params.location ?: "");
        // The non-null assertion throws when no activity is present, and nothing in this method
        // catches it.
        val context: Context = UTSAndroid.getUniActivity()!!.getApplicationContext();
        var beginTime: Long = 0;
        var endTime: Long = 0;

        console.log("addEvent");

        // 获取已存在的日历账号，没有就创建
        var calId: Number = checkAndAddAccount(context);
        // When no calendar can be found or created, the method returns without writing anything
        // and without telling the caller.
        if (calId < 0) { // 获取失败直接返回
            return;
        }

        // toLong drops any fractional part of the millisecond values.
        beginTime = params.dtstart.toLong();
        endTime = params.dtend.toLong();
        // An end that is not after the start is replaced by start plus 30 minutes. For example,
        // dtstart and dtend both 1000000 give endTime 1000000 + 1800000 = 2800000.
        if (endTime <= beginTime) {
            endTime = beginTime + 30 * 60 * 1000;
        }

        val event: ContentValues = ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        // 所属日历账户
        event.put(CalendarContract.Events.CALENDAR_ID, "" + calId.toString(10));
        // 开始时间
        event.put(CalendarContract.Events.DTSTART, "" + beginTime);
        // 结束时间
        event.put(CalendarContract.Events.DTEND, "" + endTime);
        // 是否有提醒
        event.put(
            CalendarContract.Events.HAS_ALARM,
            "1"
        );
        // This fixed zone name is stored whatever the device zone is; DTSTART and DTEND stay
        // absolute millisecond times.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

        val resultUri: Uri? = context.getContentResolver().insert(
            Uri.parse(CALENDER_EVENT_URL),
            event
        );

        // The reminder is only added when the event insert returned a URI, and the result of the
        // reminder insert is not passed back.
        if (resultUri != null) {
            // 事件提醒
            val values: ContentValues = ContentValues();
            // 事件对应提醒
            values.put(CalendarContract.Reminders.EVENT_ID, "" + ContentUris.parseId(resultUri));
            // 设置提前提醒
            values.put(CalendarContract.Reminders.MINUTES, "" + reminder.toString(10));
            // 提醒方式，1 为 alert
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // 提交
            context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
        }
    }

    /**
     * 删除日历事件
     */
    open fun deleteEvent(title: String) {
        val context: Context =  UTSAndroid.getUniActivity()!!.getApplicationContext();
        // The query has no selection, so it reads events from every calendar, not only the one
        // that addEvent uses.
        val cursor: Cursor? = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    val curTitle: String? = cursor.getString(cursor.getColumnIndex("title"));
                    // A match needs exact equality, so an empty title matches nothing and no row
                    // is deleted.
                    if (!TextUtils.isEmpty(title) && title == curTitle) {
                        val id: Number = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                        val deleteUrl: Uri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), id.toLong());
                        val rows: Number = context.getContentResolver().delete(deleteUrl, null, null);
                        // A row count of -1 ends the scan at once, and later events with the same
                        // title stay in place.
                        if (rows == -1) {
                            //事件删除失败
                            return;
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            // The cursor is closed even when the early return inside the loop is taken.
            cursor.close();
        }
    }
}
