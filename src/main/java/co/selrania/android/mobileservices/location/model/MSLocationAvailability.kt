/*
 * Immutable value holding two flags, both false by default.
 */
package co.selrania.android.mobileservices.location.model

data class MSLocationAvailability(val isAvailable: Boolean = false, val isJobDone: Boolean = false)
