/*
 * Holds the full name of the person who requested an absence.
 */
package co.galvania.android.absence.model

data class AbsencePeriodRequester(val fullName: String)
