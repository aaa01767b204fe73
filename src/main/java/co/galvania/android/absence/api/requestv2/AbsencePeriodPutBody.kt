/*
 * Update payload: type and dates are required; shift, priority and description may be null, and it
 * has no state field.
 */
package co.galvania.android.absence.api.requestv2

import org.joda.time.DateTime

class AbsencePeriodPutBody(val absence_type: String, val start: DateTime, val end: DateTime,
                                       val shift: String?, val priority: String?, val description: String?)
