/*
 * Carries the state for picking a partial-day time range, plus the validator that rounds the start
 * and clamps the length.
 */
package co.galvania.android.absence.request.select_type.view.partial

import org.joda.time.DateTime

data class PartialTimeModel(
        val selectedDay: DateTime,
        val partialTimeValidator: PartialTimeValidator,
        val selectStartDateTime: DateTime,
        val previousStartTime: DateTime?,
        val previousEndTime: DateTime?,
        val analyticsStartTimeFunction: Unit? = null,
        val analyticsEndTimeFunction: Unit? = null
)
