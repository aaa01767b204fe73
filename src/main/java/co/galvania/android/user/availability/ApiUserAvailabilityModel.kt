/*
 * Wire shape of the availability response, with on_call defaulting to false.
 */
package co.galvania.android.user.availability

data class ApiUserAvailabilityModel(val availability: String, val on_call: Boolean = false)
