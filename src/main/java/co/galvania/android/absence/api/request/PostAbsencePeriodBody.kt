/*
 * Holds the data for creating an absence period; postAbsencePeriodRequest sends the inner
 * ApiPostPeriod, while the outer class wraps it under periods.
 */
package co.galvania.android.absence.api.request

import org.joda.time.DateTime

data class PostAbsencePeriodBody(val periods: ApiPostPeriod) {
    data class ApiPostPeriod(val absence_type: String,
                             val shift: String,
                             val start: DateTime,
                             val end: DateTime,
                             val description: String?,
                             val priority: String?)
}
