/*
 * Pairs a user's availability state with whether they are on call, which defaults to false.
 */
package co.galvania.android.core.availability

data class UserAvailabilityModel(val availability: UserAvailabilityEnum, val onCall: Boolean = false)
