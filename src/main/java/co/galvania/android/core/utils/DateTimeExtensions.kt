package co.galvania.android.core.utils

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.ReadableInstant
import org.joda.time.base.AbstractInstant

fun DateTime.isToday(): Boolean {
    val now = DateTime.now()
    return isSameDay(now)
}

/**
 * The day is taken in the time zone of date and includes both ends, so 23:59:59.999 still counts
 * as the same day.
 */
fun DateTime.isSameDay(date: DateTime): Boolean {
    val startOfDay = date.withTimeAtStartOfDay()
    val endOfDay = startOfDay.withTime(23, 59, 59, 999)
    return this.millis >= startOfDay.millis && this.millis <= endOfDay.millis
}

fun AbstractInstant.isAfterOrEqual(instant: ReadableInstant): Boolean {
    return millis >= instant.millis
}

fun AbstractInstant.isBeforeOrEqual(instant: ReadableInstant): Boolean {
    return millis <= instant.millis
}

/**
 * Both ends are excluded, unlike inRange, which also accepts an instant equal to start or end.
 */
fun AbstractInstant.isBetween(start: ReadableInstant, end: ReadableInstant): Boolean {
    return isBefore(end) && isAfter(start)
}

fun AbstractInstant.inRange(start: ReadableInstant, end: ReadableInstant): Boolean {
    return isBeforeOrEqual(end) && isAfterOrEqual(start)
}

fun DateTime.withEndOfDay(): DateTime {
    return this.withTime(23, 59, 59, 999)
}

fun DateTime.withFirstDayOfWeek(): DateTime {
    val firstDayOfWeek = DateTimeUtils.firstDayOfWeek(Locale.getDefault())
    return if (firstDayOfWeek != this.dayOfWeek) {
        // Joda weeks run Monday to Sunday, so a first day later than today jumps forward to the
        // coming one. Stepping back one week gives the first day that starts this week.
        if (firstDayOfWeek > this.dayOfWeek) {
            withDayOfWeek(firstDayOfWeek).minusWeeks(1)
        } else {
            withDayOfWeek(firstDayOfWeek)
        }
    } else {
        this
    }
}

fun DateTime.withLastDayOfWeek(): DateTime {
    val lastDayOfWeek = DateTimeUtils.lastDayOfWeek(Locale.getDefault())
    // If this falls after the last day, e.g. Sunday (7) when the week ends Saturday (6), the
    // week's end lies in the next Joda week.
    return if (this.dayOfWeek > lastDayOfWeek) {
        this.withDayOfWeek(lastDayOfWeek).plusWeeks(1)
    } else {
        this.withDayOfWeek(lastDayOfWeek)
    }
}

/**
 * Checks if this date is exactly the day
 * after @param{date}.
 */
fun DateTime.isDayAfter(date: DateTime): Boolean {
    val dayBeforeThis = this.withTimeAtStartOfDay().minusDays(1)
    return dayBeforeThis.isEqual(date.withTimeAtStartOfDay())
}
