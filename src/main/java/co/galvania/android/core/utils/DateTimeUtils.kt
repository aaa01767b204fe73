/*
 * Converts weekday numbers between java.util.Calendar (Sunday 1 to Saturday 7) and Joda-Time
 * (Monday 1 to Sunday 7), deriving a locale's week bounds in Joda numbering.
 */
package co.galvania.android.core.utils

import java.util.Calendar
import java.util.Locale

class DateTimeUtils {
    companion object {
        fun firstDayOfWeek(locale: Locale): Int {
            val first = Calendar.getInstance(locale).firstDayOfWeek - 1
            return if (first == 0) {
                7
            } else {
                first
            }
        }

        fun lastDayOfWeek(locale: Locale): Int {
            // Example: a Monday start gives (1 + 6) % 7 = 0, which becomes 7, Sunday.
            val first = ((firstDayOfWeek(locale) + 6) % 7)
            return if (first == 0) {
                7
            } else {
                first
            }
        }

        fun convertToJavaConstant(dateTimeConstant: Int): Int {
            return (dateTimeConstant + 1).let { if (it == 8) 1 else it }
        }
    }
}
