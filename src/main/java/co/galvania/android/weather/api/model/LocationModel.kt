/*
 * Holds the location of a weather response as city and country names.
 */
package co.galvania.android.weather.api.model

data class LocationModel(
        val city: String,
        val country: String
)
