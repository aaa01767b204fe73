/*
 * Wraps one action string in a data class with value equality.
 */
package co.galvania.android.absence.approval.api

data class AdditionalInfo(val action: String)
