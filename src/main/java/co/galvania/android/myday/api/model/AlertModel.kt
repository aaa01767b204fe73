/*
 * Holds one alert's title, description, locale and publish fields; only id, description and locale
 * may be null.
 */
package co.galvania.android.myday.api.model

data class AlertModel(
    val id: Int?,
    val content_title: String,
    val content_description: String?,
    val content_locale: String?,
    val publish_state: String,
    val expiry_date: String,
    val publish_date: String,
    val created_at: String
)
