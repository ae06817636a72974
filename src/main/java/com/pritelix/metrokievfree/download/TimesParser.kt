/*
 * Turns "H:MM" strings into Dates on the current day, moving entries across midnight so times next
 * to it fall on the adjacent day. Strings without a minute part are skipped.
 */
package com.pritelix.metrokievfree.download

import java.util.Calendar
import java.util.Date

internal object TimesParser {

    fun parseTimes(timesArray: Array<String>): List<Date> {
        val dates = mutableListOf<Date>()
        for (s in timesArray) {
            val time = s.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (time.size > 1) {
                val dayCalendar = Calendar.getInstance()
                val hours = time[0].toInt()
                val currentHour = dayCalendar.get(Calendar.HOUR_OF_DAY)

                // Move the date so that times around midnight land on the right day
                if (hours == 0 && currentHour != 0) {
                    // At 23:40, for example, "0:15" becomes tomorrow at 00:15.
                    dayCalendar.add(Calendar.DAY_OF_YEAR, 1)
                }
                if (hours != 0 && currentHour == 0) {
                    // At 00:10, for example, "23:50" becomes yesterday at 23:50.
                    dayCalendar.add(Calendar.DAY_OF_YEAR, -1)
                }
                // Only hour and minute are set, so seconds and milliseconds keep the current
                // time's values.
                dayCalendar.set(Calendar.HOUR_OF_DAY, hours)
                dayCalendar.set(Calendar.MINUTE, time[1].toInt())
                dates.add(dayCalendar.time)
            }
        }
        return dates
    }
}
