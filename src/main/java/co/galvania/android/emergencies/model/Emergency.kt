package co.galvania.android.emergencies.model

import org.joda.time.DateTime

/**
 * One emergency as shown on its card and detail screen. Equality compares every field, so the sync
 * treats an edited emergency as a new one.
 */
data class Emergency(
    val id: Int,
    val title: String,
    val content: String,
    val publishedAt: DateTime
)
