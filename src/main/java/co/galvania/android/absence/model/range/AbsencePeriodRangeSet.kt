/*
 * Splits absence periods into groups of consecutive, compatible periods, each wrapped in an
 * AbsencePeriodGroup along with the non-working periods. computeAbsenceGroups sorts the absences
 * and walks them once. For each period it asks isAllowedToAttach whether the period may follow the
 * last period of the group being built. If not, that group is closed and a new one starts. The
 * rules cover gaps bridged by non-working days, matching type, description, priority and state,
 * and which shift pairs join across a day boundary.
 */
package co.galvania.android.absence.model.range

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.core.utils.isSameDay
import org.joda.time.Days

class AbsencePeriodRangeSet(
	val absences: List<AbsencePeriod>,
	val nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>
) {

	fun computeAbsenceGroups(
		excludeConcatTypes: List<AbsencePeriodShift> = emptyList(),
		disconnectDifferentAbsenceTypes: Boolean,
		fillInGapWithNonWorkingPeriods: Boolean = true
	): List<AbsencePeriodGroup> {
		val startTime = System.currentTimeMillis()
		val alignedGroups = ArrayList<AbsencePeriodGroup>(1)
		// Sorting by state priority first keeps periods of the same state next to each other,
		// which matters because attaching requires equal states; start time then orders them
		// within a state.
		val sortedAbsenceList =
			absences.sortedWith(compareBy({ it.state.sortPriority }, { it.start })).toMutableList()
		val sortedNonWorkingPeriods = nonWorkingPeriods.sortedBy { it.start }
		// Holds the group under construction; null only until the first period is seen.
		var alignedGroup: MutableList<AbsencePeriod>? = null
		sortedAbsenceList.forEach { period ->
			if (alignedGroup == null) {
				alignedGroup = mutableListOf(period)
				return@forEach
			} else {
				with(alignedGroup!!) {
					val lastPeriod = last()
					// A match here is only logged; the period still goes through
					// isAllowedToAttach, which rejects equal start, end and shift.
					if (lastPeriod == period) {
						ServiceProvider[LoggingService::class.java].log(
							this@AbsencePeriodRangeSet,
							"ATTACHING TO SAME PERIOD"
						)
					}
					if (isAllowedToAttach(
							lastPeriod,
							period,
							sortedNonWorkingPeriods,
							excludeConcatTypes,
							disconnectDifferentAbsenceTypes,
							fillInGapWithNonWorkingPeriods
						)
					) {
						add(period)
					} else {
						// Inside with, this is the current group list, so the finished group is
						// stored before a new one begins with the rejected period.
						alignedGroups.add(AbsencePeriodGroup(this, nonWorkingPeriods))
						alignedGroup = mutableListOf(period)
					}
				}
			}
		}

		// The last group is never closed inside the loop, so it is added here; with no absences
		// the result is empty.
		alignedGroup?.let { group ->
			alignedGroups.add(AbsencePeriodGroup(group, nonWorkingPeriods))
		}

		val endTime = System.currentTimeMillis()
		ServiceProvider[LoggingService::class.java].log(
			this,
			"Computing groups took ${endTime - startTime} ms"
		)

		return alignedGroups
	}

	private fun isAllowedToAttach(
		left: AbsencePeriod,
		right: AbsencePeriod,
		nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>,
		excludeConcatShift: List<AbsencePeriodShift>,
		disconnectDifferentAbsenceTypes: Boolean,
		fillInGapWithNonWorkingPeriods: Boolean
	): Boolean {
		// Two periods with the same start, end and shift never merge.
		if (left.start == right.start && left.end == right.end && left.shift == right.shift) return false
		if (!excludeConcatShift.contains(left.shift) && !excludeConcatShift.contains(right.shift)) {
			// Counted between calendar days, so times of day are ignored: left ending on day 10
			// and right starting on day 13 gives 3.
			val daysBetween =
				Days.daysBetween(left.end.withTimeAtStartOfDay(), right.start.withTimeAtStartOfDay())
					.days

			// Validate that all days between two absence groups are set to not working
			if (daysBetween > 1) {
				if (fillInGapWithNonWorkingPeriods) {
					// For that example i is 1 and 2, so days 11 and 12 must each lie inside some
					// non-working period or the pair is rejected.
					for (i in 1 until daysBetween) {
						if (nonWorkingPeriods.any { period -> period.containsDay(left.end.plusDays(i)) }) {
							// Do nothing. Candidates of concat are allowed.
						} else {
							return false
						}
					}
					// After a bridged gap the right period must start in the morning (AM or AMPM);
					// PM, PARTIAL and UNKNOWN starts break the chain.
					when (right.shift) {
						AbsencePeriodShift.AM -> {
							// Do nothing
						}
						AbsencePeriodShift.PM -> return false
						AbsencePeriodShift.AMPM -> {
							// Do nothing
						}
						AbsencePeriodShift.PARTIAL -> return false
						AbsencePeriodShift.UNKNOWN -> return false
						else -> {
							// Do nothing
						}
					}
				} else {
					return false
				}
			}

			// Absence type id needs to match
			if (disconnectDifferentAbsenceTypes && left.absenceType.id != right.absenceType.id) return false
			// Group id of type needs to match
			if (left.absenceType.groupId != right.absenceType.groupId) return false
			// If an absence is partial it can't be concatenated !
			if (left.shift == AbsencePeriodShift.PARTIAL || right.shift == AbsencePeriodShift.PARTIAL) return false

			// Description needs to match
			if (!left.description.equals(right.description, false)) return false
			// Priority needs to match
			if (left.priority != right.priority) return false
			// State needs to match
			if (left.state != right.state) return false

			// An AM period followed by a PM period starting on the same day joins into one full
			// day.
			if (left.start.isSameDay(right.start)) {
				// Detect special case that an AM/PM shifter will now be one AMPM shift
				if (left.shift == AbsencePeriodShift.AM && right.shift == AbsencePeriodShift.PM) return true
			}

			// Shift combinations that connect one day to the next
			if (left.shift == AbsencePeriodShift.PM && right.shift == AbsencePeriodShift.AMPM) return true
			if (left.shift == AbsencePeriodShift.AMPM && right.shift == AbsencePeriodShift.AM) return true
			if (left.shift == AbsencePeriodShift.PM && right.shift == AbsencePeriodShift.AM) return true
			if (left.shift == AbsencePeriodShift.AMPM && right.shift == AbsencePeriodShift.AMPM) return true
		}
		// Reached for excluded shifts and for any shift pair not listed above, for example AM
		// followed by AMPM.
		return false
	}

}
