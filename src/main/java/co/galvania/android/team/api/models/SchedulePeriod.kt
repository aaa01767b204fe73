/*
 * Same values as ApiSchedulePeriods, but with type and shift held as enums.
 */
package co.galvania.android.team.api.models

import org.joda.time.DateTime

data class SchedulePeriod(val type: ScheduleType, val shift: ShiftType,
                          val start: DateTime?, val end: DateTime?,
                          val onCall: Boolean)
