/*
 * Marks a calendar day with an icon for one absence period. The drawable is looked up by the
 * absence type's group and the period's shift, then paired with the state's colour resource.
 */
package co.galvania.android.absence

import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.view.ImageView.ImageViewStyle

class MarkAbsencePeriodGroupAction(
        private val absenceProvider: AbsenceProviderV2
) : (CalendarDay, AbsencePeriod) -> Unit {

    override fun invoke(calendarDay: CalendarDay, it: AbsencePeriod) {
        val res = absenceProvider.absenceTypeProvider.findDrawableResourceIdForGroupIdOrDefault(
                it.absenceType.groupId,
                AbsenceTypeProvider.AbsenceRequestDuration.fromPeriodShift(it.shift),
                "calendar"
        )

        val imageViewStyle = ImageViewStyle(res, it.state.colorRes)
        // Fills the left slot first, then the right; once both are set, further periods for that
        // day leave it unchanged.
        if (calendarDay.leftImageStyle == null) {
            calendarDay.leftImageStyle = imageViewStyle
        } else if (calendarDay.rightImageStyle == null) {
            calendarDay.rightImageStyle = imageViewStyle
        }
    }
}
