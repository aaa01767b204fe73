package co.galvania.android.absence.model

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.obravia.android.spencer.core.user.data.SpencerUser
import org.joda.time.DateTime
import org.joda.time.Days

data class AbsencePeriodGroup(
    var periods: List<AbsencePeriod>,
    val nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>
) {

    /**
     * Sorting by start lets first() give the earliest start, and state, requester and priority are
     * read from that earliest period.
     */
    init {
        periods = periods.sortedBy { it.start }
    }

    /**
     * first() and last() throw on an empty list, so a group needs at least one period.
     */
    val state: AbsenceState
        get() = periods.first().state

    val start: DateTime
        get() = periods.first().start

    val end: DateTime
        get() = periods.last().end

    val shift: AbsencePeriodShift
        get() = calculateShift()

    val description: String
        get() = periods.mapNotNull { it.description }
            .distinct()
            .joinToString(" , ")

    val feedback: String
        get() = periods.mapNotNull { it.feedback }
            .distinct()
            .joinToString(" , ")

    val absenceTypes: List<AbsenceType>
        get() = periods.map { it.absenceType }
            .distinct()

    val approvers: List<AbsencePeriodApprover>
        get() = periods.map { it.approver }
            .filterNotNull()
            .distinctBy { it.user.fullName }

    val requester: SpencerUser?
        get() = periods.first().requester

    val priority: AbsencePriority?
        get() = periods.first().priority

    /**
     * Null means no period reports totalDays, which is different from a sum of 0.
     */
    val totalDays: Float?
        get() = periods.mapNotNull { it.totalDays }.let {
            if (it.isEmpty()) null else it.sum()
        }

    val totalHours: Float?
        get() = periods.mapNotNull { it.totalHours }.let {
            if (it.isEmpty()) null else it.sum()
        }


    /**
     * generate days will produce a list of days between the start and end date. If a day does
     * not have any holiday then the day will be added to the list with null. This makes it
     * possible to get a view of the entire range of days in a period that contains holidays.
     *
     * When trimNonWorkingDays is true, the days before the first non null day and after last non null day will be removed before returning the days.
     */
    fun generateDays(
        trimNonWorkingDays: Boolean,
        removeNonWorkingDays: Boolean = false
    ): List<Pair<DateTime, AbsencePeriod?>> {

        val days = generateFullRangeOfDays(removeNonWorkingDays)

        if (!trimNonWorkingDays) return days

        // Count the leading and trailing days with no period. For [null, A, null, B, null], start
        // is 1 and end is 4, which keeps [A, null, B].
        val start = days.takeWhile { it.second == null }.size
        val end = days.size - days.reversed().takeWhile { it.second == null }.size

        // If every day is null, start equals days.size and end is 0, so the full range is returned
        // instead.
        val (_start, _end) = if (start < 0 || start >= days.size || end <= 0 || end > days.size) {
            ServiceProvider.get(LoggingService::class.java).log(this, "Trimming non working days from start and end, INVALID START AND END $start, $end")
            Pair(0, days.size)
        } else {
            Pair(start, end)
        }
        return days.subList(_start, _end)
    }

    fun calculateShift(): AbsencePeriodShift {
        // A group of more than one period is always reported as AMPM.
        return if (periods.size == 1) {
            periods.first().shift
        } else {
            AbsencePeriodShift.AMPM
        }
    }

    private fun generateFullRangeOfDays(removeNonWorkingDays: Boolean = false): List<Pair<DateTime, AbsencePeriod?>> {
        val periodLookupMap = periods
            .flatMap { period ->
                period.days.map { day -> Pair(day, period) }
            }
            .groupBy { it.first }

        val daysCount = Days.daysBetween(start.withTimeAtStartOfDay(), end)
        // The range is inclusive, so the end day is part of the list.
        return (0..daysCount.days)
            .flatMap {
                val day = start.withTimeAtStartOfDay().plusDays(it)
                val period = periodLookupMap[day] ?: listOf(Pair(day, null))
                period
            }
            .mapNotNull {
                val day = it.first
                val period = it.second

                when {
                    period == null && removeNonWorkingDays && nonWorkingPeriods.any { it.containsDay(day) } -> {
                        null
                    }

                    else -> {
                        Pair(day, period)
                    }
                }
            }
    }

    fun hasKnownAbsenceTypes(): Boolean {
        // The id "-1" counts as an unknown type.
        return absenceTypes.any { it.id != "-1" }
    }
}
