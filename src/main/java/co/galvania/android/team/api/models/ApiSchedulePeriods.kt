/*
 * Raw schedule period as received, with type and shift as plain strings.
 */
package co.galvania.android.team.api.models

import org.joda.time.DateTime

data class ApiSchedulePeriods(val type: String, val shift: String,
                              val start: DateTime?, val end: DateTime?,
                              val on_call: Boolean)
