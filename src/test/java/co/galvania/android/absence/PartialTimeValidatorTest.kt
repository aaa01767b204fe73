/*
 * Exercises how PartialTimeValidator rounds a chosen start and end time, and how
 * AbsenceNoneWorkingPeriod sorts and covers days. Every time comes from at on one midnight-based
 * day.
 */
package co.galvania.android.absence

import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.request.select_type.view.partial.PartialTimeValidator
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class PartialTimeValidatorTest {
    private val day = DateTime(2026, 3, 2, 0, 0)
    private fun at(h: Int, m: Int) = day.withHourOfDay(h).withMinuteOfHour(m)

    @Test
    fun startIsRoundedUpToTheSelectionInterval() {
        val validator = PartialTimeValidator(30, 15, 480, 15)
        // 10:07 rounds up to the next quarter hour, 10:15; 10:50 rounds up to 11:00; 10:30 is
        // already on the step and stays.
        assertEquals(at(10, 15), validator.clampStart(at(10, 7)))
        assertEquals(at(11, 0), validator.clampStart(at(10, 50)))
        assertEquals(at(10, 30), validator.clampStart(at(10, 30)))
    }

    @Test
    fun endKeepsMinimumIntervalAndMaximum() {
        // From a 09:00 start: 20 minutes is raised to 60 (10:00), 110 minutes rounds down to 90, a
        // multiple of 30 (10:30), and nine hours is cut to 240 minutes (13:00).
        val validator = PartialTimeValidator(60, 30, 240, 15)
        // below the minimum: raised to it
        assertEquals(at(10, 0), validator.clampEnd(at(9, 0), at(9, 20)))
        // off the booking interval: rounded down to a multiple of it
        assertEquals(at(10, 30), validator.clampEnd(at(9, 0), at(10, 50)))
        // above the maximum: the maximum wins
        assertEquals(at(13, 0), validator.clampEnd(at(9, 0), at(18, 0)))
    }

    @Test
    fun noneWorkingPeriodsSortByStartAndCoverWholeDays() {
        // late spans whole days five to six after day; early is one hour on day itself.
        val late = AbsenceNoneWorkingPeriod(at(0, 0).plusDays(5), at(0, 0).plusDays(6))
        val early = AbsenceNoneWorkingPeriod(at(12, 0), at(13, 0))
        assertEquals(listOf(early, late), listOf(late, early).sortedWith(AbsenceNoneWorkingPeriodStartComparator()))
        // Coverage goes by calendar day: 23:30 lies outside early's 12:00–13:00 but on its day,
        // while the next midnight does not.
        assertEquals(true, early.containsDay(at(23, 30)))
        assertEquals(false, early.containsDay(at(0, 0).plusDays(1)))
    }
}
