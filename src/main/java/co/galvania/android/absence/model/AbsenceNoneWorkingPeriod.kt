package co.galvania.android.absence.model

import co.galvania.android.core.utils.inRange
import co.galvania.android.core.utils.withEndOfDay

import org.joda.time.DateTime

data class AbsenceNoneWorkingPeriod(
        val start: DateTime,
        val end: DateTime
) {
    fun containsDay(day: DateTime): Boolean {
        // Moving start to the first day's midnight lets any time on that day match.
        return day.inRange(start.withTimeAtStartOfDay(), end.withEndOfDay())
    }
}
