/*
 * Writes events into the system calendar through CalendarContract. Most operations first get a
 * calendar id from handler.getCalendarCallThread, then insert, update or delete Events rows
 * through handler.cr, and report back through a callback wrapped by getUICallback. EventDate
 * objects passed in are changed in place: their id and status fields record each outcome, and the
 * same list is handed back. createEvent adds an alert reminder through createReminder, and
 * getEventContentValue builds the row used by both insert and update. The companion holds the lazy
 * singleton and kotlinx JSON helpers for EventDate lists.
 */
package com.obterex.sdk.tool.util

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.obterex.sdk.tool.callback.Callback
import java.util.TimeZone
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SystemCalendarHelper private constructor() {

  companion object {
    /**
     * Built on the first getInstance call; the default lazy mode synchronizes, so only one
     * instance is created across threads.
     */
    private val instanceDelegate: Lazy<SystemCalendarHelper> = lazy { SystemCalendarHelper() }

    @JvmStatic
    fun getInstance() : SystemCalendarHelper {
      return instanceDelegate.value
    }

    /**
     * Error code passed to onFail when range arguments are rejected or the range delete does not
     * finish.
     */
    const val CODE_INIT_FAIL = -1
    /**
     * An EventDate whose color equals this value gets no EVENT_COLOR column in its row.
     */
    const val DEF_COLOR = 2586038

    @JvmStatic
    fun toJson(eventDates: List<EventDate>): String {
      // Any serialization exception gives an empty string instead of being thrown.
      return try { Json.encodeToString(eventDates) } catch (e: Exception) { "" }
    }

    @JvmStatic
    fun fromJson(json: String): List<EventDate> {
      // Malformed or mismatched JSON gives an empty list instead of throwing.
      return try { Json.decodeFromString<List<EventDate>>(json) } catch (e: Exception) { arrayListOf() }
    }

    /**
     * Unlike toJson and fromJson, these helpers let serialization exceptions reach the caller.
     */
    @JvmStatic
    inline fun <reified T : Any> toJsonStr(t: T): String {
      return Json.encodeToString(t)
    }

    @JvmStatic
    inline fun <reified T> fromJsonData(json: String): T {
      return Json.decodeFromString(json)
    }
  }

  private var handler = WorkerHandler

  fun hasPermission(): Boolean {
    return FPTool.hasPermission(FunSdk.getActivity(), Manifest.permission.WRITE_CALENDAR)
  }


  /**
   * Only looks up the calendar, passing false through to handler.getCalendar; the callback is not
   * wrapped for the UI thread here.
   */
  fun getSynchronizationStatus(calendarDate: CalendarDate, call: Callback<Long>) {
    handler.getCalendar(calendarDate, call, false)
  }

  /**
   * 插入日程：日历已存在则直接插入，不存在则先创建日历再插入
   *
   * @param eventDates 需要插入的日程信息
   */
  fun insertEvents(
      calendarDate: CalendarDate,
      eventDates: List<EventDate>,
      call: Callback<List<EventDate>>
  ) {
    val callback: Callback<List<EventDate>> = getUICallback(call)
    handler.getCalendarCallThread(calendarDate,
        object : Callback<Long> {

          override fun callback(calenderId: Long) {
            // Every event is inserted as a new row, whatever id it already carries. A failed
            // insert stores "-1" as the id, so status becomes 1; otherwise the id is the new row
            // id and status is 0.
            eventDates.forEach {
              val values = getEventContentValue(calenderId, it)
              it.id = createEvent(values, it).toString()
              it.status = if (it.id == "-1") 1 else 0
            }
            callback.callback(eventDates)
          }

          override fun onFail(code: Int, msg: String?) {
            FunLog.e("插入日历时，查询或者新建日历失败, code:$code, msg:${msg ?: ""}")
            callback.onFail(code, msg)
          }

        })

  }


  /**
   * 按 EventDate 的 id 更新日程，id 为空的跳过
   */
  fun updateEvent(
      calendarDate: CalendarDate,
      eventDates: List<EventDate>,
      call: Callback<List<EventDate>>
  ) {
    val callback: Callback<List<EventDate>> = getUICallback(call)
    handler.getCalendarCallThread(calendarDate,
        object : Callback<Long> {
          override fun callback(calenderId: Long) {
            eventDates.forEach {
              val values = getEventContentValue(calenderId, it)
              // Events with an empty id are skipped. Status is set to 0 only when the update
              // changed at least one row; otherwise it keeps its old value. An exception is logged
              // and counted as -1 rows.
              if (!TextUtils.isEmpty(it.id)) {
                val uri: Uri =
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, it.longId)
                val update = try {
                  handler.cr.update(uri, values, null, null)
                } catch (e: Exception) {
                  FunLog.e("更新日历失败,id:${it.id}", e)
                  -1
                }
                if (update > 0) {
                  it.status = 0
                }
              }
            }
            callback.callback(eventDates)
          }

          override fun onFail(code: Int, msg: String?) {
            FunLog.e("更新日历时，查询或者新建日历失败, code:$code, msg:${msg ?: ""}")
            callback.onFail(code, msg)
          }

        })

  }

  fun updateOrInstallEvent(
      calendarDate: CalendarDate,
      eventDates: List<EventDate>,
      call: Callback<List<EventDate>>
  ) {
    val callback: Callback<List<EventDate>> = getUICallback(call)
    handler.getCalendarCallThread(calendarDate,
        object : Callback<Long> {
          override fun callback(calenderId: Long) {
            // Each event first tries an update by id. If that changes a row, the event is done; an
            // empty id, zero rows or an exception falls through to inserting a new row that
            // replaces the id. Example: id "42" with no matching row gives 0 from update, the
            // insert returns 57, and the event ends with id "57" and status 0.
            eventDates.forEach {
              val values = getEventContentValue(calenderId, it)
              if (!TextUtils.isEmpty(it.id)) {
                val uri: Uri =
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, it.longId)
                val update = try {
                  handler.cr.update(uri, values, null, null)
                } catch (e: Exception) {
                  FunLog.e("更新日历失败,id:${it.id}", e)
                  -1
                }
                if (update > 0) {
                  it.status = 0
                  return@forEach
                }
              }
              it.id = createEvent(getEventContentValue(calenderId, it), it).toString()
              it.status = if (it.id == "-1") 1 else 0
            }
            callback.callback(eventDates)
          }

          override fun onFail(code: Int, msg: String?) {
            FunLog.e("更新日历时，查询或者新建日历失败, code:$code, msg:${msg ?: ""}")
            callback.onFail(code, msg)
          }

        })

  }


  fun deleteEvent(
      events: List<EventDate>,
      call: Callback<List<EventDate>>
  ) {
    val callback: Callback<List<EventDate>> = getUICallback(call)
    // Posts straight to handler without looking up a calendar, and deletes by event id alone. A
    // delete that removes a row clears id to null and sets status 0; failures leave both fields as
    // they were and are only logged.
    handler.post {
      events.forEach {
        try {
          val row = handler.cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
              it.longId), null, null)
          if (row > 0) {
            it.id = null
            it.status = 0
          }
        } catch (e: Exception) {
          FunLog.e("删除日历异常，日历ID：${it.id ?: "null"}", e)
        }
      }
      callback.callback(events)
    }
  }


  fun deleteEvent(
      calendarDate: CalendarDate,
      start: Long,
      end: Long,
      call: Callback<Boolean>
  ) {
    val callback: Callback<Boolean> = getUICallback(call)
    // Rejects a reversed range, or any start below 1600000000000, before the calendar is touched.
    if (end < start || start < 1600000000000) {
      callback.onFail(CODE_INIT_FAIL, "init fail")
      return
    }
    handler.getCalendarCallThread(calendarDate, object : Callback<Long> {
      override fun callback(calenderId: Long) {
        val selectionArgs = arrayOf("$calenderId", "$start", "$end")
        try {
          // Matches only events of this calendar that lie fully inside the range, with DTSTART not
          // before start and DTEND not after end; events crossing either edge are kept.
          handler.cr.query(CalendarContract.Events.CONTENT_URI,
              arrayOf(CalendarContract.Events._ID),
              "(${CalendarContract.Events.CALENDAR_ID} = ?) AND (${CalendarContract.Events.DTSTART} >= ?)" +
                  " AND (${CalendarContract.Events.DTEND} <= ?)", selectionArgs, null)?.use {
                while (it.moveToNext()) {
                  val columnIndex = it.getColumnIndex(CalendarContract.Events._ID)
                  if (columnIndex >= 0) {
                    val eventId = it.getLong(columnIndex)
                    val eventUri =
                        ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                            eventId)
                    handler.cr.delete(eventUri, null, null)
                  }
                }
                // Reached only when the query returned a cursor. Per-row delete counts are not
                // checked, so true means the loop finished without an exception.
                callback.callback(true)
                return
              }
        } catch (e: Exception) {
          FunLog.e("删除日历异常", e)
        }
        // Reached when the query returned null or when any query or delete threw.
        callback.onFail(CODE_INIT_FAIL, "delete fail")
      }

      override fun onFail(code: Int, msg: String?) {
        FunLog.e("删除日历时，查询或者新建日历失败, code:$code, msg:${msg ?: ""}")
        callback.onFail(code, msg)
      }

    })

  }

  // 删除日历
  fun deleteCalender(calendarDate: CalendarDate, call: Callback<Boolean>) {
    val callback: Callback<Boolean> = getUICallback(call)
    handler.getCalendarCallThread(calendarDate, object : Callback<Long> {
      override fun callback(calenderId: Long) {
        try {
          val row = handler.cr.delete(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI,
              calenderId), null, null)
          // True only if a Calendars row was removed; an exception reports false.
          callback.callback(row > 0)
        } catch (e: Exception) {
          callback.callback(false)
        }
      }

      override fun onFail(code: Int, msg: String?) {
        callback.callback(true)
      }

    })
  }

  /**
   * 创建一个提醒
   */
  private fun createReminder(eventId: Long, eventDate: EventDate): Boolean {
    val values = ContentValues()
    // 提前多少分钟提醒
    values.put(CalendarContract.Reminders.MINUTES, eventDate.offset)
    // 关联事件表 _id
    values.put(CalendarContract.Reminders.EVENT_ID, eventId)
    // 提醒方式：通知提醒
    values.put(
        CalendarContract.Reminders.METHOD,
        CalendarContract.Reminders.METHOD_ALERT
    )
    // A null insert result and a non-numeric last path segment both map to -1, so the method
    // returns false in either case.
    val id = runCatching {
      handler.cr.insert(CalendarContract.Reminders.CONTENT_URI, values)?.lastPathSegment?.toLong()
          ?: -1L
    }.getOrDefault(-1)
    return id != -1L
  }

  /**
   * 创建日程，创建失败时不添加提醒
   */
  internal fun createEvent(values: ContentValues, eventDate: EventDate): Long {
    // The event id is parsed from the last path segment of the returned Uri. An insert exception
    // returns -1 at once, while a null Uri gives -1 and is logged below.
    val eventId = try {
      handler.cr.insert(CalendarContract.Events.CONTENT_URI, values)?.lastPathSegment?.toLong() ?: -1L
    } catch (e: Exception) {
      FunLog.e("插入日历失败,values:$values", e)
      return -1L
    }
    try {
      if (eventId > -1) {
        // The reminder result is ignored, so the event id is returned even when no reminder was
        // stored.
        createReminder(eventId, eventDate)
        return eventId
      } else {
        FunLog.e("插入日历失败")
      }
    } catch (e: Exception) {
      FunLog.e("插入日历失败,values:$values", e)
    }
    return eventId
  }

  internal fun getEventContentValue(calenderId: Long?, eventDate: EventDate): ContentValues {
    val values = ContentValues()
    values.put(CalendarContract.Events.CALENDAR_ID, calenderId)
    // Each event is tagged with the device's default time zone as it is when these values are
    // built.
    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
    values.put(CalendarContract.Events.DTSTART, eventDate.start)
    values.put(CalendarContract.Events.DTEND, eventDate.end)
    // 日历标题
    values.put(CalendarContract.Events.TITLE, eventDate.title)
    if (eventDate.color != DEF_COLOR) {
      values.put(CalendarContract.Events.EVENT_COLOR, eventDate.color)
    }
    // 日历描述
    values.put(CalendarContract.Events.DESCRIPTION, eventDate.description)
    return values
  }

}
