/*
 * Models one absence between start and end, and derives from it the calendar days covered, a test
 * for whether a day falls inside, and a balance in days chosen by shift kind and the stored
 * totals.
 */
package co.galvania.android.absence.model

import co.galvania.android.core.utils.inRange
import co.galvania.android.core.utils.withEndOfDay

import com.obravia.android.spencer.core.user.data.SpencerUser

import org.joda.time.DateTime
import org.joda.time.Days

data class AbsencePeriod(
    val id: String,
    val absenceType: AbsenceType,
    val start: DateTime,
    val end: DateTime,
    val state: AbsenceState,
    var description: String?,
    val feedback: String?,
    val shift: AbsencePeriodShift,
    var priority: AbsencePriority?,
    val approver: AbsencePeriodApprover?,
    val requester: SpencerUser?,
    val totalDays: Float?,
    val totalHours: Float?
) {

    val visibleApprover: AbsencePeriodApprover?
        get() = if (absenceType.isApproverVisible) approver else null

    val days: List<DateTime> get() =
        ArrayList<DateTime>().apply {
            // The range is inclusive: start Monday 00:00 and end Wednesday 00:00 give daysBetween
            // 2, so three entries, each at start of day.
            for (i in 0..Days.daysBetween(start, end).days) {
                add(start.withTimeAtStartOfDay().plusDays(i))
            }
        }

    fun containsDay(day: DateTime) = day.inRange(start.withTimeAtStartOfDay(), end.withEndOfDay())

    /**
     * Stored totals win over computed values; a PARTIAL shift with totalHours 12 gives 0.5, while
     * without totals PARTIAL uses elapsed time and other shifts use amountInDays.
     */
    fun calculcateSaldoInDays() = when {
        shift == AbsencePeriodShift.PARTIAL && totalHours != null -> totalHours / 24f
        shift != AbsencePeriodShift.PARTIAL && totalDays != null -> totalDays
        shift == AbsencePeriodShift.PARTIAL -> calculatePartialTimeInDays()
        else -> shift.amountInDays
    }

    /**
     * Six hours between start and end gives 21600000 / 86400000 = 0.25.
     */
    private fun calculatePartialTimeInDays(): Float {
        // 86400000 ms in a day
        return (end.millis - start.millis).toFloat() / 86400000
    }

}
