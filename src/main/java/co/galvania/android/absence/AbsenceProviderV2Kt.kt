package co.galvania.android.absence

import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.core.module.modulessupport.planning.PlanningModel
import co.galvania.android.core.utils.isDayAfter
import co.galvania.android.core.utils.withEndOfDay

/**
 * Extension function to group the non-working days of a PlanningModel into a list of
 * AbsenceNoneWorkingPeriod objects, one for each run of consecutive dates.
 */
fun PlanningModel.toAbsenceNonWorkingPeriods(): List<AbsenceNoneWorkingPeriod> {
    val nonWorkingPeriods = mutableListOf<AbsenceNoneWorkingPeriod>()
    val nonWorkingDates = this.days
            .filterNot { it.general?.isWorkingDay == true }
            .map {
                it.date
            }
    var start = nonWorkingDates.firstOrNull()

    nonWorkingDates.zipWithNext { previousDate, date ->
        // if date is not the day after the previous date then it's another period
        if (date.isDayAfter(previousDate).not()) {
            val end = previousDate.withEndOfDay()
            // start is never null here, because this block only runs when there are at least two
            // dates.
            nonWorkingPeriods.add(AbsenceNoneWorkingPeriod(start!!, end))
            start = date
        }
    }

    // close the last period
    start?.let {
        // Example: dates 1, 2, 3 and 5 give 1 to the end of 3, then 5 to the end of 5. No dates
        // give an empty list.
        nonWorkingPeriods.add(AbsenceNoneWorkingPeriod(it, nonWorkingDates.last().withEndOfDay()))
    }

    return nonWorkingPeriods
}
