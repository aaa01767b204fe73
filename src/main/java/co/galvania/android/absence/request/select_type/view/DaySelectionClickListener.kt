/*
 * Handles a tap on one duration option for a day in the calendar view. Taps on a disabled option
 * are ignored. An enabled option becomes the only selected entry in allSelections, and the
 * selection views for the day are rebuilt. The partial-day panel is shown only for a PARTIAL
 * duration and is hidden otherwise. Finally, the view's duration listener, if any, receives the
 * chosen option.
 */
package co.galvania.android.absence.request.select_type.view

import android.view.View
import co.galvania.android.absence.AbsenceTypeProvider
import org.joda.time.DateTime

internal class DaySelectionClickListener(
    private val daySelection: RequestAbsenceTypeCalendarView.DaySelection,
    private val view: RequestAbsenceTypeCalendarView,
    private val absenceGroupId: String,
    private val allSelections: List<RequestAbsenceTypeCalendarView.DaySelection>,
    private val day: DateTime
) : (View) -> Unit {

    override fun invoke(it: View) {
        if (daySelection.enabled) {
            allSelections.forEach { it.selected = false }
            daySelection.selected = true

            view.addSelectionViews(day, absenceGroupId, allSelections, emptyList())
            if (daySelection.type == AbsenceTypeProvider.AbsenceRequestDuration.PARTIAL) {
                view.showPartial(daySelection, day, null, null)
            } else {
                view.hidePartial()
            }
            view.durationSelectionListener?.invoke(daySelection)
        }
    }
}
