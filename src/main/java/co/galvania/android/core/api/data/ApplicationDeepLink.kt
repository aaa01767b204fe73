package co.galvania.android.core.api.data

/**
 * A link into another app: its url is tried first, then the app with application_id, on the
 * platform it is meant for ("android", "ios").
 */
data class ApplicationDeepLink(
    val url: String,
    val application_id: String?,
    val platform: String
)
