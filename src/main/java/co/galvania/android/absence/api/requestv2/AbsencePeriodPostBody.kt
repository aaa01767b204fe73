/*
 * Absence period creation payload; all seven fields are non-null, including state, shift and
 * priority strings.
 */
package co.galvania.android.absence.api.requestv2

import org.joda.time.DateTime

class AbsencePeriodPostBody(val absenceType: String,  val start: DateTime, val end: DateTime,
                            val state: String, val shift: String, val priority: String,
                            val description: String)
